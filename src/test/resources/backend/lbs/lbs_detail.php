[{"title":"老街火锅","stime":"10:00","etime":"22:00","address":"中山路1号","sort_name":"火锅","content":"百年老店","distance":"350米","sort_id":"111","baidu_longitude":"120.30","baidu_latitude":"31.57",
"tel":[{"tel":"0510-81234567"}],"images":[{"host":"http://127.0.0.1:1/","dir":"lbs/","filepath":"","filename":"shop.png"}],
"field":[{"id":"1","field":"catalog[park]","type":"text","zh_name":"停车","selected":"免费停车"},{"id":"2","field":"catalog[rjxf]","type":"text","zh_name":"人均","selected":"80元"}]}]
