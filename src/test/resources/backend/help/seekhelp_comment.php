[{"id":"701","title":"可以找物业","member_name":"小周","create_time":"1765670200"}]
