{"name": "水瓶座", "zhys": "4", "aqys": "3", "gzzk": "5", "lctz": "2", "jkzs": "80%", "stzs": "75%", "xyys": "蓝色", "xysz": "7", "spxz": "双子座", "zhgs": "诸事顺利"}
