[{"id":"12","sort_name":"施工","color":"#f57c00","content":"人民路封道施工","address":"人民路","updateTime":"1765000600","effectTime":"600","latitude":"31.57","longitude":"120.29"}]
