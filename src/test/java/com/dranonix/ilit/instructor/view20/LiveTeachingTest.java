/*
 * Drives the session screen through the JavaScript bridge and checks both the screen and what the
 * StubServer keeps for class C1001. Each test opens a session, sends bridge messages as the page
 * would and reads back the JavaScript callbacks the app sends to its web view. Server state is
 * inspected through classData, which reaches the server's private store by reflection and copies
 * the class data under the store's lock. api calls the server's private post method to act as the
 * student app. RecordingWebView.urls is cleared before steps whose callbacks are read next, so
 * earlier entries can't satisfy the check.
 */
package com.dranonix.ilit.instructor.view20;

import static com.dranonix.ilit.instructor.view20.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilitinstructor.view.sketch.ILITCanvasView;

import stubserver.Store;
import stubserver.StubServer;

/** Jobs S11 (projection and broadcast), S12 (survey) and S13 (scribble) on the session screen. */
@RunWith(RobolectricTestRunner.class)
public class LiveTeachingTest extends AppRun {
	/**
	 * Projection is started through the bridge and stopped by tapping its status bar. Broadcast is
	 * checked twice: a buzz item is sent but leaves the label offline, while an image goes online
	 * and disables the PDF view's back button until the broadcast is stopped.
	 */
	@Test
	public void projectionAndBroadcastGoLiveAndStopFromTheStatusBar() throws Exception {
		ILITInstructorSessionActivity s = openSession("Lee-Period 1-Grade 4");
		bridge(s, "{\"method\":\"SetProjectSlide\",\"type\":\"image\",\"action\":\"start\",\"mediaActionType\":\"\",\"mediaid\":\"media/map.png\"}");
		callback("SetProjectSlideCallback");
		assertEquals(R.drawable.status_online, status(s, R.id.projectStatusLbl));
		assertEquals("start", live("Projection").getString("ActionType"));
		RecordingWebView.urls.clear();
		s.findViewById(R.id.projectionHitArea).performClick();
		// A stop is reported to the page through resetPBCaption, with a quoted argument naming
		// which bar was reset.
		assertEquals("'project'", callback("resetPBCaption"));
		assertEquals(R.drawable.status_offline, status(s, R.id.projectStatusLbl));
		assertEquals("Stop", live("Projection").getString("ActionType"));

		// A buzz item is sent but is no live broadcast.
		String slide = "{\"method\":\"SetBroadcastSlide\",\"type\":\"%s\",\"action\":\"start\",\"mediaid\":\"media/map.png\","
				+ "\"mediaFullURL\":\"\",\"questionInfo\":\"\",\"mediaActionType\":\"\",\"studentIDs\":\"S3001\"}";
		bridge(s, String.format(slide, "buzz"));
		// status returns 0 while the label has no left drawable, so this waits until the buzz has
		// set some icon, and the next line checks it is the offline one.
		until("buzz answered", () -> status(s, R.id.broadcastStatusLbl) != 0);
		assertEquals(R.drawable.status_offline, status(s, R.id.broadcastStatusLbl));
		assertEquals("buzz", live("Broadcast").getString("MediaType"));
		// The PDF view's back button is found before the image broadcast, so its enabled state can
		// be compared across start and stop.
		View pdfBack = pdfBackButton(s);
		bridge(s, String.format(slide, "image"));
		// Server state and label are waited on together, since they are updated separately.
		until("broadcast online", () -> live("Broadcast").optString("MediaType").equals("image")
				&& status(s, R.id.broadcastStatusLbl) == R.drawable.status_online);
		assertFalse(pdfBack.isEnabled());
		RecordingWebView.urls.clear();
		s.findViewById(R.id.broadcastHitArea).performClick();
		assertEquals("'broadcast'", callback("resetPBCaption"));
		assertEquals(R.drawable.status_offline, status(s, R.id.broadcastStatusLbl));
		assertEquals("Stop", live("Broadcast").getString("ActionType"));
		assertTrue(pdfBack.isEnabled());
	}

	/**
	 * The first answer is read back from showStudentResponse, and a second answer appears only on
	 * a later poll more than two seconds on. After stopping, no further poll may reach the web
	 * view within 3.5 seconds.
	 */
	@Test
	public void surveyShowsTheStudentsAnswersEveryThreeSecondsUntilStopped() throws Exception {
		ILITInstructorSessionActivity s = openSession("Lee-Period 1-Grade 4");
		String survey = "{\"method\":\"SetSurvey\",\"qid\":\"Q7\",\"action\":\"%s\",\"surveyType\":\"poll\"%s}";
		// Without questionInfo the start is rejected with an invalid-response alert, and the
		// server gets no QuestionID.
		bridge(s, String.format(survey, "start", ""));
		until("alert", () -> alert() != null);
		assertEquals(s.getString(R.string.alert_invalid_response), alert());
		assertNull(live("Survey").opt("QuestionID"));

		// questionInfo is a JSON string nested inside the bridge message, hence the doubly escaped
		// quotes.
		bridge(s, String.format(survey, "start", ",\"questionInfo\":\"{\\\"q\\\":\\\"Cats or dogs?\\\"}\""));
		until("survey open", () -> live("Survey").optBoolean("Active"));
		// The student logs in through the server's own methods to get a token, which answer then
		// uses to record a response.
		String token = api("GetServiceTokenID", new JSONObject().put("PassCode", "<passcode>")).getJSONObject("Content").getString("TokenID");
		api("ValidateLoginForInstructor", new JSONObject().put("TokenID", token).put("UserName", "student1@riverside").put("Password", "kiwi789"));
		answer(token, "2");
		String shown = callback("showStudentResponse");
		assertTrue(shown, shown.contains("S3001") && shown.contains("UserResponseItemNo\\\":\\\"2"));
		// The answer carries a percent-encoded quote, %22, so the check below can show it reaches
		// the page without being decoded into a real quote.
		answer(token, "3%22");
		RecordingWebView.urls.clear();
		// The next callback must come from a later poll, so more than two seconds must pass before
		// it arrives.
		long asked = System.currentTimeMillis();
		shown = callback("showStudentResponse");
		assertTrue(System.currentTimeMillis() - asked > 2000);
		assertTrue(shown, shown.contains("UserResponseItemNo\\\":\\\"3"));
		// The web view percent-decodes the URL: the answer's "%22" must not become a quote there.
		assertEquals(shown, android.net.Uri.decode(shown));

		bridge(s, String.format(survey, "stop", ",\"questionInfo\":\"\""));
		until("survey closed", () -> !live("Survey").optBoolean("Active"));
		assertTrue(shown(s, R.id.inst_sessionBottomBarLayoutId));
		// The main looper is idled for 3.5 seconds of wall time, longer than one poll interval, so
		// a timer still running would have posted another showStudentResponse call.
		for (long end = System.currentTimeMillis() + 3500; System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(RecordingWebView.urls.stream().anyMatch(u -> u.startsWith("javascript:showStudentResponse")));
	}

	/**
	 * Strokes on an expanded image are sent only once the image is projected. Each stroke is
	 * stored under Scribbles by stroke id, with ScribbleDisplayStatus 1 when shown and 2 after
	 * undo, and the colour and size chosen in the colour popup travel with it.
	 */
	@Test
	public void scribbleOnAProjectedImageIsSentStrokeByStroke() throws Exception {
		ILITInstructorSessionActivity s = openSession("Lee-Period 1-Grade 4");
		// A real PNG is written under the app's content location, so the bridge's mediaid names a
		// file the app can open.
		File image = new File(StateSafeClass.myApp.appConstants.location, "media/board.png");
		image.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(150, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		bridge(s, "{\"method\":\"SetExpandImage\",\"mediaid\":" + JSONObject.quote(image.getPath()) + "}");
		// The web view is hidden while the expanded image is shown.
		until("image shown", () -> !s.findViewById(R.id.webView).isShown());
		assertTrue(shown(s, R.id.scribbleViewContainer));
		ILITCanvasView canvas = null;
		ViewGroup box = (ViewGroup) s.findViewById(R.id.scribbleViewContainer);
		// The canvas is found by type among the container's children; if none is found it stays
		// null and the test fails on first use.
		for (int i = 0; i < box.getChildCount(); i++)
			if (box.getChildAt(i) instanceof ILITCanvasView)
				canvas = (ILITCanvasView) box.getChildAt(i);
		s.findViewById(R.id.inst_session_scribleToolHandleButtonId).performClick();
		assertTrue(shown(s, R.id.sketchToolbarUndoBtnId));
		assertTrue(canvas.isSektchEnabled());

		// Drawn while the image is neither projected nor broadcast: nothing is sent.
		stroke(canvas);
		assertTrue(s.findViewById(R.id.sketchToolbarUndoBtnId).isEnabled());
		bridge(s, "{\"method\":\"SetProjectSlide\",\"type\":\"image\",\"action\":\"start\",\"mediaActionType\":\"\",\"mediaid\":\"media/board.png\"}");
		callback("SetProjectSlideCallback");
		// Scribbles is still absent after projection starts, so the earlier stroke was not sent
		// later either.
		assertNull(classData().opt("Scribbles"));

		stroke(canvas);
		// Only the stroke drawn after projection is stored, so exactly one entry is expected.
		until("stroke kept", () -> strokes().length() == 1);
		// Stroke ids come from the app, so the single key is read rather than predicted.
		String id = strokes().keys().next().toString();
		assertEquals(1, strokes().getJSONObject(id).getInt("ScribbleDisplayStatus"));
		s.findViewById(R.id.sketchToolbarUndoBtnId).performClick();
		until("undone", () -> strokes().optJSONObject(id).optInt("ScribbleDisplayStatus") == 2);
		s.findViewById(R.id.sketchToolbarRedoBtnId).performClick();
		until("redone", () -> strokes().optJSONObject(id).optInt("ScribbleDisplayStatus") == 1);
		// drawn unwraps two levels of JSON text; cc holds the colour name, and the first stroke
		// uses Red.
		assertEquals("Red", drawn(id).getString("cc"));

		s.findViewById(R.id.sketchToolbarColorBtnId).performClick();
		// The popup's content is taken from the latest popup window, and the looper is idled so
		// its children are laid out before their positions are read.
		ViewGroup colors = (ViewGroup) shadowOf(s.getApplication()).getLatestPopupWindow().getContentView();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// framed names the swatch inside the selection frame, which is the current colour;
		// clicking the frame itself must keep that colour.
		String framed = framed(colors);
		colors.getChildAt(10).performClick();
		assertEquals(framed, canvas.getCurrentColorObject().getColorName());
		// Laying the popup out 20 pixels wider and shifted by 40 must leave the second row's top
		// unchanged and put child 12's right edge, relative to the popup, at width + 20.
		int secondRow = colors.getChildAt(5).getTop(), width = colors.getWidth(), height = colors.getHeight();
		colors.layout(40, 0, 40 + width + 20, height);
		assertEquals(secondRow, colors.getChildAt(5).getTop());
		assertEquals(width + 20, colors.getChildAt(12).getRight());
		// Colours are matched by view tag, and the size slider is set to 8, which the next stroke
		// must carry as its first sz value.
		for (int i = 0; i < colors.getChildCount(); i++) {
			if ("Green".equals(colors.getChildAt(i).getTag()))
				colors.getChildAt(i).performClick();
			if (colors.getChildAt(i) instanceof SeekBar)
				((SeekBar) colors.getChildAt(i)).setProgress(8);
		}
		stroke(canvas);
		until("green stroke", () -> strokes().length() == 2);
		JSONObject green = null;
		// With exactly two strokes, the key other than the first stroke's id belongs to the green
		// one.
		for (java.util.Iterator<String> k = strokes().keys(); k.hasNext();) {
			String key = k.next();
			if (!key.equals(id))
				green = drawn(key);
		}
		assertEquals("Green", green.getString("cc"));
		assertEquals(8, green.getJSONArray("sz").getDouble(0), 0);

		s.findViewById(R.id.sketchToolbarDeleteBtnId).performClick();
		assertEquals(s.getString(R.string.alert_msg_clear_scribble), alert());
		// Confirming the clear removes every stroke on the server and leaves nothing to undo.
		clickAlert(R.id.bmessageDialogYes);
		until("erased", () -> strokes().length() == 0);
		assertFalse(s.findViewById(R.id.sketchToolbarUndoBtnId).isEnabled());

		// The tool handle turns drawing off, and the back button inside the scribble container
		// returns to the web view.
		s.findViewById(R.id.sketchToolbarHandleBtnId).performClick();
		assertFalse(canvas.isSektchEnabled());
		box.findViewById(R.id.backButtonID).performClick();
		assertFalse(shown(s, R.id.scribbleViewContainer));
		assertTrue(s.findViewById(R.id.webView).isShown());
	}

	/** Student1 answers question Q7 as the student's app does. */
	private static void answer(String token, String item) throws Exception {
		// The server replies with a Status field, and 200 marks an accepted answer. The item goes
		// into the JSON body as given, so "3%22" reaches the server still encoded.
		assertEquals(200, api("SetSurvey", new JSONObject().put("TokenID", token).put("CallerClassID", "C1001").put("QuestionID", "Q7")
				.put("UserType", "S").put("UserResponseItemNo", item)).getInt("Status"));
	}

	/** A stroke across the middle of the canvas. */
	private static void stroke(ILITCanvasView canvas) {
		// The gesture starts at the centre and moves 10 by 6 pixels in two steps; all events share
		// one down time, as one gesture needs.
		float x = canvas.getWidth() / 2f, y = canvas.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 5, y + 3, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 10, y + 6, 0));
		// Idling runs the app's handling of the touch before the caller checks the server.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The colour of the swatch that the colour popup's selection frame (its 11th child) surrounds. */
	private static String framed(ViewGroup colors) {
		View frame = colors.getChildAt(10);
		// Only the first ten children are swatches, and child 10 is the frame. All four edges must
		// lie within the frame, so a swatch that only overlaps it doesn't match; null means none
		// lies inside.
		for (int i = 0; i < 10; i++) {
			View c = colors.getChildAt(i);
			if (c.getLeft() >= frame.getLeft() && c.getRight() <= frame.getRight() && c.getTop() >= frame.getTop()
					&& c.getBottom() <= frame.getBottom())
				return (String) c.getTag();
		}
		return null;
	}

	private static int status(ILITInstructorSessionActivity s, int label) {
		// Index 0 of getCompoundDrawables is the left drawable. Its shadow records the resource it
		// was created from, which callers compare with status_online or status_offline; 0 means
		// there is no icon.
		android.graphics.drawable.Drawable d = ((TextView) s.findViewById(label)).getCompoundDrawables()[0];
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	private static View pdfBackButton(ILITInstructorSessionActivity s) {
		// The PDF view is found by type among the session layout's direct children, and the test
		// fails if there is none.
		ViewGroup base = (ViewGroup) s.findViewById(R.id.inst_sessionRlViewId);
		for (int i = 0; i < base.getChildCount(); i++)
			if (base.getChildAt(i) instanceof ILITPDFView)
				return base.getChildAt(i).findViewById(R.id.backButtonID);
		throw new AssertionError("no PDF view");
	}

	/** What the stand-in server keeps for class C1001 (a copy). */
	private static JSONObject classData() {
		try {
			// The store field is private, so it is read by reflection.
			java.lang.reflect.Field f = StubServer.class.getDeclaredField("store");
			f.setAccessible(true);
			Store store = (Store) f.get(server);
			// The copy is made while holding the store's lock, like other code touching the store,
			// so it isn't taken mid-update; a class without Data yields an empty object.
			synchronized (store) {
				JSONObject data = store.find("classes", "ClassID", "C1001").optJSONObject("Data");
				return new JSONObject(data == null ? "{}" : data.toString());
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static JSONObject live(String what) {
		// Missing Live or a missing entry gives an empty object, so before any projection
		// live("Projection").optString("ActionType") is simply "".
		JSONObject live = classData().optJSONObject("Live");
		JSONObject o = live == null ? null : live.optJSONObject(what);
		return o == null ? new JSONObject() : o;
	}

	private static JSONObject strokes() {
		try {
			// Missing Scribbles or a missing image entry both give an empty object, so a length of
			// 0 also means nothing was stored.
			return classData().getJSONObject("Scribbles").getJSONObject("media/board.png");
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/** The sketch message the server keeps for a stroke. */
	private static JSONObject drawn(String id) throws Exception {
		return new JSONObject(new JSONObject(strokes().getJSONObject(id).getString("ScribbleData")).getString("d"));
	}

	/** A call to the stand-in server as another app makes it (here the student's). */
	private static JSONObject api(String method, JSONObject body) throws Exception {
		// post is private, so it is called reflectively with the method name and the body as text,
		// and its text reply is parsed.
		java.lang.reflect.Method post = StubServer.class.getDeclaredMethod("post", String.class, String.class);
		post.setAccessible(true);
		return new JSONObject((String) post.invoke(server, method, body.toString()));
	}
}
