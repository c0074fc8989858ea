// Stand-in for the book script read by the ebook page.
var objBookData = {"bookId":"gbe_bk1","title":"Library Book One","pages":["page1.html"]};
