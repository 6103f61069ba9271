{"id":"31","title":"地铁专题","brief":"三号线开通","imgUrl":"","summary":[{"title":"导读","content":"三号线全长二十八公里"}]}
