/*
 * Stand-in for the web API server's sign-in and class endpoints: service tokens, districts,
 * instructor login (password and sign-on ticket), class lists and preferences, pending sections
 * and their form, grade details, session start/stop, the table of contents and logout.
 * Each public method answers POST /webapi/<its name>; its return value is the reply's Content.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Call;

/**
 * Answers the sign-in and class endpoints by reading and changing the JSON records held by
 * c.store, so what one call writes is what later calls read. The two login methods put a user id
 * on the call's token; Logout sets that user's classes to SessionState "Stop" and then clears it.
 * A pending section and the class saved from it share one id: the first save creates the class
 * with DisplayOrder one past the caller's highest, and GetClassInfo reads its name, period and
 * grade back. mySection and the lookups here end a call with an ApiError when a record is missing.
 */
public class LoginApi {

	public Object GetServiceTokenID(Call c) throws Exception {
		if (!c.opt("PassCode").equals(c.store.data.optString("passCode")))
			throw new ApiError("U1005", "This application is not allowed to use the service.");
		return new JSONObject().put("TokenID", c.store.issueToken().id);
	}

	public Object GetDistrictList(Call c) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray a = c.store.list("districts");
		for (int i = 0; i < a.length(); i++) {
			JSONObject d = a.getJSONObject(i);
			out.put(new JSONObject().put("DistrictID", d.optString("DistrictID"))
					.put("DistrictName", d.optString("DistrictName"))
					.put("DistrictSuffix", d.optString("DistrictSuffix")));
		}
		return out;
	}

	public Object ValidateLoginForInstructor(Call c) throws Exception {
		JSONObject user = c.store.login(c.str("UserName"), c.str("Password"));
		if (user == null)
			throw new ApiError("U1001", "The user name or password is incorrect.");
		c.token.userId = user.optString("UserID");
		return c.store.profile(user);
	}

	public Object ValidateLoginForInstructorUsingSAML(Call c) throws Exception {
		c.str("IsCallerProjectionApp"); // the caller must say whether it is the projection app
		String userId = c.store.redeemTicket(c.str("RumbaTicketID"), c.str("ServiceURL"));
		if (userId == null)
			throw new ApiError("U1002", "The sign-on ticket is not valid.");
		c.token.userId = userId;
		return c.store.profile(c.store.find("users", "UserID", userId));
	}

	public Object GetClassList(Call c) throws Exception {
		return c.store.classesOf(c.userId());
	}

	/** The caller's sections not yet removed from the list. */
	public Object GetPendingClassList(Call c) throws Exception {
		String me = c.userId();
		JSONArray out = new JSONArray();
		JSONArray a = c.store.list("pendingSections");
		for (int i = 0; i < a.length(); i++) {
			JSONObject s = a.getJSONObject(i);
			if (s.optString("InstructorUserID").equals(me) && !s.optBoolean("Removed"))
				out.put(new JSONObject().put("EdCloudSectionID", s.optString("EdCloudSectionID"))
						.put("EdCloudSectionName", s.optString("EdCloudSectionName"))
						.put("ClassStatus", s.optString("ClassStatus")));
		}
		return out;
	}

	private JSONObject mySection(Call c, String id) throws ApiError {
		JSONObject s = c.store.find("pendingSections", "EdCloudSectionID", id);
		if (s == null || !s.optString("InstructorUserID").equals(c.userId()))
			throw new ApiError("U1004", "Section " + id + " was not found.");
		return s;
	}

	/**
	 * A section as the pending-class form shows it (its ClassID is the section id). Once saved,
	 * the class made from it supplies name, period, product and grade; before that they are null.
	 */
	public Object GetClassInfo(Call c) throws Exception {
		JSONObject s = mySection(c, c.str("ClassID"));
		JSONObject cls = c.store.find("classes", "ClassID", s.optString("EdCloudSectionID"));
		JSONObject pg = cls == null ? null : c.store.productGrade(cls.optString("ProductGradeID"));
		JSONObject p = pg == null ? null : c.store.productOf(pg);
		JSONObject o = new JSONObject();
		o.put("SectionID", s.optString("EdCloudSectionID"));
		o.put("EdCloudSectionName", s.optString("EdCloudSectionName"));
		o.put("EdCloudSectionCode", s.optString("EdCloudSectionCode"));
		o.put("EdCloudCourseName", s.optString("EdCloudCourseName"));
		o.put("EdCloudSessionStartDate", s.optString("EdCloudSessionStartDate"));
		o.put("EdCloudSessionEndDate", s.optString("EdCloudSessionEndDate"));
		o.put("Status", s.optString("ClassStatus"));
		o.put("ClassStarted", cls != null && cls.optBoolean("ClassStarted"));
		o.put("ClassName", cls == null ? JSONObject.NULL : cls.optString("ClassName"));
		o.put("ClassDisplayCode", cls == null ? s.optString("ClassDisplayCode") : cls.optString("ClassDisplayCode"));
		o.put("PeriodName", cls == null ? JSONObject.NULL : cls.optString("PeriodName"));
		o.put("TargetGradeCode", cls == null ? JSONObject.NULL : cls.optString("TargetGradeCode"));
		o.put("ProductGradeID", pg == null ? JSONObject.NULL : pg.optString("ProductGradeID"));
		o.put("ProductID", p == null ? JSONObject.NULL : p.optString("ProductID"));
		o.put("ProductCode", p == null ? JSONObject.NULL : p.optString("ProductCode"));
		JSONArray products = new JSONArray();
		JSONArray ids = s.optJSONArray("ProductIDs");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject np = c.store.find("products", "ProductID", ids.getString(i));
			if (np != null)
				products.put(new JSONObject().put("ProductID", np.optString("ProductID"))
						.put("ProductName", np.optString("ProductName"))
						.put("ProductCode", np.optString("ProductCode")));
		}
		o.put("NewProducts", products);
		return o;
	}

	public Object GetProductGradeList(Call c) throws Exception {
		String productId = c.str("ProductID");
		if (c.store.find("products", "ProductID", productId) == null)
			throw new ApiError("U1002", "Product " + productId + " was not found.");
		JSONArray out = new JSONArray();
		JSONArray a = c.store.list("productGrades");
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).optString("ProductID").equals(productId))
				out.put(c.store.productGradeJson(a.getJSONObject(i)));
		return out;
	}

	public Object GetGradeList(Call c) throws Exception {
		c.user();
		JSONArray out = new JSONArray();
		JSONArray a = c.store.list("grades");
		for (int i = 0; i < a.length(); i++) {
			JSONObject g = a.getJSONObject(i);
			out.put(new JSONObject().put("GradeID", g.optString("GradeID")).put("GradeName", g.optString("GradeName"))
					.put("GradeCode", g.optString("GradeCode")));
		}
		return out;
	}

	/** Saves the form: the section becomes (or updates) the caller's class of the same id. */
	public Object UpdateClassForEasyBridgeLinkedClass(Call c) throws Exception {
		JSONObject s = mySection(c, c.str("ClassID"));
		JSONObject pg = c.store.productGrade(c.str("ProductGradeID"));
		if (pg == null)
			throw new ApiError("U1002", "Grade " + c.opt("ProductGradeID") + " was not found.");
		JSONObject cls = c.store.find("classes", "ClassID", s.optString("EdCloudSectionID"));
		if (cls == null) {
			int order = 0;
			JSONArray mine = c.store.classesOf(c.userId());
			for (int i = 0; i < mine.length(); i++)
				order = Math.max(order, mine.getJSONObject(i).optInt("DisplayOrder", 0));
			cls = new JSONObject().put("ClassID", s.optString("EdCloudSectionID")).put("InstructorUserID", c.userId())
					.put("LocalServerAddress", "").put("DeploymentOptionNumber", "A").put("CacheDurationInDays", "30")
					.put("ClassRevisionNumber", "1")
					.put("ClassStartDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
					.put("ClassDisplayCode", s.optString("ClassDisplayCode"))
					.put("SectionName", s.optString("EdCloudSectionName")).put("ClassStateStandardCode", "")
					.put("DisplayOrder", "" + (order + 1)).put("HideClassForDisplay", "N")
					.put("UserRoleInClass", "Primary").put("ClassStarted", false).put("StudentIDs", new JSONArray());
			c.store.list("classes").put(cls);
		}
		cls.put("ProductGradeID", pg.optString("ProductGradeID"));
		cls.put("ClassName", c.opt("ClassName"));
		cls.put("PeriodName", c.opt("ClassPeriod"));
		cls.put("TargetGradeCode", c.opt("TargetGradeCode"));
		return null;
	}

	/** Drops what the class's sessions stored; it counts as not started again. */
	public Object ResetClassDataSetForEasyBridgeLinkedClass(Call c) throws Exception {
		JSONObject cls = c.myClass(c.str("ClassID"));
		cls.put("ClassStarted", false);
		cls.put("ClassRevisionNumber", "" + (cls.optInt("ClassRevisionNumber", 0) + 1));
		cls.remove("Data");
		return null;
	}

	/** Removes the section from the caller's pending list. */
	public Object UpdatePendingClassNotification(Call c) throws Exception {
		mySection(c, c.str("ClassID")).put("Removed", true);
		return null;
	}

	/**
	 * ClassPreferences (a JSON array as text): per class, a non-empty HideClassFromListing,
	 * DisplayOrderNo and ClassStateStandardCode update the class; every key is kept for
	 * GetClassesPreferences. (Both the class list and the session page post here.)
	 */
	public Object SaveClassesPreferences(Call c) throws Exception {
		JSONArray prefs = c.array("ClassPreferences");
		for (int i = 0; i < prefs.length(); i++) {
			JSONObject p = prefs.getJSONObject(i);
			JSONObject cls = c.myClass(p.optString("ClassID"));
			if (!p.optString("HideClassFromListing").isEmpty())
				cls.put("HideClassForDisplay", p.optString("HideClassFromListing"));
			if (!p.optString("DisplayOrderNo").isEmpty())
				cls.put("DisplayOrder", p.optString("DisplayOrderNo"));
			if (!p.optString("ClassStateStandardCode").isEmpty())
				cls.put("ClassStateStandardCode", p.optString("ClassStateStandardCode"));
			JSONObject kept = cls.optJSONObject("Preferences");
			if (kept == null)
				cls.put("Preferences", kept = new JSONObject());
			for (Iterator<?> it = p.keys(); it.hasNext();) {
				String k = (String) it.next();
				kept.put(k, p.get(k));
			}
		}
		return null;
	}

	public Object GetClassesPreferences(Call c) throws Exception {
		JSONArray out = new JSONArray();
		for (String id : c.str("ClassID_CSV").split(",")) {
			if (id.trim().isEmpty())
				continue;
			JSONObject cls = c.myClass(id.trim());
			JSONObject o = cls.optJSONObject("Preferences") == null ? new JSONObject()
					: new JSONObject(cls.getJSONObject("Preferences").toString());
			o.remove("ClassName ");
			o.put("ClassID", cls.optString("ClassID"));
			o.put("ClassName", cls.optString("ClassName"));
			o.put("HideClassFromListing", cls.optString("HideClassForDisplay"));
			o.put("DisplayOrderNo", cls.optString("DisplayOrder"));
			o.put("ClassStateStandardCode", cls.optString("ClassStateStandardCode"));
			out.put(o);
		}
		return out;
	}

	public Object GetGradeInfoInDetail(Call c) throws Exception {
		c.user();
		JSONObject pg = c.store.productGrade(c.str("ProductGradeID"));
		if (pg == null)
			throw new ApiError("U1002", "Grade " + c.opt("ProductGradeID") + " was not found.");
		return c.store.gradeInfo(pg);
	}

	/** SessionState "Start" opens the class's session (and marks the class started), others end it. */
	public Object SetSession(Call c) throws Exception {
		JSONObject cls = c.callerClass();
		String state = c.str("SessionState");
		cls.put("SessionState", state);
		if (state.equalsIgnoreCase("Start"))
			cls.put("ClassStarted", true);
		return null;
	}

	/** The grade's items: CMS id and server id. */
	public Object GetTOCItems(Call c) throws Exception {
		c.user();
		String id = c.str("ProductGradeID");
		if (c.store.productGrade(id) == null)
			throw new ApiError("U1002", "Grade " + id + " was not found.");
		JSONArray out = new JSONArray();
		JSONArray items = c.store.gradeItems(id);
		for (int i = 0; i < items.length(); i++)
			out.put(new JSONObject().put("CMSItemID", items.getJSONObject(i).optString("itemID"))
					.put("ItemID", items.getJSONObject(i).optString("ItemID")));
		return out;
	}

	/** Ends the login: the token stays (the event log still goes out) but no longer has a user. */
	public Object Logout(Call c) throws Exception {
		c.user();
		JSONArray a = c.store.list("classes");
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).optString("InstructorUserID").equals(c.token.userId))
				a.getJSONObject(i).put("SessionState", "Stop");
		c.token.userId = null;
		return null;
	}

	/**
	 * (GET) The product grades whose content this server holds for the district: those its
	 * record lists in CachedProductGradeIDs, or all when it lists none.
	 */
	public Object ListOfAvailableCacheForProductGrades(Call c) throws Exception {
		JSONObject district = c.store.find("districts", "DistrictID", c.str("DistrictID"));
		if (district == null)
			throw new ApiError("U1002", "District " + c.opt("DistrictID") + " was not found.");
		JSONArray held = district.optJSONArray("CachedProductGradeIDs");
		JSONArray out = new JSONArray();
		JSONArray a = c.store.list("productGrades");
		for (int i = 0; i < a.length(); i++) {
			JSONObject pg = a.getJSONObject(i);
			if (c.store.productOf(pg).optString("ProductCode").equalsIgnoreCase(c.str("ProductCode"))
					&& (held == null || held.toString().contains(JSONObject.quote(pg.optString("ProductGradeID")))))
				out.put(new JSONObject().put("ProductGradeID", pg.optString("ProductGradeID"))
						.put("RevisionNumber", pg.optString("RevisionNumber")));
		}
		return new JSONObject().put("ProductGradeItems", out);
	}
}
