// Stand-in for the lesson script read by the lesson page.
var objLessonData = {"itemID":"g6_les101","slides":[{"slideNo":1,"title":"Warm-up"},{"slideNo":2,"title":"Read aloud"}]};
