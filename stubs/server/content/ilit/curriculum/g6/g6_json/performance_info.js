// Stand-in for the grade performance report script read by the web client pages.
var objPerformanceInfoData = {"gradeCode":"g6","skills":[]};
