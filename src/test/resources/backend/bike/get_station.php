[{"id":"7","name":"市民广场","currentNum":"5","parkNum":"10","address":"人民中路","distance":"300米","latitude":"31.5","longitude":"120.3","company_id":"1","station_icon":""}]
