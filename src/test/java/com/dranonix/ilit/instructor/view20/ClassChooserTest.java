/*
 * Checks the class chooser shown after login and the start of a class session. The chooser tests
 * cover the no-selection alert, moving a class down, unhiding and cancelling. The selection tests
 * pick a class, wait for the session activity, then check the downloaded content, the stored item
 * ids and the restore of saved state. Two tests change records in the shared server store under
 * its lock and put them back in finally. This keeps other tests reading the original records.
 */
package com.dranonix.ilit.instructor.view20;

import static com.dranonix.ilit.instructor.view20.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.RandomAccessFile;

import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dranonix.ilit.core.ILITClassInfo;
import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.utility.ILITConstants;

/** Jobs L6 (class chooser) and L7 (start the class), from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ClassChooserTest extends AppRun {
	/**
	 * Launches the login screen, logs in and waits until the chooser panel is shown.
	 */
	private ILITLoginActivity chooser() {
		ILITLoginActivity a = launch().get();
		logIn(a, "River", "teacher1", "apple123");
		until("class chooser", () -> shown(a, R.id.clschooser));
		return a;
	}

	/**
	 * Reads the class name at list position i from the list's adapter.
	 */
	private String row(ILITLoginActivity a, int i) {
		return ((ILITClassInfo) ((ListView) a.findViewById(R.id.listview)).getAdapter().getItem(i)).getClassName();
	}

	@Test
	public void chooserReordersUnhidesAndCancels() {
		ILITLoginActivity a = chooser();
		// Pressing select with no row chosen gives the no-class alert, which is then dismissed.
		a.findViewById(R.id.selectButton).performClick();
		assertEquals(a.getString(R.string.alert_msg_noclass_selected), alert());
		clickAlert(R.id.bmessageDialogOK);

		assertEquals("Lee-Period 1-Grade 4", row(a, 0));
		chooseRow(a, "Lee-Period 1-Grade 4");
		// Down moves the chosen class one place, so the two classes swap places.
		a.findViewById(R.id.down).performClick();
		assertEquals("Lee-Period 3-Grade 6", row(a, 0));
		assertEquals("Lee-Period 1-Grade 4", row(a, 1));

		assertTrue(a.findViewById(R.id.unhideButton).isEnabled());
		// Unhide lists all three classes and then disables itself, since nothing is left hidden.
		a.findViewById(R.id.unhideButton).performClick();
		assertEquals(3, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
		assertFalse(a.findViewById(R.id.unhideButton).isEnabled());

		// Cancel closes the chooser and enables login again.
		a.findViewById(R.id.cancelButton).performClick();
		assertFalse(shown(a, R.id.clschooser));
		assertTrue(a.findViewById(R.id.loginButtonId).isEnabled());
	}

	@Test
	public void selectingAClassFetchesItsContentAndStartsTheSession() throws Exception {
		ILITLoginActivity a = chooser();
		// The content folder is over the profile's cache size, all of it a file no item owns.
		String location = StateSafeClass.myApp.appConstants.location;
		// A 1 MB cache limit with a 2 MB untracked file puts the folder over the limit before the
		// class is chosen. The content for the chosen grade must still be downloaded.
		StateSafeClass.myApp.appConstants.userInfo.MaxCacheSizeInMB = 1;
		File untracked = new File(location, "content/untracked.bin");
		untracked.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(untracked, "rw")) {
			f.setLength(2 * 1024 * 1024);
		}
		chooseRow(a, "Lee-Period 3-Grade 6");
		a.findViewById(R.id.selectButton).performClick();
		until("session start", () -> shadowOf(a).peekNextStartedActivity() != null);

		assertEquals(ILITInstructorSessionActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(new File(location, "content/ilit/curriculum/g6/grade_items.js").exists());
		assertTrue(new File(location, "content/ilit/curriculum/g6/g6_video_placeholder.txt").exists());
		assertTrue(new File(location, "content/ilit/curriculum/g6/unit1/g6_unit1_image_placeholder.txt").exists());
		assertTrue(new File(location, "content/ilit/library").isDirectory());
		// After selection, the item-id table maps the page's id to the server item number.
		assertEquals("1006003", DBHelper.getInstance(StateSafeClass.myApp, a).CMStoServItemID("g6_asg101"));

		// A new process restores the saved class and its content folders.
		ILITConstants app = StateSafeClass.myApp.appConstants;
		String folders = app.productAssignmentFolderPath + " " + app.productLibraryFolderPath;
		// Clearing selectedClass and then calling restoreStaticConstants must bring back the
		// chosen class and the same folder paths.
		app.selectedClass = null;
		a.restoreStaticConstants();
		assertEquals("Lee-Period 3-Grade 6", app.selectedClass.getClassName());
		assertEquals(folders, app.productAssignmentFolderPath + " " + app.productLibraryFolderPath);
	}

	@Test
	public void aContentZipTheServerLacksStopsTheStartWithAnAlert() throws Exception {
		// The grade is changed to one whose media the server lacks. The finally block puts it back
		// for the other tests.
		JSONObject grade = server.store.productGrade("PG1006");
		synchronized (server.store) {
			grade.put("GradeID", "GR8"); // a grade whose media the server does not hold yet
		}
		try {
			ILITLoginActivity a = chooser();
			chooseRow(a, "Lee-Period 3-Grade 6");
			a.findViewById(R.id.selectButton).performClick();
			until("download alert", () -> alertWith(a, a.getString(R.string.alert_msg_download_error)) != null);
			// No session activity is started when the download fails, and login is enabled again
			// once the alert is dismissed.
			assertNull(shadowOf(a).peekNextStartedActivity());
			clickAlert(R.id.bmessageDialogOK);
			assertTrue(a.findViewById(R.id.loginButtonId).isEnabled());
		} finally {
			synchronized (server.store) {
				grade.put("GradeID", "GR6");
			}
		}
	}

	@Test
	public void aDistrictServerWithoutTheGradeLeavesItsContentToTheCloud() throws Exception {
		JSONObject cls = server.store.find("classes", "ClassID", "C1002"), district = server.store.find("districts", "DistrictID", "D100");
		JSONArray grades = server.store.list("productGrades");
		synchronized (server.store) {
			// The district's own server holds only another grade, whose ID begins with this class's.
			grades.put(new JSONObject(server.store.productGrade("PG1006").toString()).put("ProductGradeID", "PG10060"));
			district.put("CachedProductGradeIDs", new JSONArray().put("PG10060"));
			// Option B points the class at the district's server. That server caches only PG10060,
			// which merely shares a prefix with this class's grade, so the content base URL must
			// stay the cloud one.
			cls.put("DeploymentOptionNumber", "B").put("LocalServerAddress", server.baseUrl());
		}
		try {
			ILITLoginActivity a = chooser();
			chooseRow(a, "Lee-Period 3-Grade 6");
			a.findViewById(R.id.selectButton).performClick();
			until("session start", () -> shadowOf(a).peekNextStartedActivity() != null);
			assertEquals(server.store.contentBaseUrl(), StateSafeClass.myApp.appConstants.CONTENT_BASE_URL);
		} finally {
			synchronized (server.store) {
				grades.remove(grades.length() - 1);
				district.remove("CachedProductGradeIDs");
				cls.put("DeploymentOptionNumber", "A").put("LocalServerAddress", "");
			}
		}
	}
}
