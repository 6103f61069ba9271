{"ErrorCode":"NO_ACCESS_TOKEN","ErrorText":"登录已过期"}
