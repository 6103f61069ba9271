[{"member_id":"7","member_name":"13812345678","nick_name":"小王","credit1":"120","digitalname":"白银","isSign":"0","type":"shouji","phone":"13812345678","isVerify":"0"}]
