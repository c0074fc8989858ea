/*
 * Stand-in for the web API server's in-session endpoints: class settings, roster and user levels,
 * gradebook, notes, library progress, conferences, projection/broadcast/survey/scribble, buzz
 * and polls, messages, skill reports, writing and oral-fluency scoring, and the event log.
 * Each public method answers POST /webapi/<its name>; its return value is the reply's Content.
 * What a class's session stores lives under the class record's "Data" (dropped by
 * ResetClassDataSetForEasyBridgeLinkedClass). Item ids are the server ids (GetTOCItems' ItemID).
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Call;

/**
 * Serves in-session endpoints, most on the class c.callerClass() returns, keeping state in
 * sub-objects and arrays of its Data that data, kind and rows create on first use. Attempts are
 * keyed "<student>_<class>_<item>", so assigning the same pair twice adds nothing, and each write
 * stamps ARID from a per-class counter that revision raises by one; Delta gradebook reads return
 * only rows whose ARID exceeds MaxAttemptRevisionID. student checks an id against the class's
 * StudentIDs, and reader also accepts the caller. score gives one point per 25 words, capped at 4:
 * 80 words scores 3.
 */
public class SessionApi {

	// ---------------------------------------------------------------- helpers

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The object cls.Data, made on first use. */
	private static JSONObject data(JSONObject cls) throws JSONException {
		JSONObject data = cls.optJSONObject("Data");
		if (data == null)
			cls.put("Data", data = new JSONObject());
		return data;
	}

	/** The object cls.Data[name], made on first use. */
	private static JSONObject kind(JSONObject cls, String name) throws JSONException {
		JSONObject data = data(cls);
		JSONObject o = data.optJSONObject(name);
		if (o == null)
			data.put(name, o = new JSONObject());
		return o;
	}

	/** The array cls.Data[name], made on first use. */
	private static JSONArray rows(JSONObject cls, String name) throws JSONException {
		JSONObject data = data(cls);
		JSONArray a = data.optJSONArray(name);
		if (a == null)
			data.put(name, a = new JSONArray());
		return a;
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	/** A student of the class. */
	private static JSONObject student(Call c, JSONObject cls, String id) throws ApiError {
		JSONArray ids = cls.optJSONArray("StudentIDs");
		for (int i = 0; ids != null && i < ids.length(); i++)
			if (ids.optString(i).equals(id))
				return c.store.find("students", "UserID", id);
		throw new ApiError("U1004", "Student " + id + " is not in this class.");
	}

	/** A student of the class, or the caller: the instructor reads books and keeps progress too. */
	private static JSONObject reader(Call c, JSONObject cls, String id) throws ApiError {
		return id.equals(c.userId()) ? c.user() : student(c, cls, id);
	}

	/** The next revision number of the class's gradebook. */
	private static long revision(JSONObject cls) throws JSONException {
		JSONObject g = kind(cls, "Gradebook");
		long r = g.optLong("LastRevision", 0) + 1;
		g.put("LastRevision", r);
		return r;
	}

	private static JSONObject attempt(JSONObject cls, String iaid) throws JSONException, ApiError {
		JSONArray a = rows(cls, "Attempts");
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).optString("IAID").equals(iaid))
				return a.getJSONObject(i);
		throw new ApiError("U1002", "Attempt " + iaid + " was not found.");
	}

	private static JSONObject findRow(JSONArray a, String... keysAndValues) throws JSONException {
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			boolean match = true;
			for (int k = 0; k < keysAndValues.length; k += 2)
				match &= o.optString(keysAndValues[k]).equals(keysAndValues[k + 1]);
			if (match)
				return o;
		}
		return null;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- class settings

	private static final String[] SETTINGS = { "AssignmentSendingMode", "AcceptOralFluencyScore", "ShowCriticalResponse",
			"ClassGraphSnapshot", "StudentDataSnapshot", "ProjectSnapshot", "AvatarLibrary",
			"AcceptLibraryResponseScore", "AcceptNarrativeEssayResponseScore" };

	/** The class's own settings over the instructor's saved defaults over the store's defaults;
	 * DefaultValues is "Y" until SaveClassSettings has run for the class. */
	public Object GetClassSettings(Call c) throws Exception {
		JSONObject cls = c.callerClass();
		JSONObject out = copy(c.store.data.getJSONObject("classSettingsDefaults"));
		JSONObject mine = c.user().optJSONObject("DefaultClassSettings");
		JSONObject data = cls.optJSONObject("Data");
		JSONObject own = data == null ? null : data.optJSONObject("Settings");
		for (JSONObject layer : new JSONObject[] { mine, own })
			for (Iterator<?> it = layer == null ? null : layer.keys(); it != null && it.hasNext();) {
				String k = (String) it.next();
				out.put(k, layer.get(k));
			}
		out.put("DefaultValues", own == null || !own.has("AssignmentSendingMode") ? "Y" : "N");
		return out;
	}

	public Object SaveClassSettings(Call c) throws Exception {
		JSONObject own = kind(c.callerClass(), "Settings");
		JSONObject mine = c.user().optJSONObject("DefaultClassSettings");
		if (mine == null && c.opt("SaveSettingsToAllNewClasses").equalsIgnoreCase("Y"))
			c.user().put("DefaultClassSettings", mine = new JSONObject());
		for (String k : SETTINGS) {
			if (!c.body.has(k))
				continue;
			own.put(k, c.opt(k));
			if (c.opt("SaveSettingsToAllNewClasses").equalsIgnoreCase("Y"))
				mine.put(k, c.opt(k));
		}
		return null;
	}

	public Object SaveClassCalendarSettings(Call c) throws Exception {
		kind(c.callerClass(), "Settings").put("AcademicCalendarJSON", c.opt("AcademicCalendarJSON"));
		if (c.opt("SaveSettingsToAllNewClasses").equalsIgnoreCase("Y")) {
			JSONObject mine = c.user().optJSONObject("DefaultClassSettings");
			if (mine == null)
				c.user().put("DefaultClassSettings", mine = new JSONObject());
			mine.put("AcademicCalendarJSON", c.opt("AcademicCalendarJSON"));
		}
		return null;
	}

	/** WeekNo must be a week of the class's grade (1 to its TotalWeeksWithInGrade). */
	public Object SetCurrentWeekForClass(Call c) throws Exception {
		JSONObject cls = c.callerClass();
		int week = toInt(c.str("WeekNo"));
		if (week < 1 || week > toInt(c.store.productGrade(cls.optString("ProductGradeID")).optString("TotalWeeksWithInGrade")))
			throw new ApiError("U1003", "Week " + c.opt("WeekNo") + " is not a week of this grade.");
		kind(cls, "Week").put("WeekNo", week);
		return null;
	}

	public Object GetCurrentWeekForClass(Call c) throws Exception {
		return new JSONObject().put("WeekNo", kind(c.callerClass(), "Week").optInt("WeekNo", 1));
	}

	public Object SetCurrentLessonForClass(Call c) throws Exception {
		JSONObject item = c.store.gradeItem(c.str("ItemID"));
		if (item == null)
			throw new ApiError("U1002", "Item " + c.opt("ItemID") + " was not found.");
		kind(c.callerClass(), "Lesson").put("ItemID", item.optString("ItemID"));
		return null;
	}

	/** The lesson last set, with its unit and week and (if it has one) its read-aloud book; null before. */
	public Object GetCurrentLessonForClass(Call c) throws Exception {
		String id = kind(c.callerClass(), "Lesson").optString("ItemID");
		JSONObject item = id.isEmpty() ? null : c.store.gradeItem(id);
		if (item == null)
			return null;
		JSONObject out = new JSONObject().put("ItemID", item.optString("ItemID"))
				.put("UNIT_NUMBER", item.optInt("unitNumber")).put("WEEK_NUMBER", item.optInt("weekNumber"));
		JSONObject book = item.optString("lessonratabookitemID").isEmpty() ? null
				: c.store.gradeItem(item.optString("lessonratabookitemID"));
		if (book != null)
			out.put("RATA_ItemID", book.optString("ItemID"));
		return out;
	}

	/** The class's read-aloud book (GetCurrentBookForStudent's Ratabook_ItemID). */
	public Object AssignBookForClass(Call c) throws Exception {
		kind(c.callerClass(), "Library").put("Ratabook_ItemID", c.str("ItemID"));
		return null;
	}

	// ---------------------------------------------------------------- roster and users

	public Object GetRosterForClass(Call c) throws Exception {
		JSONObject cls = c.callerClass();
		JSONArray out = new JSONArray();
		JSONArray students = c.store.studentsOf(cls);
		for (int i = 0; i < students.length(); i++) {
			JSONObject s = students.getJSONObject(i);
			out.put(new JSONObject().put("UserID", s.optString("UserID")).put("UserRole", "S")
					.put("UserDisplayName", s.optString("UserDisplayName"))
					.put("UserCurrentReadingLevel", s.optString("UserCurrentReadingLevel"))
					.put("UserInLiveSession", s.optBoolean("UserInLiveSession"))
					.put("UserCurrentLexileLevel", s.optString("UserCurrentLexileLevel"))
					.put("UserCurrentReadingBookID", s.optString("UserCurrentReadingBookID")));
		}
		return out;
	}

	public Object GetClassUserDetails(Call c) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray students = c.store.studentsOf(c.callerClass());
		for (int i = 0; i < students.length(); i++)
			out.put(new JSONObject().put("UserID", students.getJSONObject(i).optString("UserID"))
					.put("UserDisplayName", students.getJSONObject(i).optString("UserDisplayName"))
					.put("UserRole", "S"));
		return out;
	}

	private static JSONObject level(JSONObject s) throws JSONException {
		return new JSONObject().put("UserID", s.optString("UserID"))
				.put("LexileLevel", s.optString("UserCurrentLexileLevel"))
				.put("ReadingLevel", s.optString("UserCurrentReadingLevel"))
				.put("UserLexileLevelDetails", s.optString("UserLexileLevelDetails"))
				.put("UserReadingLevelDetails", s.optString("UserReadingLevelDetails"));
	}

	public Object GetClassUserLevel(Call c) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray students = c.store.studentsOf(c.callerClass());
		for (int i = 0; i < students.length(); i++)
			out.put(level(students.getJSONObject(i)));
		return out;
	}

	public Object SetUserLevel(Call c) throws Exception {
		JSONObject s = student(c, c.callerClass(), c.str("StudentID"));
		s.put("UserCurrentLexileLevel", c.opt("LexileLevel"));
		s.put("UserCurrentReadingLevel", c.opt("ReadingLevel"));
		s.put("UserLexileLevelDetails", c.opt("UserLexileLevelDetails"));
		s.put("UserReadingLevelDetails", c.opt("UserReadingLevelDetails"));
		return null;
	}

	/** CallerUserID names the student here. */
	public Object GetUserLevel(Call c) throws Exception {
		return level(student(c, c.callerClass(), c.str("CallerUserID")));
	}

	public Object GetUserSettings(Call c) throws Exception {
		return new JSONObject().put("PersonalSettings", c.user().optString("PersonalSettings"));
	}

	public Object SaveUserSettings(Call c) throws Exception {
		c.user().put("PersonalSettings", c.opt("PersonalSettings"));
		return null;
	}

	// ---------------------------------------------------------------- gradebook

	/** One attempt per student and item: IAID "<student>_<class>_<item>". */
	private static JSONObject assign(Call c, JSONObject cls, String studentId, String itemId) throws Exception {
		String iaid = studentId + "_" + cls.optString("ClassID") + "_" + itemId;
		JSONArray a = rows(cls, "Attempts");
		JSONObject row = findRow(a, "IAID", iaid);
		if (row != null)
			return null;
		row = new JSONObject().put("IAID", iaid).put("SID", studentId).put("IID", itemId).put("ICS", "A")
				.put("ARID", revision(cls)).put("AssignedDate", now()).put("StudentAttemptData", "")
				.put("StudentAttemptSummary", "").put("SystemScore", "").put("InstructorScore", "")
				.put("InstructorScoreRubric", "").put("FinalScore", "").put("WordCount", "").put("Comments", "")
				.put("PKTOralFluencyResults", "");
		a.put(row);
		return row;
	}

	private static JSONObject summary(JSONObject row) throws JSONException {
		return new JSONObject().put("IAID", row.optString("IAID")).put("SID", row.optString("SID"))
				.put("IID", row.optString("IID")).put("ICS", row.optString("ICS")).put("ARID", row.optLong("ARID"))
				.put("FinalScore", row.optString("FinalScore"));
	}

	/** StudentItemsJsonArray (a JSON array as text) of {StudentID, ItemID}: new attempts. */
	public Object AssignGradeableItem(Call c) throws Exception {
		JSONObject cls = c.callerClass();
		JSONArray in = c.array("StudentItemsJsonArray");
		JSONArray out = new JSONArray();
		for (int i = 0; i < in.length(); i++) {
			JSONObject si = in.getJSONObject(i);
			student(c, cls, si.optString("StudentID"));
			if (c.store.gradeItem(si.optString("ItemID")) == null)
				throw new ApiError("U1002", "Item " + si.optString("ItemID") + " was not found.");
			JSONObject row = assign(c, cls, si.optString("StudentID"), si.optString("ItemID"));
			if (row != null)
				out.put(summary(row));
		}
		return out;
	}

	/** For ilit20 classes: assigns the grade-level assessments of the class's target grade to every student who lacks them. */
	public Object CheckAssignAutoScoreGradeableItems(Call c) throws Exception {
		JSONObject cls = c.callerClass();
		JSONArray out = new JSONArray();
		JSONArray items = c.store.gradeItems(cls.optString("ProductGradeID"));
		JSONArray ids = cls.optJSONArray("StudentIDs");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (!item.optString("itemSubType").equals("grade")
					|| !item.optString("targetGradeCode").equalsIgnoreCase(cls.optString("TargetGradeCode")))
				continue;
			for (int j = 0; ids != null && j < ids.length(); j++) {
				JSONObject row = assign(c, cls, ids.getString(j), item.optString("ItemID"));
				if (row != null)
					out.put(summary(row));
			}
		}
		return out;
	}

	public Object RemoveGradeableItem(Call c) throws Exception {
		JSONObject cls = c.callerClass();
		JSONArray a = rows(cls, "Attempts");
		for (String iaid : c.str("IAIDs").split(",")) {
			attempt(cls, iaid.trim());
			for (int i = a.length() - 1; i >= 0; i--)
				if (a.getJSONObject(i).optString("IAID").equals(iaid.trim()))
					a.remove(i);
		}
		return null;
	}

	/** Every attempt (Full) or those changed after MaxAttemptRevisionID (Delta), as summaries. */
	public Object GetGradebookForInstructor(Call c) throws Exception {
		JSONObject cls = c.callerClass();
		long since = c.opt("DataRangeType").equalsIgnoreCase("Delta") ? toInt(c.opt("MaxAttemptRevisionID")) : -1;
		JSONArray out = new JSONArray();
		JSONArray a = rows(cls, "Attempts");
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).optLong("ARID") > since)
				out.put(summary(a.getJSONObject(i)));
		return new JSONObject().put("MaxRevisionNumber", "" + kind(cls, "Gradebook").optLong("LastRevision", 0))
				.put("GradeBookData", out);
	}

	/** Whole attempts: those named in Item_Attempt_IDs (Delta), or all (Full). */
	public Object GetGradebookAttemptData(Call c) throws Exception {
		JSONObject cls = c.callerClass();
		JSONArray out = new JSONArray();
		if (c.opt("DataRangeType").equalsIgnoreCase("Delta")) {
			for (String iaid : c.opt("Item_Attempt_IDs").split(","))
				if (!iaid.trim().isEmpty())
					out.put(attempt(cls, iaid.trim()));
		} else {
			out = rows(cls, "Attempts");
		}
		return out;
	}

	public Object GetAttemptDataForGradeableItem(Call c) throws Exception {
		return attempt(c.callerClass(), c.str("IAID"));
	}

	/** The caller's own attempt at an item. */
	public Object SaveAttemptDataForGradeableItem(Call c) throws Exception {
		JSONObject cls = c.callerClass();
		String itemId = c.str("ItemID");
		String iaid = c.userId() + "_" + cls.optString("ClassID") + "_" + itemId;
		JSONObject row = findRow(rows(cls, "Attempts"), "IAID", iaid);
		if (row == null) {
			row = new JSONObject().put("IAID", iaid).put("SID", c.userId()).put("IID", itemId).put("AssignedDate", now());
			rows(cls, "Attempts").put(row);
		}
		for (String k : new String[] { "StudentAttemptData", "StudentAttemptSummary", "SystemScore", "FinalScore" })
			row.put(k, c.opt(k));
		row.put("ICS", c.opt("ItemCompleted").equalsIgnoreCase("Y") || c.opt("ItemCompleted").equalsIgnoreCase("true") ? "C" : "A");
		row.put("ARID", revision(cls));
		return summary(row);
	}

	public Object ReAssignGradeableItem(Call c) throws Exception {
		JSONObject cls = c.callerClass();
		JSONObject row = attempt(cls, c.str("IAID"));
		row.put("ICS", "A").put("Comments", c.opt("Comment")).put("PKTOralFluencyResults", c.opt("pktoralfluencyresults"))
				.put("StudentAttemptData", "").put("FinalScore", "").put("ARID", revision(cls));
		return summary(row);
	}

	public Object SetScoreForGradeableItem(Call c) throws Exception {
		JSONObject cls = c.callerClass();
		JSONObject row = attempt(cls, c.str("IAID"));
		for (String k : new String[] { "InstructorScore", "InstructorScoreRubric", "WordCount", "FinalScore", "Comments",
				"PKTOralFluencyResults" })
			row.put(k, c.opt(k));
		row.put("ICS", "S").put("ARID", revision(cls));
		return summary(row);
	}

	/** The gradable items of a unit of the class's grade. */
	public Object GetGradeableItemsForInstructor(Call c) throws Exception {
		JSONObject cls = c.callerClass();
		JSONArray out = new JSONArray();
		JSONArray items = c.store.gradeItems(cls.optString("ProductGradeID"));
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.optString("itemGradable").equals("true") && item.optString("unitNumber").equals(c.opt("UnitNumber")))
				out.put(new JSONObject().put("ItemID", item.optString("ItemID"))
						.put("ItemDisplayName", item.optString("itemDisplayName"))
						.put("ItemType", item.optString("itemType")).put("MaxScore", item.optString("maxScore")));
		}
		return out;
	}

	// ---------------------------------------------------------------- skills and reports

	public Object GetItemSkillMapping(Call c) throws Exception {
		c.callerClass();
		JSONArray out = new JSONArray();
		JSONArray items = c.store.gradeItems(c.str("ProductGradeID"));
		for (int i = 0; i < items.length(); i++) {
			JSONArray skills = items.getJSONObject(i).optJSONArray("skills");
			for (int j = 0; skills != null && j < skills.length(); j++)
				out.put(new JSONObject().put("ItemID", items.getJSONObject(i).optString("ItemID"))
						.put("SkillID", skills.getString(j)));
		}
		return out;
	}

	public Object GetSkillTaxonomyInformation(Call c) throws Exception {
		c.callerClass();
		return c.store.list("skills");
	}

	/** Per student, scored assessment and skill: the final score (AssessmentID is the server item id). */
	public Object GetskillbasedreportdatabyWeekRange(Call c) throws Exception {
		JSONObject cls = c.callerClass();
		JSONArray out = new JSONArray();
		JSONArray a = rows(cls, "Attempts");
		for (int i = 0; i < a.length(); i++) {
			JSONObject row = a.getJSONObject(i);
			JSONObject item = c.store.gradeItem(row.optString("IID"));
			if (item == null || !item.optString("itemType").equals("assessment") || !row.optString("ICS").equals("S"))
				continue;
			JSONArray skills = item.optJSONArray("skills");
			for (int j = 0; skills != null && j < skills.length(); j++)
				out.put(new JSONObject().put("StudentID", row.optString("SID")).put("AssessmentID", item.optString("ItemID"))
						.put("WeekNumber", item.optInt("weekNumber")).put("SkillID", skills.getString(j))
						.put("Score", row.optString("FinalScore")).put("MaxScore", item.optString("maxScore")));
		}
		return out;
	}

	// ---------------------------------------------------------------- notes

	/** NoteID "" makes a note; otherwise the caller's note is updated. */
	public Object SaveNote(Call c) throws Exception {
		JSONObject cls = c.callerClass();
		JSONArray notes = rows(cls, "Notes");
		JSONObject note = c.opt("NoteID").isEmpty() ? null : findRow(notes, "NoteID", c.opt("NoteID"), "UserID", c.userId());
		if (note == null) {
			if (!c.opt("NoteID").isEmpty())
				throw new ApiError("U1002", "Note " + c.opt("NoteID") + " was not found.");
			note = new JSONObject().put("NoteID", c.store.newId("N")).put("UserID", c.userId());
			notes.put(note);
		}
		for (String k : new String[] { "NoteType", "NoteTitle", "NoteText", "NoteRefID", "RefUnitNumber", "RefOtherData",
				"ShortNoteText" })
			note.put(k, c.opt(k));
		note.put("LastModified", now());
		return new JSONObject().put("NoteID", note.optString("NoteID"));
	}

	/** The caller's notes of NoteType (and NoteRefID when given), without their full text. */
	public Object GetNoteList(Call c) throws Exception {
		JSONArray notes = rows(c.callerClass(), "Notes");
		JSONArray out = new JSONArray();
		for (int i = 0; i < notes.length(); i++) {
			JSONObject n = notes.getJSONObject(i);
			if (n.optString("UserID").equals(c.userId()) && (c.opt("NoteType").isEmpty() || n.optString("NoteType").equals(c.opt("NoteType")))
					&& (c.opt("NoteRefID").isEmpty() || n.optString("NoteRefID").equals(c.opt("NoteRefID")))) {
				JSONObject o = copy(n);
				o.remove("NoteText");
				o.remove("UserID");
				out.put(o);
			}
		}
		return out;
	}

	public Object GetNoteInfo(Call c) throws Exception {
		JSONObject n = findRow(rows(c.callerClass(), "Notes"), "NoteID", c.str("NoteID"), "UserID", c.userId());
		if (n == null)
			throw new ApiError("U1002", "Note " + c.opt("NoteID") + " was not found.");
		JSONObject o = copy(n);
		o.remove("UserID");
		return o;
	}

	// ---------------------------------------------------------------- library

	private static final String[] PROGRESS = { "ProgressDataSummary", "ProgressDataDetails", "TotalNumberOfWordsRead",
			"TotalNumberOfSecondsSpent", "BookLexileLevel" };

	private static JSONObject progressJson(JSONObject p) throws JSONException {
		JSONObject o = copy(p);
		o.put("TotalNumberOfWordsRead", p.optInt("TotalNumberOfWordsRead"));
		o.put("TotalNumberOfSecondsSpent", p.optInt("TotalNumberOfSecondsSpent"));
		return o;
	}

	public Object SaveLibraryProgress(Call c) throws Exception {
		JSONObject cls = c.callerClass();
		String sid = c.str("StudentID");
		reader(c, cls, sid);
		JSONArray all = rows(cls, "LibraryProgress");
		JSONObject p = findRow(all, "StudentID", sid, "ItemID", c.str("ItemID"));
		if (p == null)
			all.put(p = new JSONObject().put("StudentID", sid).put("ItemID", c.str("ItemID")));
		for (String k : PROGRESS)
			p.put(k, c.opt(k));
		p.put("LastModified", now());
		return null;
	}

	public Object GetLibraryProgress(Call c) throws Exception {
		JSONArray all = rows(c.callerClass(), "LibraryProgress");
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			if (p.optString("StudentID").equals(c.opt("StudentID")) && (c.opt("ItemID").isEmpty() || p.optString("ItemID").equals(c.opt("ItemID"))))
				out.put(progressJson(p));
		}
		return out;
	}

	public Object GetLibraryProgressForClass(Call c) throws Exception {
		JSONArray all = rows(c.callerClass(), "LibraryProgress");
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++)
			if (c.opt("ItemID").isEmpty() || all.getJSONObject(i).optString("ItemID").equals(c.opt("ItemID")))
				out.put(progressJson(all.getJSONObject(i)));
		return out;
	}

	public Object GetLibraryProgressDetailForClass(Call c) throws Exception {
		JSONArray all = rows(c.callerClass(), "LibraryProgress");
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			out.put(new JSONObject().put("StudentID", p.optString("StudentID")).put("ItemID", p.optString("ItemID"))
					.put("TotalNumberOfWordsRead", p.optInt("TotalNumberOfWordsRead"))
					.put("TotalNumberOfSecondsSpent", p.optInt("TotalNumberOfSecondsSpent"))
					.put("LastModified", p.optString("LastModified")));
		}
		return out;
	}

	private static JSONObject totals(JSONArray all, String sid) throws JSONException {
		int words = 0, seconds = 0;
		JSONArray books = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			if (p.optString("StudentID").equals(sid)) {
				words += p.optInt("TotalNumberOfWordsRead");
				seconds += p.optInt("TotalNumberOfSecondsSpent");
				books.put(p.optString("ItemID"));
			}
		}
		return new JSONObject().put("StudentID", sid).put("TotalNumberOfWordsRead", words)
				.put("TotalNumberOfSecondsSpent", seconds).put("BookItemIDs", books);
	}

	/** CallerUserID names the student here. */
	public Object GetLibraryProgressSummary(Call c) throws Exception {
		JSONObject cls = c.callerClass();
		reader(c, cls, c.str("CallerUserID"));
		return totals(rows(cls, "LibraryProgress"), c.str("CallerUserID"));
	}

	public Object GetLibraryProgressSummaryForClass(Call c) throws Exception {
		JSONObject cls = c.callerClass();
		JSONArray out = new JSONArray();
		JSONArray ids = cls.optJSONArray("StudentIDs");
		for (int i = 0; ids != null && i < ids.length(); i++)
			out.put(totals(rows(cls, "LibraryProgress"), ids.getString(i)));
		return out;
	}

	public Object SetCurrentBookForStudent(Call c) throws Exception {
		reader(c, c.callerClass(), c.str("StudentID")).put("UserCurrentReadingBookID", c.str("ItemID"));
		return null;
	}

	public Object GetCurrentBookForStudent(Call c) throws Exception {
		JSONObject cls = c.callerClass();
		JSONObject s = reader(c, cls, c.str("StudentID"));
		return new JSONObject().put("Ratabook_ItemID", kind(cls, "Library").optString("Ratabook_ItemID"))
				.put("mycurrent_book_item_Id", s.optString("UserCurrentReadingBookID"));
	}

	/** The reviews of the class's students. */
	public Object GetUserFeedbackforAllBooks(Call c) throws Exception {
		JSONObject cls = c.callerClass();
		JSONArray out = new JSONArray();
		JSONArray reviews = c.store.list("bookReviews");
		JSONArray ids = cls.optJSONArray("StudentIDs");
		for (int i = 0; i < reviews.length(); i++)
			for (int j = 0; ids != null && j < ids.length(); j++)
				if (reviews.getJSONObject(i).optString("StudentID").equals(ids.getString(j)))
					out.put(reviews.getJSONObject(i));
		return out;
	}

	public Object GetBookReviewFeedback(Call c) throws Exception {
		reader(c, c.callerClass(), c.str("StudentID"));
		JSONArray out = new JSONArray();
		JSONArray reviews = c.store.list("bookReviews");
		for (String id : c.opt("ItemIDs").split(","))
			for (int i = 0; i < reviews.length(); i++)
				if (reviews.getJSONObject(i).optString("StudentID").equals(c.opt("StudentID"))
						&& reviews.getJSONObject(i).optString("ItemID").equals(id.trim()))
					out.put(reviews.getJSONObject(i));
		return out;
	}

	/** The class grade's books within 100 of the student's lexile level. */
	public Object GetRecommendedBooks(Call c) throws Exception {
		JSONObject cls = c.callerClass();
		int lexile = toInt(reader(c, cls, c.str("StudentID")).optString("UserCurrentLexileLevel"));
		JSONArray out = new JSONArray();
		JSONArray items = c.store.gradeItems(cls.optString("ProductGradeID"));
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.optString("itemType").equals("ebook") && Math.abs(toInt(item.optString("level")) - lexile) <= 100)
				out.put(new JSONObject().put("ItemID", item.optString("ItemID"))
						.put("ItemDisplayName", item.optString("itemDisplayName")).put("Level", item.optString("level")));
		}
		return out;
	}

	public Object GetInterestInventory(Call c) throws Exception {
		JSONObject s = reader(c, c.callerClass(), c.str("StudentID"));
		return new JSONObject().put("StudentID", s.optString("UserID")).put("InterestInventory", s.optString("InterestInventory"));
	}

	// ---------------------------------------------------------------- conferences

	public Object SaveConferenceStudentData(Call c) throws Exception {
		JSONObject cls = c.callerClass();
		student(c, cls, c.str("StudentID"));
		JSONArray all = rows(cls, "Conferences");
		JSONObject r = findRow(all, "StudentID", c.opt("StudentID"), "ItemID", c.str("ItemID"), "ConfType", c.opt("ConfType"));
		if (r == null)
			all.put(r = new JSONObject().put("StudentID", c.opt("StudentID")).put("ItemID", c.opt("ItemID")).put("ConfType", c.opt("ConfType")));
		r.put("FinalScore", c.opt("FinalScore")).put("ConferenceData", c.opt("ConferenceData"))
				.put("ConferenceTitle", c.opt("ConferenceTitle")).put("LastModified", now());
		return null;
	}

	/** The student's conference on the item, or null. */
	public Object GetConferenceStudentData(Call c) throws Exception {
		return findRow(rows(c.callerClass(), "Conferences"), "StudentID", c.opt("StudentID"), "ItemID", c.opt("ItemID"),
				"ConfType", c.opt("ConfType"));
	}

	public Object GetListOfConferenceStudentData(Call c) throws Exception {
		JSONArray all = rows(c.callerClass(), "Conferences");
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).optString("StudentID").equals(c.opt("StudentID"))
					&& (c.opt("ConfType").isEmpty() || all.getJSONObject(i).optString("ConfType").equals(c.opt("ConfType"))))
				out.put(all.getJSONObject(i));
		return out;
	}

	// ---------------------------------------------------------------- projection, broadcast, survey, scribble

	private static final String[] MEDIA = { "ActionType", "ProjectItemType", "MediaType", "MediaID", "MediaFullURL",
			"MediaActionType", "QuestionInformation", "StudentIDs", "ScreenMetadata" };

	private static Object media(Call c, String kind) throws Exception {
		JSONObject cls = c.callerClass();
		JSONObject m = new JSONObject();
		for (String k : MEDIA)
			if (c.body.has(k))
				m.put(k, c.opt(k));
		m.put("Time", now());
		kind(cls, "Live").put(kind, m);
		return null;
	}

	/** The item projected to the class (ActionType Stop ends it). */
	public Object SetProjection(Call c) throws Exception {
		return media(c, "Projection");
	}

	public Object SetBroadcast(Call c) throws Exception {
		return media(c, "Broadcast");
	}

	/** The instructor opens ("Start") or closes the survey; a student of the class (UserType "S")
	 * answers the open question with UserResponseItemNo, replacing an earlier answer. */
	public Object SetSurvey(Call c) throws Exception {
		if (c.opt("UserType").equalsIgnoreCase("S")) {
			JSONObject cls = c.store.find("classes", "ClassID", c.str("CallerClassID"));
			JSONObject survey = cls == null ? null : kind(cls, "Live").optJSONObject("Survey");
			if (survey == null || !survey.optBoolean("Active") || !survey.optString("QuestionID").equals(c.str("QuestionID")))
				throw new ApiError("U1002", "Question " + c.opt("QuestionID") + " is not open.");
			student(c, cls, c.userId());
			JSONArray responses = survey.getJSONArray("Responses");
			for (int i = responses.length() - 1; i >= 0; i--)
				if (responses.getJSONObject(i).optString("StudentID").equals(c.userId()))
					responses.remove(i);
			responses.put(new JSONObject().put("StudentID", c.userId()).put("UserResponseItemNo", c.str("UserResponseItemNo")));
			return null;
		}
		JSONObject cls = c.callerClass();
		JSONObject live = kind(cls, "Live");
		if (c.opt("ActionType").equalsIgnoreCase("Start"))
			live.put("Survey", new JSONObject().put("QuestionID", c.opt("QuestionID")).put("QuestionInfo", c.opt("QuestionInfo"))
					.put("SurveyType", c.opt("SurveyType")).put("Active", true).put("Responses", new JSONArray()));
		else if (live.optJSONObject("Survey") != null)
			live.getJSONObject("Survey").put("Active", false);
		return null;
	}

	/** The students' answers to the survey question (QuestonID, as the app spells it). */
	public Object GetSurveyResult(Call c) throws Exception {
		JSONObject survey = kind(c.callerClass(), "Live").optJSONObject("Survey");
		JSONArray responses = survey != null && survey.optString("QuestionID").equals(c.opt("QuestonID"))
				? survey.getJSONArray("Responses") : new JSONArray();
		return new JSONObject().put("QuestionID", c.opt("QuestonID")).put("Active", survey != null && survey.optBoolean("Active"))
				.put("Responses", responses);
	}

	/** Per media id, the live strokes by ScribbleID: "D" brings a stroke's data, "S" only its display
	 * status (1 shown, 2 undone); ResetAll "Y" clears first. */
	public Object SetScribbleData(Call c) throws Exception {
		JSONObject scribbles = kind(c.callerClass(), "Scribbles");
		String media = c.str("Ref_MediaID");
		JSONObject strokes = scribbles.optJSONObject(media);
		if (strokes == null || c.opt("ResetAll").equalsIgnoreCase("Y"))
			scribbles.put(media, strokes = new JSONObject());
		JSONArray records = c.body.optJSONArray("ScribbleDataRecords");
		for (int i = 0; records != null && i < records.length(); i++) {
			JSONObject r = records.getJSONObject(i);
			JSONObject stroke = strokes.optJSONObject(r.optString("ScribbleID"));
			if (r.optString("ScribbleChangeType").equalsIgnoreCase("S") && stroke != null)
				stroke.put("ScribbleDisplayStatus", r.opt("ScribbleDisplayStatus"));
			else
				strokes.put(r.optString("ScribbleID"), r);
		}
		return new JSONObject().put("Ref_MediaID", media).put("ScribbleCount", strokes.length());
	}

	/** Buzz: a comment for the class or stars and a comment for one student; ResetCmtForClass "Y" clears all. */
	public Object SetBuzzComment(Call c) throws Exception {
		JSONObject cls = c.callerClass();
		JSONObject buzz = kind(cls, "Buzz");
		if (c.opt("ResetCmtForClass").equalsIgnoreCase("Y")) {
			cls.getJSONObject("Data").put("Buzz", buzz = new JSONObject());
		} else if (c.opt("IsCommentForClass").equalsIgnoreCase("Y")) {
			buzz.put("ClassComment", c.opt("CMTForBuzz"));
		} else {
			student(c, cls, c.str("StudentID"));
			JSONObject s = new JSONObject().put("StarCount", toInt(c.opt("StarCount"))).put("Comment", c.opt("CMTForBuzz"));
			if (buzz.optJSONObject("Students") == null)
				buzz.put("Students", new JSONObject());
			buzz.getJSONObject("Students").put(c.opt("StudentID"), s);
		}
		return buzz;
	}

	// ---------------------------------------------------------------- polls

	/** PollID "" makes a poll; DeletePoll "Y" deletes it. */
	public Object UpdatePoll(Call c) throws Exception {
		JSONArray polls = rows(c.callerClass(), "Polls");
		String id = c.opt("PollID");
		JSONObject poll = id.isEmpty() ? null : findRow(polls, "PollID", id);
		if (!id.isEmpty() && poll == null)
			throw new ApiError("U1002", "Poll " + id + " was not found.");
		if (c.opt("DeletePoll").equalsIgnoreCase("Y")) {
			for (int i = polls.length() - 1; i >= 0; i--)
				if (polls.getJSONObject(i).optString("PollID").equals(id))
					polls.remove(i);
			return new JSONObject().put("PollID", id);
		}
		if (poll == null)
			polls.put(poll = new JSONObject().put("PollID", c.store.newId("P")));
		poll.put("PollTitle", c.opt("PollTitle")).put("PollQuestion", c.opt("PollQuestion"))
				.put("PollChoices", c.opt("PollChoices")).put("LastModified", now());
		return new JSONObject().put("PollID", poll.optString("PollID"));
	}

	public Object GetPollList(Call c) throws Exception {
		JSONArray polls = rows(c.callerClass(), "Polls");
		JSONArray out = new JSONArray();
		for (int i = 0; i < polls.length(); i++)
			out.put(new JSONObject().put("PollID", polls.getJSONObject(i).optString("PollID"))
					.put("PollTitle", polls.getJSONObject(i).optString("PollTitle")));
		return out;
	}

	public Object GetPollInfo(Call c) throws Exception {
		JSONObject poll = findRow(rows(c.callerClass(), "Polls"), "PollID", c.str("PollID"));
		if (poll == null)
			throw new ApiError("U1002", "Poll " + c.opt("PollID") + " was not found.");
		return poll;
	}

	// ---------------------------------------------------------------- messages and logging

	public Object GetMessageList(Call c) throws Exception {
		c.callerClass();
		JSONArray out = new JSONArray();
		JSONArray all = c.store.list("messages");
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = all.getJSONObject(i);
			if ((m.optString("ProductCode").isEmpty() || m.optString("ProductCode").equalsIgnoreCase(c.opt("ProductCode")))
					&& (m.optString("AppType").isEmpty() || m.optString("AppType").equalsIgnoreCase(c.opt("AppType"))))
				out.put(m);
		}
		return out;
	}

	/** LogDetails (a JSON array as text) is appended to the store's event log. */
	public Object SetBulkLog(Call c) throws Exception {
		JSONArray logs = c.array("LogDetails");
		JSONArray all = c.store.list("eventLogs");
		for (int i = 0; i < logs.length(); i++)
			all.put(logs.get(i));
		return new JSONObject().put("LogCount", logs.length());
	}

	// ---------------------------------------------------------------- writing and oral fluency scores

	/** Counts of a text: words, sentences, paragraphs. */
	private static JSONObject measure(String text) throws JSONException {
		String t = text.trim();
		int words = t.isEmpty() ? 0 : t.split("\\s+").length;
		int sentences = t.isEmpty() ? 0 : t.split("[.!?]+\\s*").length;
		int paragraphs = t.isEmpty() ? 0 : t.split("\\n\\s*\\n").length;
		return new JSONObject().put("WordCount", words).put("SentenceCount", sentences).put("ParagraphCount", paragraphs);
	}

	/** A 0 to 4 score from length (one point per 25 words), with a matching feedback line. */
	private static JSONObject score(Call c, String textKey, String idKey) throws Exception {
		c.user();
		JSONObject m = measure(c.opt(textKey));
		int s = Math.min(4, m.getInt("WordCount") / 25);
		m.put(idKey, c.opt(idKey)).put("Score", s).put("MaxScore", 4)
				.put("Feedback", s >= 3 ? "Well developed." : s >= 1 ? "Add more detail and examples." : "Write more to be scored.");
		return m;
	}

	public Object paragraphFeedbackRequest(Call c) throws Exception {
		return score(c, "paragraph", "promptId").put("paragraphType", c.opt("paragraphType"));
	}

	public Object essayScoreRequest(Call c) throws Exception {
		return score(c, "essay", "promptId");
	}

	public Object essayFeedbackRequest(Call c) throws Exception {
		return score(c, "essay", "instructionalLevel");
	}

	public Object scoreSummaryRequest(Call c) throws Exception {
		return score(c, "summary", "readingId");
	}

	public Object summaryFeedbackRequest(Call c) throws Exception {
		return score(c, "summary", "readingId");
	}

	public Object OralfluencyReservation(Call c) throws Exception {
		JSONObject cls = c.callerClass();
		String id = c.store.newId("OF");
		rows(cls, "OralFluency").put(new JSONObject().put("TestInstanceId", id).put("Status", "Reserved"));
		return new JSONObject().put("TestInstanceId", id);
	}

	public Object OralfluencySubmitScoreRequest(Call c) throws Exception {
		JSONObject t = findRow(rows(c.callerClass(), "OralFluency"), "TestInstanceId", c.str("TestInstanceId"));
		if (t == null)
			throw new ApiError("U1002", "Test " + c.opt("TestInstanceId") + " was not found.");
		t.put("Status", "Submitted").put("ItemId", c.opt("ItemId")).put("ItemType", c.opt("ItemType"))
				.put("ContentName", c.opt("ContentName")).put("ContentURL", c.opt("ContentURL"));
		return t;
	}

	/** The test's state; no recording is scored here, so a submitted test has no scores. */
	public Object OralfluencyGetScoreData(Call c) throws Exception {
		JSONObject t = findRow(rows(c.callerClass(), "OralFluency"), "TestInstanceId", c.str("TestInstanceId"));
		if (t == null)
			throw new ApiError("U1002", "Test " + c.opt("TestInstanceId") + " was not found.");
		return t;
	}
}
