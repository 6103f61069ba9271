[{"id":"81","title":"小笼包","imgUrl":"http://127.0.0.1:1/8.jpg","content":"<p>无锡名点</p>","content_url":"http://127.0.0.1:1/81"}]
