{"ErrorCode":"0x0031","ErrorText":"您已投过票"}
