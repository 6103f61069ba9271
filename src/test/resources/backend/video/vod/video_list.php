[{"id":"101","title":"早间新闻","module_id":"vod"},{"id":"102","title":"城市漫步","module_id":"vod"},{"id":"103","title":"美食地图","module_id":"vod"}]
