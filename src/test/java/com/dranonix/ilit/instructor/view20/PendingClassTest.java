/*
 * Tests the class chooser's pending tab and the pending-class form. pendingTab logs in, opens the
 * chooser and switches to the pending list. row finds a section's row by edCloudSectionID, and
 * open clicks that row's open button and waits for the form with both progress layouts hidden.
 * Tests that change server data edit the shared store under its lock and restore it in finally, so
 * other tests see the original classes and sections.
 */
package com.dranonix.ilit.instructor.view20;

import static com.dranonix.ilit.instructor.view20.AppRun.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dranonix.ilit.core.ILITClassInfo;
import com.dranonix.ilit.core.ILITPendingClassInfo;
import com.dranonix.ilit.instructor.view.R;

/** Jobs L8 (pending sections) and L9 (the pending-class form), from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PendingClassTest extends AppRun {
	/**
	 * The same list view shows current and pending classes, so callers check the item type to tell
	 * which list is loaded.
	 */
	private static ListAdapter rows(ILITLoginActivity a) {
		return ((ListView) a.findViewById(R.id.listview)).getAdapter();
	}

	private static View row(ILITLoginActivity a, String sectionId) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		// A fresh row view is built from the adapter; null is returned when no section matches,
		// which is how a removal is checked.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((ILITPendingClassInfo) list.getAdapter().getItem(i)).edCloudSectionID.equals(sectionId))
				return list.getAdapter().getView(i, null, list);
		return null;
	}

	private static ILITLoginActivity pendingTab() {
		ILITLoginActivity a = launch().get();
		logIn(a, "River", "teacher1", "apple123");
		until("class chooser", () -> shown(a, R.id.clschooser));
		a.findViewById(R.id.pendingClassesButton).performClick();
		// The wait requires pending items, not just a non-empty list, because the current list was
		// shown just before.
		until("pending list", () -> rows(a).getCount() > 0 && rows(a).getItem(0) instanceof ILITPendingClassInfo);
		return a;
	}

	private static void open(ILITLoginActivity a, String sectionId) {
		row(a, sectionId).findViewById(R.id.open).performClick();
		// The form's progress layout must exist before it can count as hidden, hence the null test
		// first.
		until("form", () -> a.findViewById(R.id.pendingclass_prglay) != null && !shown(a, R.id.pendingclass_prglay)
				&& !shown(a, R.id.class_prglay));
	}

	/**
	 * The badge shows the pending count. A second tap on the tab must not reload, keeping the same
	 * adapter with no spinner, and after tokens expire, switching back to pending reports the list
	 * failure without leaving the spinner up.
	 */
	@Test
	public void pendingTabListsTheSectionsAndIgnoresASecondTap() {
		ILITLoginActivity a = pendingTab();
		assertEquals("" + rows(a).getCount(), ((TextView) a.findViewById(R.id.pending_notifications)).getText().toString());
		View r = row(a, "SEC5003");
		assertEquals("Reading Intervention", ((TextView) r.findViewById(R.id.sectionName)).getText().toString());
		assertEquals("SEC5003", ((TextView) r.findViewById(R.id.sectionPifId)).getText().toString());
		assertEquals("Update", ((TextView) r.findViewById(R.id.status)).getText().toString());

		ListAdapter before = rows(a);
		a.findViewById(R.id.pendingClassesButton).performClick();
		assertFalse(shown(a, R.id.class_prglay));
		assertSame(before, rows(a));

		a.findViewById(R.id.currentClassesButton).performClick();
		until("current list", () -> rows(a).getCount() > 0 && rows(a).getItem(0) instanceof ILITClassInfo);
		server.expireTokens();
		a.findViewById(R.id.pendingClassesButton).performClick();
		until("list failure alert", () -> alertWith(a, a.getString(R.string.alert_msg_class_list_not_found)) != null);
		assertFalse(shown(a, R.id.class_prglay));
	}

	@Test
	public void formSavesAGradeAndPeriodAndRemovesASection() {
		ILITLoginActivity a = pendingTab();
		open(a, "SEC5001");
		View save = a.findViewById(R.id.saveButton);
		assertEquals("Reading Suite 2.0", ((EditText) a.findViewById(R.id.product)).getText().toString());
		assertFalse(save.isEnabled());

		AutoCompleteTextView grade = (AutoCompleteTextView) a.findViewById(R.id.gradeLevel);
		// Index 4 of the grade list is Grade 4; the item listener is then called with position and
		// id 4, as a pick from the list would.
		assertEquals("Grade 4", grade.getAdapter().getItem(4));
		grade.setText("Grade 4");
		grade.getOnItemClickListener().onItemClick(null, null, 4, 4);
		// Picking a grade fills in its band, and save stays disabled until a period is entered
		// too.
		assertEquals("Grades 3-5", ((EditText) a.findViewById(R.id.BandEd)).getText().toString());
		assertFalse(save.isEnabled());
		((EditText) a.findViewById(R.id.classPeriodlEd)).setText("P2");
		assertTrue(save.isEnabled());
		save.performClick();
		until("form closed", () -> !shown(a, R.id.pendingClassLayoutContainerId) && !shown(a, R.id.class_prglay));

		open(a, "SEC5002");
		assertEquals("Reading Suite", ((EditText) a.findViewById(R.id.product)).getText().toString());
		a.findViewById(R.id.removeButton).performClick();
		// Removing SEC5002 leaves two of the three pending sections.
		until("list without SEC5002", () -> rows(a).getCount() == 2);
		assertNull(row(a, "SEC5002"));

		open(a, "SEC5003");
		a.findViewById(R.id.closeButton).performClick();
		until("form closed", () -> !shown(a, R.id.pendingClassLayoutContainerId));

		a.findViewById(R.id.currentClassesButton).performClick();
		// The saved section becomes a third current class, named with period P2 and Grade 4.
		until("current list", () -> rows(a).getCount() == 3 && rows(a).getItem(0) instanceof ILITClassInfo);
		boolean listed = false;
		for (int i = 0; i < rows(a).getCount(); i++)
			listed |= ((ILITClassInfo) rows(a).getItem(i)).getClassName().equals("Anna-Lee-P2-Grade 4");
		assertTrue(listed);
	}

	@Test
	public void savingAStartedClassUnderAnotherProductAsksThenResetsItsData() throws Exception {
		// Class C1002 becomes a started class with data, and a pending section for it is added
		// under product PR20. A copy is kept for restoring; getJSONObject throws if C1002 is
		// absent.
		JSONArray classes = server.store.list("classes"), sections = server.store.list("pendingSections");
		int at = 0;
		while (!classes.getJSONObject(at).optString("ClassID").equals("C1002"))
			at++;
		JSONObject cls = classes.getJSONObject(at), kept;
		synchronized (server.store) {
			kept = new JSONObject(cls.toString());
			cls.put("ClassStarted", true).put("Data", new JSONObject().put("Buzz", new JSONObject()));
			sections.put(new JSONObject().put("EdCloudSectionID", "C1002").put("InstructorUserID", "U1001")
					.put("EdCloudSectionName", "Reading 6C").put("ClassStatus", "Active")
					.put("ProductIDs", new JSONArray().put("PR20")));
		}
		try {
			ILITLoginActivity a = pendingTab();
			open(a, "C1002");
			// Opening a started class first warns that its data will be reset.
			assertEquals(a.getString(R.string.alert_reset_data), alert());
			clickAlert(R.id.bmessageDialogOK);
			AutoCompleteTextView grade = (AutoCompleteTextView) a.findViewById(R.id.gradeLevel);
			grade.setText("Grade 6");
			grade.getOnItemClickListener().onItemClick(null, null, 6, 6);
			((EditText) a.findViewById(R.id.classPeriodlEd)).setText("Period 3");
			assertTrue(a.findViewById(R.id.saveButton).isEnabled());
			// Calls are counted from here so later checks see only those made by the save
			// attempts.
			int sent = server.calls.size();
			a.findViewById(R.id.saveButton).performClick();
			assertEquals(a.getString(R.string.alert_reset_save_data), alert());
			// Answering No must close the alert and send no update.
			clickAlert(R.id.bmessageDialogNo);
			assertNull(alert());
			assertFalse(server.calls.subList(sent, server.calls.size()).contains("UpdateClassForEasyBridgeLinkedClass"));

			a.findViewById(R.id.saveButton).performClick();
			clickAlert(R.id.bmessageDialogYes);
			// Yes sends the update and then the reset, in that order, after which the class has
			// the new product grade and neither data nor a started flag.
			until("reset", () -> server.calls.contains("ResetClassDataSetForEasyBridgeLinkedClass")
					&& !shown(a, R.id.pendingClassLayoutContainerId));
			java.util.List<String> after = server.calls.subList(sent, server.calls.size());
			assertTrue(after.indexOf("UpdateClassForEasyBridgeLinkedClass") < after.indexOf("ResetClassDataSetForEasyBridgeLinkedClass"));
			synchronized (server.store) {
				assertEquals("PG2002", cls.optString("ProductGradeID"));
				assertFalse(cls.has("Data") || cls.optBoolean("ClassStarted"));
			}
		} finally {
			synchronized (server.store) {
				// The saved copy replaces the class, and the added section is removed from the
				// end, where it was appended.
				classes.put(at, kept);
				sections.remove(sections.length() - 1);
			}
		}
	}
}
