[{"sign":"A","title":"中山路出口","brief":"通往<b>八佰伴</b>","expand":[{"station_name":"三阳广场站","station_id":"5","brief":"2路、11路"}],"indexpic":[]},
{"sign":"B","title":"人民路出口","brief":"通往商场","expand":[],"indexpic":[]}]
