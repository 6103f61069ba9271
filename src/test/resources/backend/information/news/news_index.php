{"topList":[{"id":"1","title":"幻灯要闻","module_id":"news","imgUrl":""}],
 "list":[{"id":"2","title":"头条新闻一","module_id":"news","imgUrl":""},{"id":"3","title":"头条新闻二","module_id":"news","imgUrl":""}]}
