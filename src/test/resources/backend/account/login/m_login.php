[{"member_id":"7","access_token":"tok-7"}]
