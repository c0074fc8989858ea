/*
 * Drives class settings, the current week, preferences, the gradebook, attempts, user levels and
 * curriculum reports through the page bridge. Each answer is checked as the page's script would
 * read it. The text helper turns a callback argument into JSON text, and call parses it as an
 * object. The row and unitsWeeks helpers pick out the fields being compared. Within a test the
 * steps depend on one another: saved settings, assigned items, attempt ids and ARIDs feed the
 * later requests. The calls must therefore run in the order written.
 */
package com.dranonix.ilit.instructor.view20;

import static com.dranonix.ilit.instructor.view20.AppRun.*;
import static org.junit.Assert.*;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.dranonix.ilit.instructor.view.R;

/**
 * Jobs S3 (class settings), S4 (gradebook) and S5 (reports and curriculum) through the page
 * bridge: what is saved or assigned is read back as the stand-in server computes it, with item
 * ids answered as the page's CMS ids.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeSettingsGradebookTest extends AppRun {
	/** The callback's argument as the page's script reads it: a JavaScript string literal, its text maybe URL-encoded. */
	private static String text(String arg) throws Exception {
		// A double-quoted argument is a JSON string literal, so JSONTokener reads it directly. A
		// single-quoted one is unescaped by the loop below.
		if (arg.startsWith("\""))
			return (String) new JSONTokener(arg).nextValue();
		StringBuilder b = new StringBuilder();
		for (int i = 1; i < arg.length() - 1; i++) {
			char c = arg.charAt(i);
			// The ++i moves onto the escape letter. Only backslash-u escapes are decoded as four
			// hex digits, and any other escape keeps the letter it names.
			if (c == '\\' && arg.charAt(++i) == 'u') {
				c = (char) Integer.parseInt(arg.substring(i + 1, i + 5), 16);
				i += 4;
			} else if (c == '\\')
				c = arg.charAt(i);
			b.append(c);
		}
		String s = b.toString();
		// Text starting with the URL-encoded form of an opening brace is an encoded JSON object
		// and is decoded as UTF-8. Any other text is returned unchanged.
		return s.startsWith("%7B") ? URLDecoder.decode(s, "UTF-8") : s;
	}

	/**
	 * Parses the callback's text as a JSON object. A bare value or an array makes the constructor
	 * throw, which fails the test.
	 */
	private static JSONObject call(ILITInstructorSessionActivity s, String json, String callback) throws Exception {
		bridge(s, json);
		return new JSONObject(text(callback(callback)));
	}

	/**
	 * Returns the first row whose field equals value, or null if none does. A missing row then
	 * fails the test at the next getString call.
	 */
	private static JSONObject row(JSONArray rows, String key, String value) throws Exception {
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).optString(key).equals(value))
				return rows.getJSONObject(i);
		return null;
	}

	/** A grade's UnitsWeeksDetails text as "unit:weeks" pairs. */
	private static String unitsWeeks(String json) throws Exception {
		// For example, [{UnitNumber:1,TotalWeeks:2},{UnitNumber:2,TotalWeeks:2}] gives "1:2 2:2".
		// A row missing either number throws.
		JSONArray units = new JSONArray(json);
		String pairs = "";
		for (int i = 0; i < units.length(); i++)
			pairs += (i > 0 ? " " : "") + units.getJSONObject(i).getInt("UnitNumber") + ":" + units.getJSONObject(i).getInt("TotalWeeks");
		return pairs;
	}

	/**
	 * Waits for the invalid-response alert and dismisses it, so the next request does not run with
	 * the dialog still open.
	 */
	private static void invalidRequestAlert(ILITInstructorSessionActivity s, String json) {
		bridge(s, json);
		until("invalid request alert", () -> s.getString(R.string.alert_invalid_response).equals(alert()));
		clickAlert(R.id.bmessageDialogOK);
	}

	@Test
	public void classSettingsWeekAndPreferencesAreSavedAndReadBack() throws Exception {
		ILITInstructorSessionActivity s = openSession("Lee-Period 1-Grade 4");
		// Before any save the class reports default values and automatic assignment sending.
		JSONObject before = call(s, "{'method':'GetClassSettings'}", "GetClassSettingsCallback").getJSONObject("Content");
		assertEquals("Y", before.getString("DefaultValues"));
		assertEquals("Auto", before.getString("AssignmentSendingMode"));

		// Saving the settings sets DefaultValues to N, as the read-back below shows.
		assertEquals(200, call(s, "{'method':'SaveClassSettings','sASM':'Manual','sAOFS':'N','sSCR':'Y','sCGN':'Y','sSDS':'N',"
				+ "'sPS':'Y','saveGlobally':'N','sALRS':'N','sANERS':'Y'}", "SaveClassSettingsCallback").getInt("Status"));
		// The calendar is sent as JSON text inside a string and is read back as that same text,
		// not as a nested object.
		assertEquals(200, call(s, "{'method':'SaveClassCalendarSettings','sACJ':'{\"FirstDay\":\"2024-08-19\"}','saveGlobally':'N'}",
				"SaveClassCalendarSettingsCallback").getInt("Status"));
		JSONObject after = call(s, "{'method':'GetClassSettings'}", "GetClassSettingsCallback").getJSONObject("Content");
		assertEquals("N", after.getString("DefaultValues"));
		assertEquals("Manual", after.getString("AssignmentSendingMode"));
		assertEquals("{\"FirstDay\":\"2024-08-19\"}", after.getString("AcademicCalendarJSON"));

		// The week starts at 1. Setting it to 3 and back to 1 both succeed. Week 9 is outside this
		// grade, so it is answered with an Error and the week stays 1.
		assertEquals(1, call(s, "{'method':'GetCurrentWeekForClass'}", "GetCurrentWeekForClassCallback").getJSONObject("Content").getInt("WeekNo"));
		assertEquals(200, call(s, "{'method':'SetCurrentWeekForClass','WeekNo':'3'}", "SetCurrentWeekForClassCallback").getInt("Status"));
		assertEquals(200, call(s, "{'method':'SetCurrentWeekForClass','WeekNo':'1'}", "SetCurrentWeekForClassCallback").getInt("Status"));
		JSONObject wrong = call(s, "{'method':'SetCurrentWeekForClass','WeekNo':'9'}", "SetCurrentWeekForClassCallback");
		assertEquals("Week 9 is not a week of this grade.", wrong.getJSONObject("Error").getString("ErrorUserDescription"));
		assertEquals(1, call(s, "{'method':'GetCurrentWeekForClass'}", "GetCurrentWeekForClassCallback").getJSONObject("Content").getInt("WeekNo"));

		// Only the standard code is sent. The display order and hidden flag read back come from
		// the existing preference row.
		assertEquals(200, call(s, "{'method':'SaveClassPreferences','stateStandardCode':'TEKS'}", "SaveClassPreferencesCallback").getInt("Status"));
		JSONObject prefs = call(s, "{'method':'GetClassPreferences'}", "GetClassPreferencesCallback").getJSONArray("Content").getJSONObject(0);
		assertEquals("TEKS", prefs.getString("ClassStateStandardCode"));
		assertEquals("1", prefs.getString("DisplayOrderNo"));
		assertEquals("N", prefs.getString("HideClassFromListing"));
	}

	@Test
	public void assignedItemsShowInTheGradebookAndTheirAttemptsAreScored() throws Exception {
		ILITInstructorSessionActivity s = openSession("Lee-Period 1-Grade 4");
		// Assigns the auto-scored assessment to each student of the class. Each attempt id is
		// built as student_class_serverItemId, which is how the rows are found below.
		assertEquals(200, call(s, "{'method':'CheckAssignAutoScoreGradeableItems'}", "CheckAssignAutoScoreGradeableItemsCallback").getInt("Status"));
		JSONArray book = call(s, "{'method':'GetGradebookForInstructorV2'}", "GetGradebookForInstructorV2Callback")
				.getJSONObject("Content").getJSONArray("GradeBookData");
		for (String student : new String[] { "S3001", "S3002", "S3003" })
			assertEquals("gbe_asm101", row(book, "IAID", student + "_C1001_2001004").getString("IID"));

		JSONArray skills = call(s, "{'method':'GetItemSkillMapping'}", "GetItemSkillMappingCallback").getJSONArray("Content");
		assertEquals("SK2", row(skills, "ItemID", "gbe_asg101").getString("SkillID"));
		// Unit 1 lists exactly two items, each named by the page's id.
		JSONArray list = call(s, "{'method':'GetAssignmentListInfo','unitNumber':'1'}", "GetAssignmentListInfoCallback").getJSONArray("Content");
		assertEquals(2, list.length());
		assertEquals("Unit 1 Paragraph Writing", row(list, "ItemID", "gbe_asg101").getString("ItemName"));
		assertNotNull(row(list, "ItemID", "gbe_asm101"));

		// An assignInfo with no studentItems is refused with the invalid-response alert.
		invalidRequestAlert(s, "{'method':'AssignGradeableItem','assignInfo':'{}'}");
		JSONObject assigned = call(s, "{'method':'AssignGradeableItem','assignInfo':'{\"studentItems\":[{\"StudentID\":\"S3001\",\"ItemID\":\"gbe_asg101\"}]}'}",
				"AssignGradeableItemCallback").getJSONArray("Content").getJSONObject(0);
		// The new attempt's IAID and ARID are kept because the attempt queries below need both.
		String iaid = assigned.getString("IAID");
		long arid = assigned.getLong("ARID");
		book = call(s, "{'method':'GetGradebookForInstructorV2'}", "GetGradebookForInstructorV2Callback").getJSONObject("Content").getJSONArray("GradeBookData");
		assertEquals("gbe_asg101", row(book, "IAID", iaid).getString("IID"));

		// The template leaves the ARID as %d so the same attempt can be asked about at different
		// ARIDs.
		String attemptInfo = "{'method':'GetGradebookAttemptData','attemptIdInfo':'[{\"IAID\":\"" + iaid + "\",\"ARID\":%d}]'}";
		JSONArray cached = call(s, String.format(attemptInfo, arid), "GetGradebookAttemptDataCallback").getJSONArray("Content");
		// A newly assigned attempt reads ICS "A".
		assertEquals("A", row(cached, "IAID", iaid).getString("ICS"));
		assertEquals("gbe_asg101", row(cached, "IAID", iaid).getString("IID"));

		JSONObject scored = call(s, "{'method':'SetScoreForGradeableItem','itemAttemptId':'" + iaid + "','instScoreData':'3','finalScore':'3',"
				+ "'comment':'Clear topic sentence.','InstructorScoreRubric':'','wordCount':'42','PKTOralFluencyResults':''}",
				"SetScoreForGradeableItemCallback").getJSONObject("Content");
		// Scoring creates a newer ARID. Asked about at the old ARID, the attempt still shows an
		// empty FinalScore. The gradebook moves to the new ARID, and only that ARID shows score 3
		// and ICS "S".
		assertTrue(scored.getLong("ARID") > arid);
		cached = call(s, String.format(attemptInfo, arid), "GetGradebookAttemptDataCallback").getJSONArray("Content");
		assertEquals("", row(cached, "IAID", iaid).getString("FinalScore"));
		book = call(s, "{'method':'GetGradebookForInstructorV2'}", "GetGradebookForInstructorV2Callback").getJSONObject("Content").getJSONArray("GradeBookData");
		assertEquals(scored.getLong("ARID"), row(book, "IAID", iaid).getLong("ARID"));
		cached = call(s, String.format(attemptInfo, scored.getLong("ARID")), "GetGradebookAttemptDataCallback").getJSONArray("Content");
		assertEquals("3", row(cached, "IAID", iaid).getString("FinalScore"));
		assertEquals("S", row(cached, "IAID", iaid).getString("ICS"));

		String getAttempt = "{'method':'GetAttemptDataForGradeableItem','itemAttemptId':'%s'}";
		JSONObject attempt = call(s, String.format(getAttempt, iaid), "GetAttemptDataCallback").getJSONObject("Content");
		assertEquals("Clear topic sentence.", attempt.getString("Comments"));
		assertEquals("42", attempt.getString("WordCount"));
		// Reassigning returns ICS "A", replaces the comment and clears the final score.
		assertEquals("A", call(s, "{'method':'ReAssignGradableItem','itemAttemptId':'" + iaid + "','comment':'Add a closing sentence.'}",
				"ReAssignGradableItemCallback").getJSONObject("Content").getString("ICS"));
		attempt = call(s, String.format(getAttempt, iaid), "GetAttemptDataCallback").getJSONObject("Content");
		assertEquals("Add a closing sentence.", attempt.getString("Comments"));
		assertEquals("", attempt.getString("FinalScore"));

		// This save has no callback, so the test waits until the latest dialog closes. The attempt
		// is then found under the session user's own attempt id for the class and item.
		bridge(s, "{'method':'SaveAttemptDataForGradeableItem','itemId':'gbe_asg101','studentAttemptData':'Draft one',"
				+ "'StudentAttemptSummary':'One paragraph','systemScore':'2','finalScore':'2','itemComplete':'Y'}");
		until("attempt saved", () -> !ShadowDialog.getLatestDialog().isShowing());
		attempt = call(s, String.format(getAttempt, "U1001_C1001_2001003"), "GetAttemptDataCallback").getJSONObject("Content");
		assertEquals("Draft one", attempt.getString("StudentAttemptData"));
		// itemComplete Y leaves the attempt in state "C".
		assertEquals("C", attempt.getString("ICS"));

		// A removed attempt is answered with a not-found Error. The next request is still answered
		// normally, which shows the error did not stop the bridge.
		assertEquals(200, call(s, "{'method':'RemoveGradeableItem','assignInfo':'{\"ItemAttemptIds\":\"" + iaid + "\"}'}",
				"RemoveGradeableItemCallback").getInt("Status"));
		assertEquals("Attempt " + iaid + " was not found.", call(s, String.format(getAttempt, iaid), "GetAttemptDataCallback")
				.getJSONObject("Error").getString("ErrorUserDescription"));
		assertEquals("answered after an error", "2001004", call(s, String.format(getAttempt, "S3001_C1001_2001004"), "GetAttemptDataCallback")
				.getJSONObject("Content").getString("IID"));

		// The new levels are stored for the student and show up both in the single-user read and
		// in the class-wide list.
		assertEquals(200, call(s, "{'method':'SetUserLevel','StudentID':'S3002','LexileLevel':'760','ReadingLevel':'5',"
				+ "'UserLexileLevelDetails':'','UserReadingLevelDetails':''}", "SetUserLevelCallback").getInt("Status"));
		assertEquals("760", call(s, "{'method':'GetUserLevel','studentId':'S3002'}", "GetUserLevelCallback").getJSONObject("Content").getString("LexileLevel"));
		JSONArray levels = call(s, "{'method':'GetClassUserLevel'}", "GetClassUserLevelCallback").getJSONArray("Content");
		assertEquals("5", row(levels, "UserID", "S3002").getString("ReadingLevel"));
	}

	@Test
	public void reportsAndCurriculumFollowTheServersLessonGradeAndScores() throws Exception {
		ILITInstructorSessionActivity s = openSession("Lee-Period 3-Grade 6");
		// LaunchGradeItem without an itemType is refused with the invalid-response alert.
		invalidRequestAlert(s, "{'method':'LaunchGradeItem','itemId':'g6_les101'}");
		bridge(s, "{'method':'LaunchGradeItem','itemType':'lesson','itemId':'g6_les101','unitNumber':'1','weekNumber':'1',"
				+ "'previewLesson':'0','rataBookId':'g6_bk1','teachFrom':'lesson'}");
		// Waits for the lesson page to load before asking for lesson details.
		until("lesson page", () -> lastUrl(s).endsWith("/App/lesson.html"));
		JSONObject lesson = call(s, "{'method':'GetLessonInfo'}", "GetLessonInfoCallback");
		assertEquals("g6_les101", lesson.getString("itemId"));
		// The grade has two units of two weeks each, so totalWeeks below is 2 + 2 = 4.
		assertEquals("1:2 2:2", unitsWeeks(lesson.getString("UnitsWeeksDetails")));
		JSONObject week = call(s, "{'method':'GetUnitWeekDetails'}", "GetUnitWeekDetailsCallback");
		assertEquals("g6_les101", week.getString("currentLesson"));
		assertEquals("1", week.getString("currentWeek"));

		JSONObject unit = call(s, "{'method':'GetUnitDetails'}", "GetUnitDetailsCallback");
		assertEquals("g6", unit.getString("gradeCode"));
		assertEquals("2", unit.getString("totalUnits"));
		assertEquals("1:2 2:2", unitsWeeks(unit.getString("unitsWeeksDetails")));
		bridge(s, "{'method':'GetGradeInfo'}");
		// GetGradeInfo answers a bare quoted literal, not JSON, so it is compared without parsing.
		assertEquals("'g6'", callback("GetGradeInfoCallback"));
		JSONObject performance = call(s, "{'method':'GetPerformanceInfo'}", "GetPerformanceInfoCallback");
		assertEquals("1", performance.getString("curUnitNumber"));
		assertTrue(performance.getString("jsPath").endsWith("/g6/performance_info.js"));
		assertEquals("1:2 2:2", unitsWeeks(performance.getString("unitsWeeksDetails")));
		assertEquals("4", performance.getString("totalWeeks"));
		assertEquals("20", performance.getString("totalLessons"));

		// Scores one assessment at 8. The report then has two rows for it, both with score 8, and
		// SK11 is the first skill.
		JSONObject assigned = call(s, "{'method':'AssignGradeableItem','assignInfo':'{\"studentItems\":[{\"StudentID\":\"S3004\",\"ItemID\":\"g6_asm101\"}]}'}",
				"AssignGradeableItemCallback").getJSONArray("Content").getJSONObject(0);
		call(s, "{'method':'SetScoreForGradeableItem','itemAttemptId':'" + assigned.getString("IAID") + "','instScoreData':'8','finalScore':'8',"
				+ "'comment':'','InstructorScoreRubric':'','wordCount':'','PKTOralFluencyResults':''}", "SetScoreForGradeableItemCallback");
		JSONArray report = call(s, "{'method':'GetSkillBasedReportDataByWeekRange'}", "GetSkillBasedReportDataByWeekRangeCallback").getJSONArray("Content");
		assertEquals(2, report.length());
		for (int i = 0; i < report.length(); i++) {
			assertEquals("g6_asm101", report.getJSONObject(i).getString("AssessmentID"));
			assertEquals("8", report.getJSONObject(i).getString("Score"));
		}
		assertEquals("SK11", report.getJSONObject(0).getString("SkillID"));
		JSONArray taxonomy = call(s, "{'method':'GetSkillTaxonomyInformation'}", "GetSkillTaxonomyInformationCallback").getJSONArray("Content");
		assertEquals("Main idea", row(taxonomy, "SkillID", "SK11").getString("SkillName"));

		JSONObject planner = call(s, "{'method':'GetPlannerInfo'}", "GetPlannerInfoCallback");
		assertEquals("g6_les101", planner.getString("itemID"));
		assertEquals("1", planner.getString("weekNumber"));
		// The rataBookId sent with the launch is stored in preferences under the activity's
		// keyRATA key.
		assertEquals("g6_bk1", com.dranonix.ilit.utility.ILITUtility.ReadPrference(StateSafeClass.myApp, s.keyRATA));
	}
}
