[{"dataId":"5","name":"交通"},{"dataId":"6","name":"城建"}]
