[{"id":"801","title":"新店开业五折","module_id":"groupbuy","outlink":"","indexpic":{"url":"http://img.example/s1.jpg"}}]
