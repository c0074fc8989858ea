/*
 * Tests the login screen from launch against the StubServer: the district picker and its filter,
 * the offline path with its retry, a reply cut off in transit, and the credential checks leading
 * to the app update and class chooser. It also covers a list failure after login and a student
 * account without classes. Server behaviour is switched per test through server fields such as
 * cutReplies or through expireTokens. Switches are reset in finally blocks, so later tests start
 * from the default server.
 */
package com.dranonix.ilit.instructor.view20;

import static com.dranonix.ilit.instructor.view20.AppRun.*;
import static org.junit.Assert.*;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilit.subview.CustomAutoCompleteView;

/** Jobs L1, L2, L3, L5 of the login screen, from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppRun {
	/**
	 * Three districts are expected. Typing filters them, and a filter with no match shows the
	 * no-data view and clears the selection, so logging in then asks for a district.
	 */
	@Test
	public void districtListFillsThePickerAndFiltersAsTyped() {
		ILITLoginActivity a = launch().get();
		until("districts", () -> ((ListView) a.findViewById(R.id.listViewID)).getAdapter() != null);
		ListView list = (ListView) a.findViewById(R.id.listViewID);
		assertEquals(3, list.getAdapter().getCount());

		((EditText) a.findViewById(R.id.customEditTextID)).setText("hill");
		assertEquals(1, list.getAdapter().getCount());
		// Clicking the only remaining row selects it in the picker, which is the first child of
		// the auto-complete container.
		list.performItemClick(null, 0, 0);
		CustomAutoCompleteView picker = (CustomAutoCompleteView) ((android.view.ViewGroup) a
				.findViewById(R.id.autoLayoutContainerId)).getChildAt(0);
		assertEquals("Hillcrest Schools", picker.getSelectEntry().getDistName());

		((EditText) a.findViewById(R.id.customEditTextID)).setText("zzz");
		assertTrue(shown(a, R.id.noDataId));
		assertNull(picker.getSelectEntry());
		((EditText) a.findViewById(R.id.userNameEditTextId)).setText("teacher1");
		((EditText) a.findViewById(R.id.passwordEditTextId)).setText("apple123");
		a.findViewById(R.id.loginButtonId).performClick();
		assertEquals(a.getString(R.string.alert_msg_no_district_selected), alert());
	}

	@Test
	public void offlineShowsDistrictNotFoundAndRetryLoadsTheList() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is saved so it can be restored before the retry; setting null
		// makes the app see no connection at launch.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ILITLoginActivity a = launch().get();
		assertEquals(a.getString(R.string.alert_msg_district_not_found), alert());

		// Connectivity comes back before Yes is clicked, so the retry finds a network and loads
		// the list.
		shadowOf(cm).setActiveNetworkInfo(network);
		clickAlert(R.id.bmessageDialogYes);
		until("districts", () -> ((ListView) a.findViewById(R.id.listViewID)).getAdapter() != null);
	}

	@Test
	public void aReplyCutOffInTransitIsReportedAsAFailure() {
		server.cutReplies = true;
		try {
			ILITLoginActivity a = launch().get();
			// Both an alert and a hidden progress layout are required, so a failure that left the
			// spinner up would not pass.
			until("failure alert", () -> alert() != null && !shown(a, R.id.prg_lay1));
		} finally {
			server.cutReplies = false;
		}
	}

	@Test
	public void loginChecksCredentialsThenUpdatesTheAppAndOpensTheChooser() {
		ILITLoginActivity a = launch().get();
		// An empty user name is rejected with the enter-username alert.
		logIn(a, "River", "", "apple123");
		assertEquals(a.getString(R.string.alert_msg_enter_username), alert());
		clickAlert(R.id.bmessageDialogOK);

		// The wrong-password message comes from the login reply, so only a non-empty alert is
		// checked, and the login button must be usable again afterwards.
		logIn(a, "River", "teacher1", "wrong");
		until("wrong password alert", () -> alert() != null);
		assertTrue(alert(), alert().length() > 0);
		clickAlert(R.id.bmessageDialogOK);
		assertTrue(a.findViewById(R.id.loginButtonId).isEnabled());

		logIn(a, "River", "teacher1", "apple123");
		until("class chooser", () -> shown(a, R.id.clschooser));
		// A successful login writes the app under the content location; planner.html existing
		// shows the update ran.
		File app = new File(StateSafeClass.myApp.appConstants.location, "App/planner.html");
		assertTrue(app.exists());
		assertEquals(2, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void pendingListFailingAfterLoginAlertsAndReenablesTheForm() throws Exception {
		ILITLoginActivity a = launch().get();
		logIn(a, "River", "teacher1", "apple123");
		// The session expires while the app updates, before the class lists are asked for.
		TextView progress = (TextView) a.findViewById(R.id.downloadprogress);
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// The main looper is stepped one task at a time, sleeping when idle, until the progress
		// text reads Updating App or 30 seconds pass. Stepping singly lets tokens expire during
		// the update, before the class lists are requested.
		for (long end = System.currentTimeMillis() + 30000; !"Updating App".equals(progress.getText().toString())
				&& System.currentTimeMillis() < end;)
			if (main.isIdle())
				Thread.sleep(10);
			else
				main.runOneTask();
		assertEquals("Updating App", progress.getText().toString());
		server.expireTokens();
		until("list failure alert", () -> alertWith(a, a.getString(R.string.alert_msg_class_list_not_found)) != null);
		clickAlert(R.id.bmessageDialogOK);
		// After the alert the form must be usable again, with its progress layout hidden.
		assertTrue(a.findViewById(R.id.loginButtonId).isEnabled());
		assertFalse(shown(a, R.id.prg_lay));
	}

	@Test
	public void studentIsToldNoClassIsAssigned() {
		ILITLoginActivity a = launch().get();
		// The student account logs in but has no classes, which brings up the no-class alert.
		logIn(a, "River", "student1", "kiwi789");
		until("alert", () -> alert() != null);
		assertEquals(a.getString(R.string.alert_msg_noclass_assigned), alert());
	}
}
