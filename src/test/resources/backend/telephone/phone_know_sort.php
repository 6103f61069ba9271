[{"id":"1","name":"政府","icon":"","is_last":"0"},{"id":"2","name":"银行","icon":"","is_last":"1"},{"id":"3","name":"医院","icon":"","is_last":"1"}]
