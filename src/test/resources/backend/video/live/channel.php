[{"id":"11","name":"城市新闻频道","logo":"http://127.0.0.1:18089/11.png","cur_program":{"start_time":"08:00","program":"早间新闻"}},
{"id":"12","name":"交通广播","logo":"http://127.0.0.1:18089/12.png","cur_program":{"start_time":"08:30","program":"路况快报"}}]
