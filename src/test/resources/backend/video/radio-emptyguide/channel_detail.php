[{"id":"12","name":"交通广播","m3u8":"http://127.0.0.1:18089/live/12.m3u8","save_time":"48","cur_program":{"start_time":"08:30","program":"路况快报"}}]
