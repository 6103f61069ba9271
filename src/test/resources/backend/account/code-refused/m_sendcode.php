{"ErrorCode":"0x0072","ErrorText":"号码异常"}
