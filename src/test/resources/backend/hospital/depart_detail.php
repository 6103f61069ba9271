[{"name":"心内科","hospital_name":"市人民医院","position":"门诊楼3层","introduction":"心血管专科","hospital_id":"H1","department_id":"D1"}]
