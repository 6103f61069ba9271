[{"id":"77","copywriting_credit":"","copywriting":"感谢报料"}]
