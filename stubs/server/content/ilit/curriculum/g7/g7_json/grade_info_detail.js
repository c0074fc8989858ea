// Stand-in for the grade detail script read by the web client pages.
var objGradeInfoDetailData = {"gradeCode":"g7","gradeName":"Grade 7","totalUnits":2,"totalWeeks":4};
