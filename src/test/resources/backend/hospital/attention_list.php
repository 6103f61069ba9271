[{"id":"51","name":"张医生","title":"主任医师","hospital_name":"市人民医院","department_name":"心内科"}]
