{"notice":"已提交","copywriting_credit":"+10积分"}
