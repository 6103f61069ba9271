[{"id":"81","location":"太湖大道金城路口","dwbh":"D001"},{"id":"82","location":"人民路中山路口","dwbh":"D002"}]
