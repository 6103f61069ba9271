[{"dataId":"31","userName":"Android客户端","tel":"13812345678","name":"交通","brief":"人民路口红绿灯坏了","create_time":"2020-03-05 14:05:00","opinion":"已转交交警"},
{"dataId":"32","userName":"老王","name":"城建","brief":"路面塌陷","create_time":"2020-03-06 09:30:00"}]
