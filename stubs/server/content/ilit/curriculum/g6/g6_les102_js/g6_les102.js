// Stand-in for the lesson script read by the lesson page.
var objLessonData = {"itemID":"g6_les102","slides":[{"slideNo":1,"title":"Warm-up"},{"slideNo":2,"title":"Read aloud"}]};
