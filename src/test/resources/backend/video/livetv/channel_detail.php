[{"id":"11","name":"城市新闻频道","m3u8":"http://127.0.0.1:18089/live/11.m3u8","save_time":"72","snap":{"host":"http://127.0.0.1:18089/","dir":"snap/","filepath":"","filename":"11.jpg"}}]
