// Stand-in for the grade library list read by the web client pages.
var objLibraryData = {"books":[{"itemID":"g7_bk1","title":"Library Book One"}]};
