[{"id":"201","title":"第一集","publish_time":"2026-12-01 08:00:00","column_id":"1","content_url":"http://share.example/201.html","content_fromid":"9201","video":{"host":"http://127.0.0.1:18089/","dir":"vod","filepath":"2026/","filename":"201.mp4"}},
{"id":"202","title":"第二集","publish_time":"2026-12-02 08:00:00","column_id":"1","content_url":"http://share.example/202.html","content_fromid":"9202"},
{"id":"203","title":"第三集","publish_time":"2026-12-03 08:00:00","column_id":"1","content_url":"http://share.example/203.html","content_fromid":"9203"},
{"id":"204","title":"第四集","publish_time":"2026-12-04 08:00:00","column_id":"1","content_url":"http://share.example/204.html","content_fromid":"9204"}]
