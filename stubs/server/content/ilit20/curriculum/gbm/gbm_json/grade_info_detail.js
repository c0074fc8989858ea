// Stand-in for the grade detail script read by the web client pages.
var objGradeInfoDetailData = {"gradeCode":"gbm","gradeName":"Grades 6-8","totalUnits":2,"totalWeeks":4};
