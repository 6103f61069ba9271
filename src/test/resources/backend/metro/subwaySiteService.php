[{"title":"卫生间","color":"#00a0e9","brief":"站厅层A口附近"},{"title":"自动售票机","color":"#e60012","brief":"站厅层"}]
