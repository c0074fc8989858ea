// Stand-in for the grade unit overview script read by the web client pages.
var objGradeItemsInfoData = {"units":[{"unitNumber":1,"title":"Unit 1"},{"unitNumber":2,"title":"Unit 2"}]};
