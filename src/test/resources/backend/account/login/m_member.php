[{"member_id":"7","member_name":"13812345678","nick_name":"小王","phone":"13812345678","credit1":"120","digitalname":"2","isSign":"0"}]
