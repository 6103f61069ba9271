[{"user_name": "小张", "user_img": "http://media.example/c1.jpg", "update_time": "1700000200", "content": "回复 @市政务发布 点赞"}]
