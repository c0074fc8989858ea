/*
 * Robolectric tests for the session screen's popups: the student roster with live status, the poll
 * and buzz launcher, and the debug view. The tests change store records under the store lock and
 * advance the main looper so the popups refresh. rows reduces the roster to one string that can be
 * compared in a single assertion. Every store change is undone in a finally block because the
 * server is shared between tests.
 */
package com.dranonix.ilit.instructor.view20;

import static com.dranonix.ilit.instructor.view20.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dranonix.ilit.instructor.view.R;

/** Jobs S17 (students), S18 (poll and buzz) and S21 (debug info): the session screen's popups. */
@RunWith(RobolectricTestRunner.class)
public class SessionPopupsTest extends AppRun {
	/** Each row as the popup draws it: name, then "+" for a student in the live session, else "-". */
	private static String rows(PopupWindow p) {
		ListView list = (ListView) p.getContentView().findViewById(R.id.studentListViewID);
		StringBuilder b = new StringBuilder();
		// The adapter is checked on each pass, so a list with no adapter gives "".
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The cast assumes the status view's background is a ColorDrawable. Any other
			// background throws here.
			int color = ((ColorDrawable) row.findViewById(R.id.connectStatusViewID).getBackground()).getColor();
			// A row gets "+" only when the colour equals that exact ARGB constant. Any other
			// colour gives "-".
			b.append(((TextView) row.findViewById(R.id.studentInfoID)).getText()).append(color == 0xFF53D669 ? "+ " : "- ");
		}
		return b.toString();
	}

	private static String text(PopupWindow p, int id) {
		return ((TextView) p.getContentView().findViewById(id)).getText().toString();
	}

	/**
	 * Advances the main looper by ten seconds, which the tests rely on to trigger the roster's
	 * next refresh.
	 */
	private static void tenSeconds() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	@Test
	public void studentsPopupShowsTheRosterAndItsLiveStatusAsItChanges() throws Exception {
		ILITInstructorSessionActivity s = openSession("Lee-Period 1-Grade 4");
		s.findViewById(R.id.studentsButtonId).performClick();
		PopupWindow p = popup();
		assertTrue(p.isShowing());
		until("roster", () -> rows(p).equals("Carla Diaz+ Dev Patel+ Emma Stone- "));

		JSONObject cls = server.store.find("classes", "ClassID", "C1001");
		// The original array is kept so that the finally block can put it back after StudentIDs is
		// replaced.
		JSONArray ids = cls.getJSONArray("StudentIDs");
		try {
			synchronized (server.store) {
				server.store.find("students", "UserID", "S3003").put("UserInLiveSession", true);
			}
			tenSeconds();
			until("refreshed roster", () -> rows(p).equals("Carla Diaz+ Dev Patel+ Emma Stone+ "));

			synchronized (server.store) {
				cls.put("StudentIDs", new JSONArray());
			}
			tenSeconds();
			until("empty roster", () -> rows(p).isEmpty());
			// The button toggles the popup. Reopening it with an empty roster must show the
			// warning container.
			s.findViewById(R.id.studentsButtonId).performClick();
			assertFalse(p.isShowing());
			s.findViewById(R.id.studentsButtonId).performClick();
			assertTrue(p.isShowing());
			assertEquals(View.VISIBLE, p.getContentView().findViewById(R.id.warningMessageContainerID).getVisibility());
		} finally {
			synchronized (server.store) {
				cls.put("StudentIDs", ids);
				server.store.find("students", "UserID", "S3003").remove("UserInLiveSession");
			}
		}
	}

	@Test
	public void connectOpensPollOrBuzzInTheSecondWebViewWhosePollCallsReachTheServer() {
		ILITInstructorSessionActivity s = openSession("Lee-Period 1-Grade 4");
		String page = lastUrl(s);
		s.findViewById(R.id.connectbutton).performClick();
		PopupWindow p = popup();
		assertTrue(p.isShowing());
		s.findViewById(R.id.connectbutton).performClick();
		assertFalse(p.isShowing());

		s.findViewById(R.id.connectbutton).performClick();
		// Clearing the list makes get(0) the first load after the poll button, which must go to
		// the second web view while the main page stays unchanged.
		RecordingWebView.urls.clear();
		p.getContentView().findViewById(R.id.btnPoll).performClick();
		assertFalse(p.isShowing());
		assertTrue(RecordingWebView.urls.get(0).endsWith("/App/connect.html?screentype=poll"));
		assertEquals(page, lastUrl(s));
		assertFalse(shown(s, R.id.inst_sessionBottomBarLayoutId));

		// An empty PollID makes UpdatePoll create a poll, whose new id comes back in the callback.
		bridge(s, "{\"method\":\"UpdatePoll\",\"PollID\":\"\",\"PollTitle\":\"Warm-up\",\"PollQuestion\":\"Which book next?\","
				+ "\"PollChoices\":\"Fox|Owl\",\"DeletePoll\":\"N\"}");
		// The pattern matches the whole reply, so only the captured id is kept. A reply without
		// PollID comes back unchanged and fails the check that follows.
		String id = callback("UpdatePollCallback").replaceAll(".*\"PollID\":\"([^\"]+)\".*", "$1");
		bridge(s, "{\"method\":\"GetPollList\"}");
		assertTrue(callback("GetPollListCallback").contains("{\"PollID\":\"" + id + "\",\"PollTitle\":\"Warm-up\"}"));
		bridge(s, "{\"method\":\"GetPollInfo\",\"PollID\":\"" + id + "\"}");
		assertTrue(callback("GetPollInfoCallback").contains("\"PollChoices\":\"Fox|Owl\""));
		// CloseWebView must bring the bottom bar back, which the poll screen hid.
		bridge(s, "{\"method\":\"CloseWebView\"}");
		until("bottom bar", () -> shown(s, R.id.inst_sessionBottomBarLayoutId));

		s.findViewById(R.id.connectbutton).performClick();
		RecordingWebView.urls.clear();
		p.getContentView().findViewById(R.id.btnBuzz).performClick();
		assertTrue(RecordingWebView.urls.get(0).endsWith("/App/connect.html?screentype=buzz"));
		bridge(s, "{\"method\":\"SetBuzzComment\",\"StudentID\":\"S3001\",\"StarCount\":\"3\",\"CMTForBuzz\":\"Fine reading\","
				+ "\"IsCommentForClass\":\"N\",\"ResetCmtForClass\":\"N\"}");
		assertTrue(callback("SetBuzzCommentCallback").contains("\"S3001\":{\"StarCount\":3,\"Comment\":\"Fine reading\"}"));
		bridge(s, "{\"method\":\"CloseWebView\"}");
		until("bottom bar", () -> shown(s, R.id.inst_sessionBottomBarLayoutId));
	}

	@Test
	public void debugInfoAsksTheClassesLocalServerForItsCachedGrades() throws Exception {
		JSONObject cls = server.store.find("classes", "ClassID", "C1001");
		ILITInstructorSessionActivity s;
		synchronized (server.store) {
			// The local address is set only while openSession runs and is cleared in finally even
			// if opening fails. The debug URL checked below must therefore come from what the
			// session stored when it opened.
			cls.put("LocalServerAddress", server.baseUrl());
		}
		try {
			s = openSession("Lee-Period 1-Grade 4");
		} finally {
			synchronized (server.store) {
				cls.put("LocalServerAddress", "");
			}
		}
		s.findViewById(R.id.debugButton).performClick();
		PopupWindow p = popup();
		assertTrue(p.isShowing());
		// The URL is the class's local address followed by the product code and the district id.
		assertEquals(server.baseUrl() + "ListOfAvailableCacheForProductGrades/ilit20/D100", text(p, R.id.districtURLID));
		until("answer", () -> text(p, R.id.responseID).contains("\"ProductGradeID\":\"PG2001\""));
		assertEquals(View.INVISIBLE, p.getContentView().findViewById(R.id.debugProgressBar).getVisibility());

		s.findViewById(R.id.debugButton).performClick();
		assertFalse(p.isShowing());
	}
}
