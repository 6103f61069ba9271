{"result":{"province":[{"province_name":"苏","province_code":"JS"},{"province_name":"浙","province_code":"ZJ"}],"hpzl":[{"id":"01","car":"大型汽车"},{"id":"02","car":"小型汽车"}]}}
