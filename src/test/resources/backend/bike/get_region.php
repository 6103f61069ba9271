[{"id":"3","name":"崇安区","station":"市民广场等","stationNum":"12","distance":"1千米"}]
