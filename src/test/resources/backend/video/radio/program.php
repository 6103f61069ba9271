[{"id":"21","theme":"路况快报","display":"1","zhi_play":"1","m3u8":"","start":"08:30","toff":"1800"},
{"id":"22","theme":"音乐时间","display":"1","zhi_play":"0","m3u8":"http://127.0.0.1:18089/back/22.m3u8","start":"10:00","toff":"3600"}]
