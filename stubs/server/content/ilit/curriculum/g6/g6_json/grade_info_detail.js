// Stand-in for the grade detail script read by the web client pages.
var objGradeInfoDetailData = {"gradeCode":"g6","gradeName":"Grade 6","totalUnits":2,"totalWeeks":4};
