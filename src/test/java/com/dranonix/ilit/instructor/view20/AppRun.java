/*
 * Shared base and helpers for end-to-end tests under Robolectric. A server starts once per test
 * class, and its URLs go into system properties. launch resets the app's singletons and opens the
 * login screen; helpers such as logIn, chooseRow and openSession then drive the app as a user
 * would. Every screen opened through show is recorded so closeScreens can destroy it after each
 * test. Requests run on real threads, so every wait goes through until, which pumps the main
 * looper.
 */
package com.dranonix.ilit.instructor.view20;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.dranonix.ilit.core.ILITClassInfo;
import com.dranonix.ilit.instructor.view.R;

import stubserver.StubServer;

/**
 * Runs the app as a user does: the manifest's launcher activity against the stand-in server,
 * which each test class (extending this) starts in-process and points the app at through the URL
 * settings.
 */
public class AppRun {
	public static StubServer server;
	/** The screens this test started: closed after it, as the system would, so none runs into the next. */
	private static final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<>();

	@BeforeClass
	public static void startServerForClass() {
		startServer();
	}

	@AfterClass
	public static void stopServerForClass() {
		stopServer();
	}

	public static void startServer() {
		startServer(0);
	}

	public static void startServer(int port) {
		server = StubServer.start(port);
		// Set before any test of the class launches the app, since @BeforeClass runs first.
		System.setProperty("ilit.url.PROD", server.baseUrl());
		System.setProperty("ilit.url.SSO", server.ssoUrl());
	}

	public static void stopServer() {
		server.stop();
	}

	@After
	public void closeScreens() {
		// Screens already finished through close are skipped. The rest go through pause, stop and
		// destroy, in the order the system uses.
		for (ActivityController<?> c : screens)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		screens.clear();
	}

	/** Runs the main looper until the condition holds (the app's requests run on real threads). */
	public static void until(String what, BooleanSupplier condition) {
		// Thirty-second limit. The condition is checked after each idle, so results posted by
		// worker threads are handled before it is read.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Fails the test with the awaited name in the message.
		assertTrue("timed out waiting for " + what, false);
	}

	/**
	 * The app's singletons keep the Application of their first caller; each test has a new one,
	 * as a new process would.
	 */
	static void newProcess() {
		// Cleared so that URLs recorded in one test do not carry over into the next.
		RecordingWebView.urls.clear();
		try {
			// Each listed class must declare a static field named instance, or the test stops with
			// a RuntimeException. Setting the field to null drops the object held over from the
			// previous test.
			for (Class<?> c : new Class<?>[] { com.dranonix.ilit.sqllite.DBHelper.class,
					com.dranonix.ilit.utility.ContentCacheManager.class,
					com.dranonix.ilit.utility.ILITEventLogger.class }) {
				java.lang.reflect.Field f = c.getDeclaredField("instance");
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public static ActivityController<ILITLoginActivity> launch() {
		newProcess();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.dranonix.ilit.instructor.view");
		String launcher = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0).activityInfo.name;
		// Checks that the manifest still names the login screen as launcher, since the next line
		// builds ILITLoginActivity directly.
		assertTrue(launcher.equals(ILITLoginActivity.class.getName()));
		// setup takes the screen through create, start and resume; show records it for
		// closeScreens.
		return show(Robolectric.buildActivity(ILITLoginActivity.class, main).setup());
	}

	/** Closes a screen as the system does once it has finished. */
	public static void close(Activity screen) {
		// The controller stays in the list; closeScreens later skips it because the screen is
		// already destroyed.
		for (ActivityController<?> c : screens)
			if (c.get() == screen)
				c.pause().stop().destroy();
	}

	private static <T extends Activity> ActivityController<T> show(ActivityController<T> screen) {
		screens.add(screen);
		return screen;
	}

	/** The text of the alert the app shows now, or null. */
	public static String alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the latest dialog is checked, and one that was dismissed counts as no alert.
		if (d == null || !d.isShowing())
			return null;
		return ((TextView) d.findViewById(R.id.tvmessagedialogtext)).getText().toString();
	}

	public static void clickAlert(int buttonId) {
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
	}

	/**
	 * The alert with this text that this screen shows, or null; a screen an earlier test left
	 * running may show its own.
	 */
	public static Dialog alertWith(Activity screen, String text) {
		// Searches every dialog shown so far, not just the latest.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View message = d.findViewById(R.id.tvmessagedialogtext);
			// A dialog's context wraps the activity that opened it, so its base context tells
			// which screen shows it.
			if (d.isShowing() && message != null && text.equals(((TextView) message).getText().toString())
					&& ((ContextWrapper) d.getContext()).getBaseContext() == screen)
				return d;
		}
		return null;
	}

	/** Types in the district picker and picks the first row it lists. */
	public static void pickDistrict(ILITLoginActivity a, String typed) {
		// The list gets an adapter once the district list has arrived from the server; typing then
		// filters it.
		until("districts", () -> ((ListView) a.findViewById(R.id.listViewID)).getAdapter() != null);
		((EditText) a.findViewById(R.id.customEditTextID)).setText(typed);
		ListView list = (ListView) a.findViewById(R.id.listViewID);
		// If no district matches, nothing is clicked and the screen stays as it was.
		if (list.getAdapter().getCount() > 0)
			list.performItemClick(null, 0, 0);
	}

	public static void logIn(ILITLoginActivity a, String district, String user, String password) {
		// The district is picked first, then the fields are filled and login is clicked. The
		// method returns at once, so callers wait for the outcome with until.
		pickDistrict(a, district);
		((EditText) a.findViewById(R.id.userNameEditTextId)).setText(user);
		((EditText) a.findViewById(R.id.passwordEditTextId)).setText(password);
		a.findViewById(R.id.loginButtonId).performClick();
	}

	public static boolean shown(android.app.Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The popup window the app showed last. */
	public static android.widget.PopupWindow popup() {
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the chooser's row of the class with this name. */
	public static void chooseRow(android.app.Activity a, String className) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		// Rows hold ILITClassInfo items; the first row whose name matches exactly is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((ILITClassInfo) list.getAdapter().getItem(i)).getClassName().equals(className)) {
				list.performItemClick(null, i, i);
				return;
			}
		// If no row matches, the test fails with the class name in the message.
		assertTrue("no row " + className, false);
	}

	/** Logs teacher1 in, starts the named class and follows the started intent to the session screen. */
	public static ILITInstructorSessionActivity openSession(String className) {
		ILITLoginActivity a = launch().get();
		logIn(a, "River", "teacher1", "apple123");
		// The chooser appears only after the login request has answered.
		until("class chooser", () -> shown(a, R.id.clschooser));
		chooseRow(a, className);
		a.findViewById(R.id.selectButton).performClick();
		// peek leaves the intent queued, and getNextStartedActivity then removes it.
		until("session start", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent intent = shadowOf(a).getNextStartedActivity();
		// The session screen is built from that intent, as the system would build it, and recorded
		// for closing.
		ILITInstructorSessionActivity s = show(Robolectric.buildActivity(ILITInstructorSessionActivity.class, intent)
				.setup()).get();
		// Returns only once the web view has loaded a first URL.
		until("first page", () -> lastUrl(s) != null);
		return s;
	}

	/** Calls the native bridge as the session's page does. */
	public static void bridge(ILITInstructorSessionActivity s, String json) {
		// Cleared so that callback sees only page calls caused by this bridge call.
		RecordingWebView.urls.clear();
		// JavascriptBridge is an inner class, so it is created on the session screen s.
		s.new JavascriptBridge().call("", json, null);
	}

	/** Waits for the page callback of this name and gives its argument as the page gets it. */
	public static String callback(String name) {
		String prefix = "javascript:" + name + "(";
		// Waits until some recorded URL begins with the prefix; the first such URL is the one
		// used.
		until(name, () -> RecordingWebView.urls.stream().anyMatch(u -> u.startsWith(prefix)));
		String url = RecordingWebView.urls.stream().filter(u -> u.startsWith(prefix)).findFirst().get();
		// Example: name done and URL javascript:done({"ok":1}) give {"ok":1}. Everything up to the
		// last closing bracket is kept, inner brackets included.
		return url.substring(prefix.length(), url.lastIndexOf(')'));
	}

	/** The events the app's event logger holds and has not sent yet. */
	public static org.json.JSONArray queuedEvents() {
		try {
			// Reads the private logsArray field of the logger instance tied to
			// StateSafeClass.myApp.
			java.lang.reflect.Field logs = com.dranonix.ilit.utility.ILITEventLogger.class.getDeclaredField("logsArray");
			logs.setAccessible(true);
			return (org.json.JSONArray) logs.get(com.dranonix.ilit.utility.ILITEventLogger.getInstance(StateSafeClass.myApp));
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The URL the session's page web view loaded last. */
	public static String lastUrl(ILITInstructorSessionActivity s) {
		// Null until the page web view has loaded something.
		return shadowOf((android.webkit.WebView) s.findViewById(R.id.webView)).getLastLoadedUrl();
	}
}
