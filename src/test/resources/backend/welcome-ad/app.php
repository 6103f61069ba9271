{
  "module": [
    {"id": "1", "name": "新闻", "module_id": "news", "type": "1", "is_open": "1"},
    {"id": "2", "name": "图集", "module_id": "tuji", "type": "1", "is_open": "1"}
  ],
  "ad": {
    "before": {
      "image": {"host": "http://127.0.0.1:18089/", "dir": "", "filepath": "", "filename": "ad.png"},
      "time": "3", "is_over": "1", "forceShowAdImage": "0",
      "ad_id": "7", "title": "开业大促", "link": "http://ads.example/7"
    }
  }
}
