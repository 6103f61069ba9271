[{"id":"301","title":"太湖蟹礼券","sale_num":"120","cheap_status":"抢购中","cheap_state":"1","start_time":"1765670000","end_time":"1799999999","list_price":"298","youhui_price":"158"},
{"id":"302","title":"温泉门票","sale_num":"45","cheap_status":"抢购中","cheap_state":"1","start_time":"1765670000","end_time":"1799999999","list_price":"188","youhui_price":"99"}]
