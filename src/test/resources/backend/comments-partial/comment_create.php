{"ErrorCode":"USER_NOT_LOGIN","ErrorText":"用户未登录"}
