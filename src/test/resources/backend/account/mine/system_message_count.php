[{"total":"3"}]
