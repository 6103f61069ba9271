{
  "module": [
    {"id": "1", "name": "新闻", "module_id": "news", "type": "1", "url": "", "is_new_module": "0", "is_open": "1",
     "icon": {"host": "", "dir": "", "filepath": "", "filename": "", "force": "0"}},
    {"id": "2", "name": "图集", "module_id": "tuji", "type": "1", "url": "", "is_new_module": "0", "is_open": "1"},
    {"id": "3", "name": "电话黄页", "module_id": "telephone", "type": "1", "url": "", "is_new_module": "1", "is_open": "1"}
  ],
  "event_icon": []
}
