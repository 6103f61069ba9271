{
  "module": [
    {"id": "1", "name": "新闻", "module_id": "news", "type": "1", "is_open": "1"},
    {"id": "2", "name": "图集", "module_id": "tuji", "type": "1", "is_open": "0"},
    {"id": "3", "name": "电话黄页", "module_id": "telephone", "type": "1", "is_open": "0"},
    {"id": "4", "name": "点播", "module_id": "vod", "type": "1", "is_open": "0"},
    {"id": "5", "name": "出租车", "module_id": "taxi", "type": "1", "is_open": "0"},
    {"id": "6", "name": "公交", "module_id": "bus", "type": "1", "is_open": "0"},
    {"id": "7", "name": "自行车", "module_id": "bike", "type": "1", "is_open": "0"},
    {"id": "8", "name": "路况", "module_id": "road", "type": "1", "is_open": "0"},
    {"id": "9", "name": "医院", "module_id": "hospital", "type": "1", "is_open": "0"},
    {"id": "10", "name": "天气", "module_id": "weather", "type": "1", "is_open": "0"},
    {"id": "11", "name": "地铁", "module_id": "metro", "type": "1", "is_open": "0"}
  ],
  "event_icon": []
}
