/*
 * Robolectric tests for opening the session screen and for its tab bar after login and class
 * choice. The first test checks the starting page and tab title for one class's product, and the
 * web view's file-access settings. The second test checks a class that opens on the planner, then
 * clicks each tab in turn and waits for that tab's page to load.
 */
package com.dranonix.ilit.instructor.view20;

import static com.dranonix.ilit.instructor.view20.AppRun.*;
import static org.junit.Assert.*;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dranonix.ilit.instructor.view.R;

/** Jobs S1 (open the session screen) and S2 (tabs), after login and class selection. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AppRun {
	@Test
	public void tabSetAndFirstPageFollowTheProduct() {
		ILITInstructorSessionActivity s = openSession("Lee-Period 1-Grade 4");
		until("settings page", () -> lastUrl(s).endsWith("/App/settings.html"));
		assertTrue(shown(s, R.id.inst_sessionBottomBarLayoutId));
		// For this product the planner tab is titled Snapshot, which is read from the TabItem
		// stored as the button's tag.
		assertEquals("Snapshot", ((com.dranonix.ilit.core.TabItem) s.findViewById(R.id.plannerButtonId).getTag()).getTabTitle());
		WebSettings page = ((WebView) s.findViewById(R.id.webView)).getSettings();
		assertFalse("page scripts reach no other file or origin", page.getAllowFileAccessFromFileURLs() || page.getAllowUniversalAccessFromFileURLs());
	}

	@Test
	public void otherProductsOpenOnThePlannerAndEachTabLoadsItsPage() {
		ILITInstructorSessionActivity s = openSession("Lee-Period 3-Grade 6");
		until("planner page", () -> lastUrl(s).endsWith("/App/planner.html"));
		bridge(s, "{'method':'GetPlannerInfo'}");
		// The planner info is a JSON string nested inside the reply, so its quotes arrive escaped.
		// An empty itemID means there is no current lesson.
		assertTrue(callback("GetPlannerInfoCallback").contains("\\\"itemID\\\":\\\"\\\""));
		s.findViewById(R.id.lessonsButtonId).performClick();
		// With no current lesson, clicking Lessons disables that tab and loads no lesson page.
		assertFalse("no current lesson", s.findViewById(R.id.lessonsButtonId).isEnabled());
		assertTrue(RecordingWebView.urls.stream().noneMatch(u -> u.endsWith("/App/lesson.html")));

		// tabs and pages are parallel arrays: each tab's index gives the page it must load.
		int[] tabs = { R.id.assignmentButtonId, R.id.performanceButtonId, R.id.bottomBarLibrary, R.id.bottomBarMessages };
		String[] pages = { "assignment_instructor.html", "performance.html", "library.html", "instructor_message.html" };
		for (int i = 0; i < tabs.length; i++) {
			s.findViewById(tabs[i]).performClick();
			// The page is copied to a local variable because the lambda can capture only
			// effectively final variables.
			String page = pages[i];
			until(page, () -> lastUrl(s).endsWith("/App/" + page));
			assertTrue(s.findViewById(tabs[i]).isSelected());
		}
		s.findViewById(R.id.plannerButtonId).performClick();
		until("planner again", () -> lastUrl(s).endsWith("/App/planner.html"));
	}
}
