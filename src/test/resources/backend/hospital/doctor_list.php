[{"id":"51","doctor_id":"DR1","name":"张医生","title":"主任医师","speciality":"冠心病"},{"id":"52","doctor_id":"DR2","name":"李医生","title":"副主任医师","speciality":"高血压"}]
