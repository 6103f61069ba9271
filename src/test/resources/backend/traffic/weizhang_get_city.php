{"result":[{"city_name":"无锡","city_code":"JS_WUXI"},{"city_name":"苏州","city_code":"JS_SUZHOU"}]}
