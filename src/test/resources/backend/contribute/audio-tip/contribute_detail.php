[{"dataId":"33","userName":"老王","name":"城建","title":"噪音","text":"工地夜间施工","is_audio":"1","videoSource":"http://media.example/tip33.amr"}]
