[{"member_id":"7","nick_name":"小王","access_token":"tok-7","avatar":""}]
