package com.dranonix.ilit.instructor.view20;

import static com.dranonix.ilit.instructor.view20.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.RandomAccessFile;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dranonix.ilit.core.ILITClassInfo;
import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilit.sqllite.DBHelper;

/** Jobs L6 (class chooser) and L7 (start the class), from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ClassChooserTest extends AppRun {
	private ILITLoginActivity chooser() {
		ILITLoginActivity a = launch().get();
		logIn(a, "River", "teacher1", "apple123");
		until("class chooser", () -> shown(a, R.id.clschooser));
		return a;
	}

	private String row(ILITLoginActivity a, int i) {
		return ((ILITClassInfo) ((ListView) a.findViewById(R.id.listview)).getAdapter().getItem(i)).getClassName();
	}

	@Test
	public void chooserReordersUnhidesAndCancels() {
		ILITLoginActivity a = chooser();
		a.findViewById(R.id.selectButton).performClick();
		assertEquals(a.getString(R.string.alert_msg_noclass_selected), alert());
		clickAlert(R.id.bmessageDialogOK);

		assertEquals("Lee-Period 1-Grade 4", row(a, 0));
		chooseRow(a, "Lee-Period 1-Grade 4");
		a.findViewById(R.id.down).performClick();
		assertEquals("Lee-Period 3-Grade 6", row(a, 0));
		assertEquals("Lee-Period 1-Grade 4", row(a, 1));

		assertTrue(a.findViewById(R.id.unhideButton).isEnabled());
		a.findViewById(R.id.unhideButton).performClick();
		assertEquals(3, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
		assertFalse(a.findViewById(R.id.unhideButton).isEnabled());

		a.findViewById(R.id.cancelButton).performClick();
		assertFalse(shown(a, R.id.clschooser));
		assertTrue(a.findViewById(R.id.loginButtonId).isEnabled());
	}

	@Test
	public void selectingAClassFetchesItsContentAndStartsTheSession() throws Exception {
		ILITLoginActivity a = chooser();
		// The content folder is over the profile's cache size, all of it a file no item owns.
		String location = StateSafeClass.myApp.appConstants.location;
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
		assertEquals("1006003", DBHelper.getInstance(StateSafeClass.myApp, a).CMStoServItemID("g6_asg101"));
	}
}
