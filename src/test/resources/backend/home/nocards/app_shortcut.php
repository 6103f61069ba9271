{"module": [
  {"id": "1", "name": "电话黄页", "module_id": "telephone", "type": "1"},
  {"id": "2", "name": "新闻", "module_id": "news", "type": "1"},
  {"id": "3", "name": "图集", "module_id": "tuji", "type": "1"}
]}
