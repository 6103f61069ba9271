[{"modulesign":"information","limit_num":"2"},{"modulesign":"mine","limit_num":"1"}]
