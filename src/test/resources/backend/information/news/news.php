[{"id":"7","title":"本地新闻一","module_id":"news","imgUrl":""},{"id":"8","title":"本地新闻二","module_id":"news","imgUrl":""}]
