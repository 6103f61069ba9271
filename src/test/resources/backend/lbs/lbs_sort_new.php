[{"id":"11","name":"美食","is_last":"0","image":{"host":"http://127.0.0.1:1/","dir":"lbs/","filepath":"","filename":"food.png"},"subset":[{"id":"111","name":"火锅"}]},
{"id":"12","name":"银行","is_last":"1"},
{"id":"13","name":"加油站","is_last":"1"}]
