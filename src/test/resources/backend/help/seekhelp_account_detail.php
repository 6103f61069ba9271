[{"account_id":"3","name":"王律师","sort_id":"7","brief":"擅长物业纠纷","help_count":"12"}]
