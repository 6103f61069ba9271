[{"id":"501","sort_id":"111","title":"老街火锅","address":"中山路1号","baidu_longitude":"120.30","baidu_latitude":"31.57","distance":"350米","tel":[{"tel":"0510-81234567"}]},
{"id":"502","sort_id":"111","title":"河边火锅","address":"人民路8号","baidu_longitude":"120.31","baidu_latitude":"31.58","distance":"900米"}]
