[{"id":"301","title":"第一期","publish_time":"2026-12-01 22:00:00","column_id":"2","video":{"host":"http://127.0.0.1:18089/","dir":"audio","filepath":"2026/","filename":"301.mp3","duration":"1800000"}},
{"id":"302","title":"第二期","publish_time":"2026-12-02 22:00:00","column_id":"2","video":{"host":"http://127.0.0.1:18089/","dir":"audio","filepath":"2026/","filename":"302.mp3","duration":"1800000"}}]
