[{"weather_font": "f00d", "realtime": {"temperature": "18"}}]
