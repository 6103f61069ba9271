[{"id":"81","title":"小笼包","brief":"皮薄汁多","imgUrl":"http://127.0.0.1:1/8.jpg","column_name":"美食"},{"id":"82","title":"酱排骨","brief":"甜咸","imgUrl":"http://127.0.0.1:1/9.jpg","column_name":"美食"}]
