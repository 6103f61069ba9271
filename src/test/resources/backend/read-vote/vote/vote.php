[{"copywriting_credit":"0"}]
