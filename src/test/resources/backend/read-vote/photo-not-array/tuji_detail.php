{"ErrorCode":"0","ErrorText":""}
