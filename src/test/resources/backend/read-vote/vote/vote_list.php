[{"id":"7","title":"最喜欢的无锡景点","status_flag":"ing","indexpic":{"host":"http://pics.example/","dir":"pics/","filepath":"","filename":"v7.jpg"}},{"id":"8","title":"地铁三号线满意度","status_flag":"over"}]
