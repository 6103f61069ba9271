[{"member_id":"7","phone":"13912345678"}]
