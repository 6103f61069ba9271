[{"id":"7","name":"市民广场","currentNum":"5","parkNum":"10","latitude":"31.5","longitude":"120.3","company_id":"1","distance":"300米"},
{"id":"8","name":"火车站","currentNum":"0","parkNum":"20","latitude":"31.58","longitude":"120.30","company_id":"2","distance":"9千米"}]
