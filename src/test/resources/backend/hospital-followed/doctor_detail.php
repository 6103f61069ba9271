[{"name":"张医生","title":"主任医师","doctor_id":"DR1","department_id":"D1","hospital_id":"H1","attention_tag":"1","attention_id":"601"}]
