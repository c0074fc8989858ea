package com.dranonix.ilit.instructor.view20;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.dranonix.ilit.instructor.view.R;

import stubserver.StubServer;

/**
 * Runs the app as a user does: the manifest's launcher activity against the stand-in server,
 * which each test class starts in-process and points the app at through the URL settings.
 */
public class AppRun {
	public static StubServer server;

	public static void startServer() {
		startServer(0);
	}

	public static void startServer(int port) {
		server = StubServer.start(port);
		System.setProperty("ilit.url.PROD", server.baseUrl());
		System.setProperty("ilit.url.SSO", server.ssoUrl());
	}

	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (the app's requests run on real threads). */
	public static void until(String what, BooleanSupplier condition) {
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
		assertTrue("timed out waiting for " + what, false);
	}

	public static ActivityController<ILITLoginActivity> launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.dranonix.ilit.instructor.view");
		String launcher = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0).activityInfo.name;
		assertTrue(launcher.equals(ILITLoginActivity.class.getName()));
		return Robolectric.buildActivity(ILITLoginActivity.class, main).setup();
	}

	/** The text of the alert the app shows now, or null. */
	public static String alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing())
			return null;
		return ((TextView) d.findViewById(R.id.tvmessagedialogtext)).getText().toString();
	}

	public static void clickAlert(int buttonId) {
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
	}

	/** The shown alert with this text, or null. */
	public static Dialog alertWith(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View message = d.findViewById(R.id.tvmessagedialogtext);
			if (d.isShowing() && message != null && text.equals(((TextView) message).getText().toString()))
				return d;
		}
		return null;
	}

	/** Types in the district picker and picks the first row it lists. */
	public static void pickDistrict(ILITLoginActivity a, String typed) {
		until("districts", () -> ((ListView) a.findViewById(R.id.listViewID)).getAdapter() != null);
		((EditText) a.findViewById(R.id.customEditTextID)).setText(typed);
		ListView list = (ListView) a.findViewById(R.id.listViewID);
		if (list.getAdapter().getCount() > 0)
			list.performItemClick(null, 0, 0);
	}

	public static void logIn(ILITLoginActivity a, String district, String user, String password) {
		pickDistrict(a, district);
		((EditText) a.findViewById(R.id.userNameEditTextId)).setText(user);
		((EditText) a.findViewById(R.id.passwordEditTextId)).setText(password);
		a.findViewById(R.id.loginButtonId).performClick();
	}

	public static boolean shown(ILITLoginActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
