[{"id":"5","title":"周末音乐会","imgUrl":"http://127.0.0.1:1/a.jpg","module_id":"tuji"}]
