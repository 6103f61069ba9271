[{"id":"91","infoTitle":"校园车辆进出","outlink":"http://apply.example/deliver","pageTitle":"暂无记录","remark":"http://apply.example/remark"}]
