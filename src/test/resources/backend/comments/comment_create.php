[{"state":"1","copywriting_credit":"0"}]
