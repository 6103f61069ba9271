[{"id":"71","infoTitle":"春运交通安全提示","module_id":"news"},{"id":"72","infoTitle":"新交规解读","module_id":"vod"}]
