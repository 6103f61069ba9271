{"ErrorCode":"0x0010","ErrorText":"密码错误"}
