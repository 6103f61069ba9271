{"status":"1","message":"验证成功"}
