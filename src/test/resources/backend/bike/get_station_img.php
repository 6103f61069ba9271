[{"host":"/photos/","dir":"a/","filepath":"b/","filename":"1.jpg"},{"host":"/photos/","dir":"a/","filepath":"b/","filename":"2.jpg"}]
