[{"id":"31","title":"太湖晨光","child_num":"8"},{"id":"32","title":"鼋头渚樱花","child_num":"5"}]
