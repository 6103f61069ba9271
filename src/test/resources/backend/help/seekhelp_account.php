[{"id":"3","name":"王律师","brief":"法律咨询","sort_id":"7"},{"id":"4","name":"李医生","brief":"健康咨询","sort_id":"8"}]
