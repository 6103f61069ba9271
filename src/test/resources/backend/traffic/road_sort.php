[{"id":"1","title":"事故","color":"#d32f2f"},{"id":"2","title":"施工","color":"#f57c00"}]
