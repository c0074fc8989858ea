/*
 * Robolectric tests for fetching, extracting and opening book and lesson content in the session
 * activity. Each test opens a class with openSession, drives the app by sending JSON method calls
 * through bridge, and reads the page's replies with callback. The helpers check results in two
 * places: extracted files under appConstants.location, and the per-item download flags that
 * DBHelper keeps for the selected class. The shared server object holds state from one test to the
 * next. Holding its store lock makes the server wait, which lets a test place a user action before
 * a reply arrives.
 */
package com.dranonix.ilit.instructor.view20;

import static com.dranonix.ilit.instructor.view20.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilit.sqllite.DBHelper;

/**
 * Jobs S14 (PDF ebook), S15 (HTML ebook) and S16 (content downloads): the zips come from the
 * stand-in server's content folders, are extracted on the device and flagged in the database.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingAndDownloadsTest extends AppRun {
	/**
	 * The order matters because downloaded checks only the first n flags. A count of 2 covers JSON
	 * and images, 3 adds audio, and 4 adds video. So downloaded(id, 3) can pass while the video
	 * flag is still unset.
	 */
	private static final String[] FLAGS = { "IS_JSON_DOWNLOADED", "IS_IMAGE_DOWNLOADED", "IS_AUDIO_DOWNLOADED", "IS_VIDEO_DOWNLOADED" };

	/**
	 * The lookup is keyed by the grade code, product code and product-grade id of the class
	 * currently selected in appConstants. It therefore works only after openSession and sees only
	 * that class's rows.
	 */
	private static String flag(String key, String cmsItemId) {
		ILITInstructorApplication app = StateSafeClass.myApp;
		return DBHelper.getInstance(app, app).getPGIValue(key, cmsItemId, app.appConstants.gradeinfo.GradeCode,
				app.appConstants.selectedClass.getProductCode(), app.appConstants.selectedClass.getProductGradeID());
	}

	/**
	 * Any value other than the exact string "1", null included, counts as not downloaded. A count
	 * of 0 skips the loop and always gives true.
	 */
	private static boolean downloaded(String cmsItemId, int flags) {
		for (int i = 0; i < flags; i++)
			if (!"1".equals(flag(FLAGS[i], cmsItemId)))
				return false;
		return true;
	}

	private static File device(String path) {
		return new File(StateSafeClass.myApp.appConstants.location, path);
	}

	/**
	 * Sends one bridge request and returns the argument of the named page callback that answers
	 * it.
	 */
	private static String call(ILITInstructorSessionActivity s, String json, String callback) {
		bridge(s, json);
		return callback(callback);
	}

	/**
	 * Tests wait for this to turn false before judging an attempt, because a download is followed
	 * by its extraction.
	 */
	private static boolean busy(ILITInstructorSessionActivity s) {
		return s.isDownloading || s.isExtracting;
	}

	/**
	 * totalWordCount is private, so it is read by reflection. Any reflection failure is rethrown
	 * unchecked so the test fails instead of going on.
	 */
	private static int wordsRead(ILITInstructorSessionActivity s) {
		try {
			java.lang.reflect.Field f = ILITInstructorSessionActivity.class.getDeclaredField("totalWordCount");
			f.setAccessible(true);
			return f.getInt(s);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * server is shared by every test, and the district test switches streamed zips on. Resetting
	 * the flag after each test keeps later tests receiving zips that state their length.
	 */
	@After
	public void zipsGoWithTheirLengthAgain() {
		server.streamZips = false;
	}

	@Test
	public void pdfBookIsFetchedOpenedAndItsWordsReadSavedOnBack() throws Exception {
		ILITInstructorSessionActivity s = openSession("Lee-Period 3-Grade 6");
		s.findViewById(R.id.bottomBarLibrary).performClick();
		until("library page", () -> lastUrl(s).endsWith("/App/library.html"));
		// Earlier reading of the book, saved by the library page under the server's item id.
		call(s, "{'method':'SaveLibraryProgress','itemId':'g6_bk1','progressDataSummary':'{}','progressDataDetails':"
				+ "'{\"WordCountObj\":{\"1.1.TTR\":450}}','numberOfWordsRead':'450','totNumberOfSecondsSpent':'600',"
				+ "'bookLexileLevel':'650'}", "GetSaveLibraryProgressCallback");

		// The same request is sent again later, after the flags are set, so those repeats take the
		// already-downloaded path.
		String open = "{'method':'GetPDFInfo','BookID':'g6_bk1','BookTitle':'Library Book One','BookType':'pdf',"
				+ "'WordCount':3000,'BookNumPage':20,'bookLexileLevel':'650'}";
		bridge(s, open);
		ViewGroup pages = (ViewGroup) s.findViewById(R.id.pdfContainerViewID);
		until("PDF shown", () -> pages.getChildCount() == 1);
		assertTrue(pages.getChildAt(0) instanceof ReaderController);
		assertTrue(device("content/ilit/library/g6_bk1/g6_bk1.pdf").exists());
		assertTrue(device("content/ilit/library/g6_bk1/media/g6_bk1_image_placeholder.txt").exists());
		// The PDF screen is taken as the container's grandparent, which ties the test to that
		// layout nesting.
		View pdfView = (View) pages.getParent().getParent();
		assertEquals(View.VISIBLE, pdfView.getVisibility());
		assertEquals("Library Book One", ((TextView) pdfView.findViewById(R.id.titleBarID)).getText().toString());
		// A value of 450 shows the reader loaded the progress saved just above.
		until("saved progress read", () -> wordsRead(s) == 450);

		// Back at once: no whole 30 s read this time, so the total saved is the 450 read back.
		RecordingWebView.urls.clear();
		pdfView.findViewById(R.id.backButtonID).performClick();
		callback("GetSaveLibraryProgressCallback");
		assertTrue(RecordingWebView.urls.stream().anyMatch(u -> u.endsWith("/App/library.html")));
		assertEquals(View.INVISIBLE, pdfView.getVisibility());
		String saved = call(s, "{'method':'GetLibraryProgress','studentId':'','itemId':'g6_bk1'}", "GetLibraryProgressCallback");
		assertTrue(saved, saved.contains("\"TotalNumberOfWordsRead\":450") && saved.contains("Time To Read"));

		// Closed before the saved total is read back (a slow reply): nothing is saved over it.
		int sent = server.calls.size();
		// While the store lock is held the server cannot answer, so the screen is shown and closed
		// before the saved progress arrives.
		synchronized (server.store) {
			bridge(s, open);
			until("PDF shown again", () -> pages.getChildCount() == 1);
			pdfView.findViewById(R.id.backButtonID).performClick();
		}
		// After the lock is released, the late reply still sets the count to 450. The check on the
		// following line then looks only at calls made after sent.
		until("late reply read", () -> wordsRead(s) == 450);
		assertFalse(server.calls.subList(sent, server.calls.size()).contains("SaveLibraryProgress"));

		// The download flags are set, so a file gone from the device is not fetched again.
		File pdf = device("content/ilit/library/g6_bk1/g6_bk1.pdf");
		// The flags still say downloaded, so opening again must report the missing file rather
		// than fetch it.
		assertTrue(pdf.delete());
		bridge(s, open);
		until("file not found", () -> alertWith(s, s.getString(R.string.alert_msg_file_not_found)) != null);
		assertEquals(0, pages.getChildCount());

		// A damaged file is not shown: the screen closes.
		java.nio.file.Files.write(pdf.toPath(), "not a PDF".getBytes());
		bridge(s, open);
		until("screen closing", s::isFinishing);
		assertEquals(0, pages.getChildCount());
	}

	@Test
	public void htmlBookIsFetchedWhenMissingThenHandedToThePage() throws Exception {
		ILITInstructorSessionActivity s = openSession("Lee-Period 1-Grade 4");
		// gbe_bk2 cannot be downloaded. The attempt must end with the progress bar hidden and no
		// GetEbookInfoCallback sent to the page.
		bridge(s, "{'method':'GetEbookInfo','bookId':'gbe_bk2'}");
		until("failed download ends", () -> !s.isDownloading);
		assertEquals(View.INVISIBLE, s.findViewById(R.id.backgroundProgressBarId).getVisibility());
		assertFalse(RecordingWebView.urls.stream().anyMatch(u -> u.startsWith("javascript:GetEbookInfoCallback")));

		bridge(s, "{'method':'GetEbookInfo','bookId':'gbe_bk1'}");
		String arg = callback("GetEbookInfoCallback");
		// The callback argument has one wrapping character at each end. These are stripped before
		// the rest is parsed as a JSON object.
		JSONObject info = new JSONObject(arg.substring(1, arg.length() - 1));
		assertTrue(new File(info.getString("bookPath"), "page1.html").exists());
		assertTrue(new File(info.getString("bookPath"), "media/gbe_bk1_image_placeholder.txt").exists());
		// Only the first two flags are checked for an HTML book.
		assertTrue(downloaded("gbe_bk1", 2));
	}

	@Test
	public void aDownloadEndingAfterTheScreenClosedIsDropped() throws Exception {
		ILITInstructorSessionActivity s = openSession("Lee-Period 1-Grade 4");
		CountDownLatch downloaded = new CountDownLatch(1);
		// Holding the lock keeps the download from finishing before the screen is closed.
		synchronized (server.store) { // the server makes the zip once the store is free
			bridge(s, "{'method':'GetEbookInfo','bookId':'gbe_bk1'}");
			until("book download started", () -> s.isDownloading);
			close(s);
			// A task run on AsyncTask's serial executor starts only after the tasks queued there
			// before it. If the download runs there, the await below ends once it is done.
			AsyncTask.SERIAL_EXECUTOR.execute(downloaded::countDown);
		}
		assertTrue(downloaded.await(30, TimeUnit.SECONDS));
		// Runs whatever the finished task posted to the main thread, so the check after it sees
		// the final result.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(device("content/ilit20/library/gbe_bk1/page1.html").exists());
	}

	@Test
	public void lessonAndAssignmentContentDownloadsOnDemandAndInTheBackground() throws Exception {
		ILITInstructorSessionActivity s = openSession("Lee-Period 3-Grade 6");
		// The first lesson comes down in the background with all four flags set, and its zip is
		// removed once extracted.
		until("first lesson in the background", () -> downloaded("g6_les101", 4));
		assertTrue(device("content/ilit/curriculum/g6/g6_les101/g6_les101.js").exists());
		assertTrue(device("content/ilit/curriculum/g6/g6_les101/media/g6_les101_video_placeholder.txt").exists());
		assertFalse(device("content/ilit/curriculum/g6/g6_les101/g6_les101_js.zip").exists());
		// The details popup shows the URL of the latest download, here the first lesson's video
		// zip.
		s.findViewById(R.id.backgroundDetailsContainer).performClick();
		PopupWindow details = shadowOf(s.getApplication()).getLatestPopupWindow();
		assertTrue(details.isShowing());
		TextView url = (TextView) details.getContentView().findViewById(R.id.downloadURLTVID);
		assertTrue(url.getText().toString(), url.getText().toString().endsWith("/content/ilit/curriculum/g6/g6_les101_video.zip"));

		bridge(s, "{'method':'LaunchGradeItem','itemType':'lesson','itemId':'g6_les102','unitNumber':'1','weekNumber':'1',"
				+ "'previewLesson':'0','teachFrom':'lesson'}");
		until("lesson page", () -> lastUrl(s).endsWith("/App/lesson.html"));
		// Three flags plus not busy means the JSON, image and audio zips arrived and the missing
		// video zip ended the attempt without an alert.
		until("lesson on demand, its video zip missing on the server", () -> downloaded("g6_les102", 3) && !busy(s));
		assertNotEquals("1", flag("IS_VIDEO_DOWNLOADED", "g6_les102"));
		assertTrue(device("content/ilit/curriculum/g6/g6_les102/g6_les102.js").exists());
		assertTrue(device("content/ilit/curriculum/g6/g6_les102/media/g6_les102_audio_placeholder.txt").exists());
		assertEquals(View.INVISIBLE, s.findViewById(R.id.backgroundProgressBarId).getVisibility());
		assertNull(alert());

		String slides = call(s, "{'method':'GetAssignmentSlidesInfo','itemId':'g6_asg101'}", "GetAssignmentSlidesInfoCallback");
		// The callback argument is a quoted JSON string. Wrapping it in brackets parses it as a
		// one-element array, and getString(0) unquotes it before it is read as an object.
		String jsPath = new JSONObject(new JSONArray("[" + slides + "]").getString(0)).getString("jsPath");
		assertEquals(device("content/ilit/curriculum/g6/g6_asg101/g6_asg101.js").getPath(), jsPath);
		assertTrue(new File(jsPath).exists());
		assertTrue(downloaded("g6_asg101", 4));
	}

	@Test
	public void districtDownloadFailuresRetryFromTheCloudThenAlert() {
		ILITInstructorSessionActivity s = openSession("Lee-Period 3-Grade 6");
		until("first lesson in the background", () -> downloaded("g6_les101", 4));
		// The store has no deployment B or C class: this stands for a district server that listed
		// the grade (ListOfAvailableCacheForProductGrades) but holds none of its lesson zips.
		StateSafeClass.myApp.appConstants.CONTENT_BASE_URL = server.baseUrl().replace("webapi/", "district/");
		// The cloud streams its zips, with no length given.
		server.streamZips = true;

		bridge(s, "{'method':'LaunchGradeItem','itemType':'lesson','itemId':'g6_les101','unitNumber':'1','weekNumber':'1',"
				+ "'previewLesson':'1','teachFrom':''}");
		// The district holds no lesson zips, so g6_les102 reaching three flags shows the retry
		// against the cloud succeeded. Its video zip fails on both servers, and that raises the
		// download-error alert.
		until("next lesson from the cloud", () -> downloaded("g6_les102", 3));
		until("missing on the cloud too", () -> alertWith(s, s.getString(R.string.alert_msg_download_error)) != null);
		assertNotEquals("1", flag("IS_VIDEO_DOWNLOADED", "g6_les102"));
		clickAlert(R.id.bmessageDialogOK);

		bridge(s, "{'method':'LaunchGradeItem','itemType':'lesson','itemId':'g6_les201','unitNumber':'2','weekNumber':'3',"
				+ "'previewLesson':'1','teachFrom':''}");
		// An on-demand launch tries the cloud once and then stops. The details popup shows the
		// cloud URL of the JSON zip as the last one tried, and the JSON flag stays unset.
		until("on demand, tried once from the cloud", () -> !busy(s));
		s.findViewById(R.id.backgroundDetailsContainer).performClick();
		TextView url = (TextView) shadowOf(s.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.downloadURLTVID);
		assertEquals(server.baseUrl().replace("webapi/", "content/") + "ilit/curriculum/g6/g6_les201_js.zip", url.getText().toString());
		assertNotEquals("1", flag("IS_JSON_DOWNLOADED", "g6_les201"));
	}
}
