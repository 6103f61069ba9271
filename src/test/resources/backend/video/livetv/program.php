[{"id":"1","theme":"早间新闻","display":"1","zhi_play":"0","m3u8":"http://127.0.0.1:18089/back/1.m3u8","start":"08:00","toff":"1800"},
{"id":"2","theme":"午间新闻","display":"1","zhi_play":"1","m3u8":"http://127.0.0.1:18089/back/2.m3u8","start":"12:00","toff":"1800"},
{"id":"3","theme":"晚间新闻","display":"0","zhi_play":"0","start":"19:00","toff":"1800"}]
