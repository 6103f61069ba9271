[{"id":"1","content":"很好吃","score":"4","create_time":"1700000000","spare":{"title":"双人套餐","good_type":"1"}}]
