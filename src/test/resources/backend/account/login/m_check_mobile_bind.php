[{"is_bind":"1"}]
