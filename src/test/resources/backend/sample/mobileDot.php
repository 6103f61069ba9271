[{"modulesign": "information", "limit_num": "2"}]
