[{"id":"7","content_id":"7","module_id":"news","bundle_id":"news","column_id":"5","column_name":"本地",
  "title":"地铁三号线开通","source":"无锡日报","keywords":"地铁","indexpic":"","content_url":"http://127.0.0.1:18089/7.html",
  "content":"<p>三号线今日起运营。</p>",
  "specialData":[{"id":"31","title":"地铁专题","imgUrl":"http://127.0.0.1:18089/special31.png"}]}]
