{"ErrorCode":"COMMENTED","ErrorText":"该订单已评价"}
