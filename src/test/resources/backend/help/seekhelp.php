[{"id":"501","title":"小区停车位被占怎么办","member_name":"小李","account_name":"王律师","account_id":"3","create_time":"1765670000","is_reply":"1","is_recommend":"0","joint_num":"2","comment_num":"3"},
{"id":"502","title":"路灯不亮","member_name":"小张","account_name":"","account_id":"0","create_time":"1765670100","is_reply":"0","is_recommend":"0","joint_num":"0","comment_num":"0"}]
