[{"id":"41","title":"市政府常务会议召开","module_id":"news","imgUrl":""},{"id":"42","title":"政务服务再提速","module_id":"vod","imgUrl":""}]
