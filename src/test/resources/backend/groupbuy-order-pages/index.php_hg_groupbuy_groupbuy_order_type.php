[{"name":"all","value":"1","title":"全部"},{"name":"is_pay","value":"1","title":"待付款"},{"name":"is_comment","value":"1","title":"待评价"}]
