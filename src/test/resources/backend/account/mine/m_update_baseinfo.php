[{"member_id":"7","nick_name":"小张","access_token":"tok-7"}]
