{"topList":[],
 "list":[{"id":"2","title":"头条新闻一","module_id":"news","imgUrl":""},{"id":"3","title":"头条新闻二","module_id":"news","imgUrl":""}]}
