[{"id":"7","title":"地铁三号线开通","module_id":"news","column_name":"最新进展","imgUrl":""},
 {"id":"9","title":"通车现场","module_id":"tuji","column_name":"现场图集","childDatas":["http://127.0.0.1:18089/a.png","http://127.0.0.1:18089/b.png"]},
 {"id":"10","title":"沿线站点","module_id":"news","imgUrl":""}]
