[{"name":"内科","child":[{"id":"31","department_id":"D1","name":"心内科"},{"id":"32","department_id":"D2","name":"消化内科"}]},{"name":"外科","child":[{"id":"33","department_id":"D3","name":"骨科"}]}]
