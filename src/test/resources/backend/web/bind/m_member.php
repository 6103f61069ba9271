[{"member_id":"9","nick_name":"小李","phone":"13800000000"}]
