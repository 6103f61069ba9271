[{"id":"41","name":"家乐福中山店","address":"中山路88号","latitude":"31.57","longitude":"120.30","openTime":"8:00-22:00","traffic":"地铁1号线","tels":["0510-82000000"]},
{"id":"42","name":"家乐福新区店","address":"长江路6号","latitude":"31.49","longitude":"120.36","openTime":"8:00-22:00","traffic":"","tels":[]}]
