/*
 * Drives the instructor session's page bridge with JSON requests for library reading, notes and
 * conference records, then reads each answer back through the callback the page would get. Every
 * test opens a session for one class, sends a request with bridge, and reads the named callback's
 * quoted argument. The page helper turns that argument back into the text a script sees, so it can
 * be parsed as JSON. Some answers give an item as the page's own id and others as a server number,
 * and the assertions pin down which answer does which.
 */
package com.dranonix.ilit.instructor.view20;

import static com.dranonix.ilit.instructor.view20.AppRun.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs S6 (library), S7 (notes) and S8 (conference) through the page bridge: what is saved is read
 * back, with item ids sent as server ids and answered as the page's CMS ids.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeLibraryNotesTest extends AppRun {
	/**
	 * Alert text that a request missing a needed field produces. Such a request gets no callback,
	 * so the tests wait for this alert instead.
	 */
	private static final String UNREADABLE = "The server sent a response that could not be read.";

	/**
	 * Sends the request first and only then reads the callback, so the value read is the answer to
	 * this request.
	 */
	private static String call(ILITInstructorSessionActivity s, String json, String callback) {
		bridge(s, json);
		return callback(callback);
	}

	/** A callback's quoted argument as the page's script gets it: percent-decoded by the web view, then read as a literal. */
	private static String page(String arg) {
		// Undoes the web view's percent-decoding first, then walks the literal from index 1 to
		// length-2, which drops the surrounding quote characters.
		String s = Uri.decode(arg);
		StringBuilder b = new StringBuilder();
		for (int i = 1; i < s.length() - 1; i++) {
			char c = s.charAt(i);
			// A backslash-x escape takes two hex digits and a backslash-u escape takes four. The
			// index is moved past the letter and the digits so the loop's i++ lands on the next
			// real character. For the text \x41, n is 2, and the digits after x are parsed base 16
			// into one char.
			if (c == '\\' && "xu".indexOf(s.charAt(i + 1)) >= 0) {
				int n = s.charAt(++i) == 'x' ? 2 : 4;
				c = (char) Integer.parseInt(s.substring(i + 1, i + 1 + n), 16);
				i += n;
			} else if (c == '\\') {
				// Any other escape, such as a doubled backslash or an escaped quote, keeps the
				// character after the backslash as it is.
				c = s.charAt(++i);
			}
			b.append(c);
		}
		return b.toString();
	}

	@Test
	public void libraryPagesProgressCurrentBookAndReviews() throws Exception {
		ILITInstructorSessionActivity s = openSession("Lee-Period 1-Grade 4");
		// Sets the referral view first so that GetLibraryInfo has a referral to report.
		bridge(s, "{'method':'updateLibraryView','view':'bookshelf'}");
		assertTrue(call(s, "{'method':'GetLibraryInfo'}", "GetLibraryInfoCallback").contains("\"referral\":\"bookshelf\""));

		// Writes the book page under the session's library folder so that the page-content
		// requests can read it from disk.
		File page = new File(StateSafeClass.myApp.appConstants.location + "/"
				+ StateSafeClass.myApp.appConstants.productLibraryFolderPath + "gbe_bk1/page1.html");
		page.getParentFile().mkdirs();
		Files.write(page.toPath(), "<p>Chapter one</p>".getBytes());
		// Both content methods answer with the file's text wrapped in single quotes as a script
		// literal.
		assertEquals("'<p>Chapter one</p>'", call(s, "{'method':'GetBookPageContent','bookid':'gbe_bk1','pageid':'page1.html'}", "GetBookPageContentCallback"));
		assertEquals("'<p>Chapter one</p>'", call(s, "{'method':'GetBookFileContent','bookid':'gbe_bk1','pageid':'page1.html'}", "GetBookFileContentCallback"));
		// A request without pageid gets no callback, only the unreadable-response alert.
		bridge(s, "{'method':'GetBookPageContent','bookid':'gbe_bk1'}");
		until("page id missing", () -> UNREADABLE.equals(alert()));

		// The page keeps its summary URL-encoded and its details with a backslash.
		call(s, "{'method':'SaveLibraryProgress','itemId':'gbe_bk1','progressDataSummary':'%7B%22pages%22%3A3%7D','progressDataDetails':'1\\\\3',"
				+ "'numberOfWordsRead':'120','totNumberOfSecondsSpent':'300','bookLexileLevel':'650'}", "GetSaveLibraryProgressCallback");
		// An empty studentId reads the instructor's own progress, which still names the book by
		// the page's id.
		String mine = call(s, "{'method':'GetLibraryProgress','studentId':'','itemId':'gbe_bk1'}", "GetLibraryProgressCallback");
		assertTrue(mine, mine.contains("\"ItemID\":\"gbe_bk1\"") && mine.contains("\"TotalNumberOfWordsRead\":120"));
		// The class-wide answer names the same book by its server item number instead.
		String forClass = call(s, "{'method':'GetLibraryProgressForClass','itemId':'gbe_bk1'}", "GetLibraryProgressForClassCallback");
		assertTrue(forClass, forClass.contains("\"ItemID\":\"2001006\""));
		// After page() decoding, the summary is still URL-encoded and the details hold one
		// backslash. So both fields come back exactly as the page sent them.
		JSONObject read = new JSONObject(page(forClass)).getJSONArray("Content").getJSONObject(0);
		assertEquals("%7B%22pages%22%3A3%7D", read.getString("ProgressDataSummary"));
		assertEquals("1\\3", read.getString("ProgressDataDetails"));
		assertTrue(call(s, "{'method':'GetLibraryProgressSummary'}", "GetLibraryProgressSummaryCallback").contains("\"BookItemIDs\":[\"gbe_bk1\"]"));
		String detail = call(s, "{'method':'GetLibraryProgressDetailForClass'}", "GetLibraryProgressDetailForClassCallback");
		assertTrue(detail, detail.contains("\"ItemID\":\"gbe_bk1\"") && detail.contains("\"TotalNumberOfWordsRead\":120"));

		call(s, "{'method':'SetCurrentBookForStudent','ItemID':'gbe_bk1'}", "SetCurrentBookForStudentCallback");
		// The current book comes back as JSON nested inside a string, which is why its quotes
		// appear escaped.
		assertTrue(call(s, "{'method':'GetCurrentBookForStudent'}", "GetCurrentBookForStudentCallback").contains("mycurrent_book_item_Id\\\":\\\"gbe_bk1"));

		// This test saves no review, so the review text comes from data the server already holds.
		assertTrue(call(s, "{'method':'GetUserFeedbackforAllBooks'}", "GetUserFeedbackforAllBooksCallback").contains("Fun to read."));
		String review = call(s, "{'method':'GetBookReviewFeedback','studentID':'S3002','ItemIDs':'gbe_bk1'}", "GetBookReviewFeedbackCallback");
		assertTrue(review, review.contains("\"ItemID\":\"gbe_bk1\"") && review.contains("Fun to read."));
		assertTrue(call(s, "{'method':'GetRecommendedBooks','studentID':'S3001'}", "GetRecommendedBooksCallback").contains("Library Book One"));
		assertTrue(call(s, "{'method':'GetInterestInventory','studentID':'S3001'}", "GetInterestInventoryCallback").contains("Sports,Animals"));
	}

	@Test
	public void aSavedNoteIsListedAndReadBack() {
		ILITInstructorSessionActivity s = openSession("Lee-Period 1-Grade 4");
		// A SaveNote request without noteText is refused with the alert and saves nothing.
		bridge(s, "{'method':'SaveNote','noteId':'null','noteType':'Lesson','noteTitle':'Warm-up'}");
		until("note text missing", () -> UNREADABLE.equals(alert()));

		String saved = call(s, "{'method':'SaveNote','noteId':'null','noteType':'Lesson','noteTitle':'Warm-up',"
				+ "'noteText':'Ask about the map of Łódź.','noteRefId':'gbe_les101','callerType':'lesson'}", "GetSaveNoteCallback");
		// The save callback ends with the callerType as a quoted extra argument.
		assertTrue(saved, saved.endsWith(", 'lesson'"));
		// Pulls the new NoteID out of the callback text. The pattern matches only ids made of word
		// characters.
		String id = saved.replaceAll(".*\"NoteID\":\"(\\w+)\".*", "$1");
		// All four list methods must show the new note and must give its reference as the server
		// item number.
		for (String m : new String[] { "GetNotelist", "GetNotelistV2", "GetNotelistForInstructor", "GetNotelistForInstructorV2" }) {
			String list = call(s, "{'method':'" + m + "','noteType':'Lesson','noteRefId':'gbe_les101'}", m + "Callback");
			assertTrue(list, list.contains("\"NoteID\":\"" + id + "\"") && list.contains("\"NoteRefID\":\"2001001\""));
		}
		assertTrue(call(s, "{'method':'GetNoteInfo','noteID':'" + id + "'}", "GetNoteInfoCallback").contains("Ask about the map of Łódź."));
	}

	@Test
	public void conferenceDataIsSavedAndReadBack() {
		ILITInstructorSessionActivity s = openSession("Lee-Period 1-Grade 4");
		// Saves a conference record for one student, item and conference type. The reads below
		// look it up by those same keys.
		call(s, "{'method':'SaveConferenceStudentData','studentId':'S3001','itemId':'gbe_asm101','finalScore':'3',"
				+ "'conferenceData':'Retold the story well','conferenceTitle':'Check-in','conferenceType':'Reading'}",
				"GetSaveConferenceStudentDataCallback");
		String one = call(s, "{'method':'GetConferenceStudentData','studentId':'S3001','itemId':'gbe_asm101','conferenceType':'Reading'}",
				"GetConferenceStudentDataCallback");
		assertTrue(one, one.contains("\"ItemID\":\"gbe_asm101\"") && one.contains("Retold the story well"));
		String list = call(s, "{'method':'GetListOfConferenceStudentData','studentId':'S3001','conferenceType':'Reading'}",
				"GetListOfConferenceStudentDataCallback");
		assertTrue(list, list.contains("\"ItemID\":\"gbe_asm101\"") && list.contains("\"FinalScore\":\"3\""));
		// A conference type with nothing saved is answered with a null Content, not with an error.
		String none = call(s, "{'method':'GetConferenceStudentData','studentId':'S3001','itemId':'gbe_asm101','conferenceType':'Writing'}",
				"GetConferenceStudentDataCallback");
		assertTrue(none, none.contains("\"Content\":null"));
	}
}
