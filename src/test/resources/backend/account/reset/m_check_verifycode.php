[{"result":"1"}]
