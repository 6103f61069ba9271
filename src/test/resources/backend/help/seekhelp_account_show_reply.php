[{"id":"601","title":"房租押金不退","member_name":"小王","account_name":"王律师","create_time":"1765670000"}]
