[{"name":"市人民医院","level":"三级甲等","address":"中山路1号","hospital_id":"H1","content":"百年老院","telephone":[{"tel":"0510-88880000"}],"baidu_latitude":"31.5","baidu_longitude":"120.3"}]
