[{"id":"95","infoTitle":"苏B12345进校","infoTime":"2026-12-01 08:00","status":"已通过","process":"1"},{"id":"96","infoTitle":"苏B12345出校","infoTime":"2026-12-01 17:00","status":"审核中","process":"0"}]
