// Stand-in for the grade detail script read by the web client pages.
var objGradeInfoDetailData = {"gradeCode":"gbe","gradeName":"Grades 3-5","totalUnits":2,"totalWeeks":4};
