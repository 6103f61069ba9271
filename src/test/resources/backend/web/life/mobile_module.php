{"module":[{"name":"便民服务","modules":[
{"id":"3","name":"电话黄页","module_id":"telephone","type":"1"},
{"id":"9","name":"城市门户","module_id":"portal","type":"2","url":"http://portal.example/city.html"}
]},{"name":"空组","modules":[]}]}
