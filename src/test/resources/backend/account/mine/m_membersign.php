{"status":"1","copywriting_credit":"+5积分"}
