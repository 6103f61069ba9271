[{"member_id":"7","access_token":"tok-7","isVerify":"1","name":"王五","identification":"320000199001010011"}]
