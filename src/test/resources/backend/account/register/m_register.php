[{"member_id":"8","member_name":"13912345678","access_token":"tok-8"}]
