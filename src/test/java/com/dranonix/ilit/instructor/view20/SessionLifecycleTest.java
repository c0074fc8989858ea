/*
 * Robolectric tests for the session activity's app-info popup, logout, class switching, event
 * logging and session timeout. Each test opens a class, acts on views or sends bridge calls, and
 * then checks the server's store and its log of method names. Reads and writes of the store take
 * its lock, because the server uses it too. A test that changes the store puts it back in a
 * finally block, because later tests see the same data.
 */
package com.dranonix.ilit.instructor.view20;

import static com.dranonix.ilit.instructor.view20.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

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

/** Jobs S19 (app info, logout), S20 (switch class), S22 (event log) and S23 (session timeout). */
@RunWith(RobolectricTestRunner.class)
public class SessionLifecycleTest extends AppRun {
	private static String text(PopupWindow p, int id) {
		return ((TextView) p.getContentView().findViewById(id)).getText().toString();
	}

	/**
	 * Returns "" when the class record has no SessionState value.
	 */
	private static String sessionState(String classId) {
		synchronized (server.store) {
			return server.store.find("classes", "ClassID", classId).optString("SessionState");
		}
	}

	/** How many events of this verb the stand-in keeps from this class. */
	private static int events(String verb, String classId) {
		synchronized (server.store) {
			JSONArray logs = server.store.list("eventLogs");
			int n = 0;
			for (int i = 0; i < logs.length(); i++) {
				JSONObject e = logs.optJSONObject(i);
				if (verb.equals(e.optString("VerbID")) && classId.equals(e.optString("CallerClassID")))
					n++;
			}
			return n;
		}
	}

	private static int calls(String method) {
		return (int) server.calls.stream().filter(method::equals).count();
	}

	@Test
	public void appInfoShowsTheSessionAndLogoutStopsItSendsTheLogAndCloses() {
		ILITInstructorSessionActivity s = openSession("Lee-Period 3-Grade 6");
		s.findViewById(R.id.appInfoButtonId).performClick();
		PopupWindow p = popup();
		assertTrue(p.isShowing());
		assertEquals("Anna Lee", text(p, R.id.nametxt));
		assertTrue(text(p, R.id.versionTextID).endsWith("[1]"));
		assertEquals("Lee-Period 3-Grade 6", text(p, R.id.classTextID));
		assertEquals("A - A", text(p, R.id.serverTextID));

		p.getContentView().findViewById(R.id.logout).performClick();
		assertEquals(s.getString(R.string.alert_msg_leavesession), alert());
		clickAlert(R.id.bmessageDialogNo);
		assertNull(alert());
		assertFalse(s.isFinishing());
		// Choosing No leaves the screen open and the class session still started.
		assertEquals("Start", sessionState("C1002"));

		s.findViewById(R.id.appInfoButtonId).performClick();
		p.getContentView().findViewById(R.id.logout).performClick();
		clickAlert(R.id.bmessageDialogYes);
		until("screen closed", s::isFinishing);
		until("event log", () -> events("LO", "C1002") == 1);
		assertEquals("Stop", sessionState("C1002"));
		// lastIndexOf compares only the latest call of each name. So the check is that the final
		// SetSession came before Logout, which came before the final SetBulkLog.
		int stop = server.calls.lastIndexOf("SetSession"), logout = server.calls.lastIndexOf("Logout");
		assertTrue(stop < logout && logout < server.calls.lastIndexOf("SetBulkLog"));
	}

	@Test
	public void switchStopsTheSessionAndStartsTheChosenClass() throws Exception {
		ILITInstructorSessionActivity s = openSession("Lee-Period 1-Grade 4");
		until("settings page", () -> lastUrl(s).endsWith("/App/settings.html"));
		s.findViewById(R.id.appInfoButtonId).performClick();
		popup().getContentView().findViewById(R.id.btnswitch).performClick();
		until("class chooser", () -> shown(s, R.id.clschooser));
		// The badge shows the number of pending sections, three in the store here.
		assertEquals("3", ((TextView) s.findViewById(R.id.pending_notifications)).getText().toString());
		s.findViewById(R.id.selectButton).performClick();
		assertEquals(s.getString(R.string.alert_msg_noclass_selected), alert());
		clickAlert(R.id.bmessageDialogOK);

		s.findViewById(R.id.pendingClassesButton).performClick();
		ListView list = (ListView) s.findViewById(R.id.listview);
		until("pending sections", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3
				&& !shown(s, R.id.class_prglay));
		// Opening the first pending row must fill the form with that section's name.
		list.getAdapter().getView(0, null, list).findViewById(R.id.open).performClick();
		until("pending form", () -> s.findViewById(R.id.sectionNameEd) != null
				&& ((TextView) s.findViewById(R.id.sectionNameEd)).getText().toString().equals("Reading 8 Block B"));
		assertTrue(shown(s, R.id.pendingClassLayoutContainerId));
		s.findViewById(R.id.closeButton).performClick();
		until("form closed", () -> !shown(s, R.id.pendingClassLayoutContainerId));

		s.findViewById(R.id.currentClassesButton).performClick();
		until("current classes", () -> !shown(s, R.id.class_prglay));
		s.findViewById(R.id.cancelButton).performClick();
		assertFalse(shown(s, R.id.clschooser));

		s.findViewById(R.id.appInfoButtonId).performClick();
		popup().getContentView().findViewById(R.id.btnswitch).performClick();
		until("class chooser again", () -> shown(s, R.id.clschooser) && !shown(s, R.id.prg_lay));
		// The current class's row is greyed; when the list recycles it for another class it is enabled again.
		View current = list.getAdapter().getView(0, null, list);
		assertFalse(current.isEnabled() || current.findViewById(R.id.hide).isEnabled());
		View recycled = list.getAdapter().getView(1, current, list);
		assertTrue(recycled.isEnabled() && recycled.findViewById(R.id.hide).isEnabled());
		chooseRow(s, "Lee-Period 3-Grade 6");
		s.findViewById(R.id.selectButton).performClick();
		until("planner page", () -> lastUrl(s).endsWith("/App/planner.html"));
		assertFalse(shown(s, R.id.clschooser));
		assertTrue(shown(s, R.id.broadcastStatusLbl));
		// The switch stops the old class's session, starts the chosen one's, and GetUnitDetails
		// then reports the new class's product and role.
		assertEquals("Stop", sessionState("C1001"));
		assertEquals("Start", sessionState("C1002"));
		bridge(s, "{\"method\":\"GetUnitDetails\"}");
		String unit = callback("GetUnitDetailsCallback");
		assertTrue(unit, unit.contains("\"productCode\":\"ilit\"") && unit.contains("\"userRoleInClass\":\"Primary\""));

		// Every pending section handled meanwhile: no stale badge. Then a pending list the server
		// cannot read (a broken record): the alert, and no overlay left.
		JSONArray sections = server.store.list("pendingSections");
		try {
			synchronized (server.store) {
				// With every section marked Removed, none is pending and the notification badge
				// must be hidden.
				for (int i = 0; i < sections.length(); i++)
					sections.getJSONObject(i).put("Removed", true);
			}
			s.findViewById(R.id.appInfoButtonId).performClick();
			popup().getContentView().findViewById(R.id.btnswitch).performClick();
			until("class chooser, no pending", () -> shown(s, R.id.clschooser) && !shown(s, R.id.prg_lay));
			assertFalse(shown(s, R.id.notificationContainer));
			synchronized (server.store) {
				// A plain string in an array of section objects is a record the server cannot
				// read.
				sections.put("broken");
			}
			s.findViewById(R.id.pendingClassesButton).performClick();
			until("alert", () -> alertWith(s, s.getString(R.string.alert_msg_class_list_not_found)) != null);
			assertFalse(shown(s, R.id.class_prglay));
		} finally {
			synchronized (server.store) {
				// The last element is checked before removal so that a failure before the put does
				// not drop a real section. The string must go first, or getJSONObject in the loop
				// below would throw on it.
				if ("broken".equals(sections.opt(sections.length() - 1)))
					sections.remove(sections.length() - 1);
				for (int i = 0; i < sections.length(); i++)
					sections.getJSONObject(i).remove("Removed");
			}
		}
	}

	@Test
	public void withoutTheCompletionTabSwitchOpensTheChooserAtOnce() throws Exception {
		// The record is changed under the store lock. The finally block removes the key, which
		// leaves the record without it whatever it held before.
		JSONObject teacher = server.store.find("users", "UserID", "U1001");
		synchronized (server.store) {
			teacher.put("EnableClassCompletionScreenTab", "N");
		}
		try {
			ILITInstructorSessionActivity s = openSession("Lee-Period 1-Grade 4");
			s.findViewById(R.id.appInfoButtonId).performClick();
			popup().getContentView().findViewById(R.id.btnswitch).performClick();
			until("class chooser", () -> shown(s, R.id.clschooser));
			assertFalse(shown(s, R.id.pendingClassesButton));
			assertFalse(shown(s, R.id.prg_lay));
		} finally {
			synchronized (server.store) {
				teacher.remove("EnableClassCompletionScreenTab");
			}
		}
	}

	@Test
	public void eventsGoOutOnceAMinuteAndEachOnlyOnce() {
		// Baselines are taken before opening because the store keeps events logged by earlier
		// tests.
		int starts = events("CS", "C1001"), libraries = events("T-LBTO", "C1001"), reports = events("T-PRTO", "C1001");
		ILITInstructorSessionActivity s = openSession("Lee-Period 1-Grade 4");
		s.findViewById(R.id.bottomBarLibrary).performClick();
		until("library page", () -> lastUrl(s).endsWith("/App/library.html"));
		bridge(s, "{\"method\":\"onPageLoadComplete\",\"type\":\"Library\"}");
		// Sixty seconds of main-looper time lets the once-a-minute send run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		until("first batch", () -> events("T-LBTO", "C1001") == libraries + 1 && events("CS", "C1001") == starts + 1);
		until("queue cleared by the reply", () -> queuedEvents().length() == 0);

		s.findViewById(R.id.performanceButtonId).performClick();
		bridge(s, "{\"method\":\"onPageLoadComplete\",\"type\":\"performance\"}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		until("second batch", () -> events("T-PRTO", "C1001") == reports + 1);
		// The second batch carries only the new event. The earlier counts staying at one each show
		// nothing was sent twice.
		assertEquals(libraries + 1, events("T-LBTO", "C1001"));
		assertEquals(starts + 1, events("CS", "C1001"));
	}

	@Test
	public void anExpiredTokenShowsTheTimeoutAlertSendsTheLogAndCloses() {
		ILITInstructorSessionActivity s = openSession("Lee-Period 1-Grade 4");
		bridge(s, "{\"method\":\"GetPollInfo\",\"PollID\":\"P404\"}");
		// The poll call succeeds before expiry and no timeout alert is shown yet.
		assertTrue(callback("GetPollInfoCallback").contains("U1002"));
		assertNull(alertWith(s, s.getString(R.string.alert_msg_timeout)));

		server.expireTokens();
		// Ten seconds of looper time lets the next timed request run against the expired token.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		until("timeout alert", () -> alertWith(s, s.getString(R.string.alert_msg_timeout)) != null);
		// The count is taken before OK, so exactly one more SetBulkLog must follow the close.
		int sent = calls("SetBulkLog");
		alertWith(s, s.getString(R.string.alert_msg_timeout)).findViewById(R.id.bmessageDialogOK).performClick();
		assertTrue(s.isFinishing());
		until("event log sent", () -> calls("SetBulkLog") == sent + 1);
	}
}
