[{"id":"701","status":"1","status_text":"已预约","hospital_name":"人民医院","department_name":"内科","doctor_name":"王医生","patient_name":"小李","reg_date":"2026-12-15","week_day":"二","reg_time":"上午"},
{"id":"702","status":"1","status_text":"已预约","hospital_name":"二院","department_name":"外科","doctor_name":"赵医生","patient_name":"小李","reg_date":"2026-12-16","week_day":"三","reg_time":"下午"}]
