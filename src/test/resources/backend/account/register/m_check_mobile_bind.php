[{"is_bind":"0"}]
