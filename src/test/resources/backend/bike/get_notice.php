[{"id":"9","title":"市民广场站维修","content":"本周六停用。","stationName":"市民广场","regionName":"崇安区","create_time":"1700000000"}]
