[{"id":"1","memberId":"m1","userName":"张三","content":"已经修好了","pubTime":"1700000000","useful":"0","tablename":"comment"}]
