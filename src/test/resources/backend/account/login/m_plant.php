[{"mark":"shouji","name":"手机"},{"mark":"qq","name":"QQ"},{"mark":"sina","name":"新浪微博"}]
