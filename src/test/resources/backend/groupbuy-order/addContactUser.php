{"status":"1"}
