/*
 * Stand-in for the web API server's database: the records of stubs/server/data/store.json held in
 * memory (each server start reads the file afresh and never writes it back), plus the issued
 * service tokens and sign-on tickets. Also the lookups and the JSON shapes shared by the
 * endpoints.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

	/** A token unused this long is forgotten, and the next call with it answers U1065. */
	static final long TOKEN_IDLE_MS = 60L * 60 * 1000;

	/** A service token; userId is set by a login and cleared by Logout. */
	public static final class Token {
		public final String id;
		public String userId;
		long lastUsed = System.currentTimeMillis();

		Token(String id) {
			this.id = id;
		}
	}

	/** "http://127.0.0.1:<port>/" */
	public final String host;
	public final JSONObject data;
	final Map<String, Token> tokens = new HashMap<>();
	private final Map<String, String[]> tickets = new HashMap<>();
	private int ticketCount;
	private int idCount;
	private final SecureRandom random = new SecureRandom();

	Store(File file, String host) throws IOException {
		this.host = host;
		try {
			data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(file + ": " + e.getMessage(), e);
		}
	}

	public String contentBaseUrl() {
		return host + "content/";
	}

	// ---------------------------------------------------------------- tokens and tickets

	Token issueToken() {
		StringBuilder b = new StringBuilder("TK");
		for (int i = 0; i < 16; i++)
			b.append(String.format("%02x", random.nextInt(256)));
		Token t = new Token(b.toString());
		tokens.put(t.id, t);
		return t;
	}

	Token token(String id) {
		Token t = tokens.get(id);
		long now = System.currentTimeMillis();
		if (t != null && now - t.lastUsed > TOKEN_IDLE_MS) {
			tokens.remove(id);
			t = null;
		}
		if (t != null)
			t.lastUsed = now;
		return t;
	}

	String issueTicket(String userId, String service) {
		String ticket = "ST-" + (++ticketCount);
		tickets.put(ticket, new String[] { userId, service });
		return ticket;
	}

	/** The user a ticket was issued to for that service; a ticket is good once. */
	String redeemTicket(String ticket, String service) {
		String[] t = tickets.remove(ticket);
		return t != null && t[1].equals(service) ? t[0] : null;
	}

	/** A new record id: prefix plus a running number. */
	public String newId(String prefix) {
		return prefix + (++idCount);
	}

	// ---------------------------------------------------------------- records

	public JSONArray list(String name) {
		JSONArray a = data.optJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			try {
				data.put(name, a);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return a;
	}

	public JSONObject find(String list, String key, String value) {
		JSONArray a = list(list);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && o.optString(key).equalsIgnoreCase(value))
				return o;
		}
		return null;
	}

	/** The name the app sends for a user: user name, then "@" and the district's suffix if any. */
	String loginName(JSONObject user) {
		JSONObject d = find("districts", "DistrictID", user.optString("DistrictID"));
		String suffix = d == null ? "" : d.optString("DistrictSuffix");
		return suffix.isEmpty() ? user.optString("UserName") : user.optString("UserName") + "@" + suffix;
	}

	/** The user with this login name (or, for the sign-on page, plain user name) and password. */
	JSONObject signOn(String name, String password) {
		JSONArray users = list("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.optJSONObject(i);
			if ((loginName(u).equalsIgnoreCase(name) || u.optString("UserName").equalsIgnoreCase(name))
					&& u.optString("Password").equals(password))
				return u;
		}
		return null;
	}

	JSONObject login(String name, String password) {
		JSONArray users = list("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.optJSONObject(i);
			if (loginName(u).equalsIgnoreCase(name) && u.optString("Password").equals(password))
				return u;
		}
		return null;
	}

	boolean isInstructor(JSONObject user) {
		return user.optString("UserRole").equalsIgnoreCase("I") || user.optString("UserRole").equalsIgnoreCase("Instructor");
	}

	public JSONObject productGrade(String id) {
		return find("productGrades", "ProductGradeID", id);
	}

	public JSONObject productOf(JSONObject productGrade) {
		return find("products", "ProductID", productGrade.optString("ProductID"));
	}

	public JSONObject gradeOf(JSONObject productGrade) {
		return find("grades", "GradeID", productGrade.optString("GradeID"));
	}

	/** The grade items of a product grade, each with its CMS id (itemID) and server id (ItemID). */
	public JSONArray gradeItems(String productGradeId) {
		JSONObject all = data.optJSONObject("gradeItems");
		JSONArray a = all == null ? null : all.optJSONArray(productGradeId);
		return a == null ? new JSONArray() : a;
	}

	/** A grade item of any grade by its CMS id or its server id. */
	public JSONObject gradeItem(String id) {
		JSONObject all = data.optJSONObject("gradeItems");
		if (all == null)
			return null;
		for (Iterator<?> it = all.keys(); it.hasNext();) {
			JSONArray a = all.optJSONArray((String) it.next());
			for (int i = 0; a != null && i < a.length(); i++) {
				JSONObject o = a.optJSONObject(i);
				if (o.optString("itemID").equals(id) || o.optString("ItemID").equals(id))
					return o;
			}
		}
		return null;
	}

	public JSONArray classesOf(String userId) {
		JSONArray out = new JSONArray();
		JSONArray a = list("classes");
		for (int i = 0; i < a.length(); i++) {
			JSONObject c = a.optJSONObject(i);
			if (c.optString("InstructorUserID").equals(userId))
				out.put(classJson(c));
		}
		return out;
	}

	public JSONArray studentsOf(JSONObject cls) {
		JSONArray out = new JSONArray();
		JSONArray ids = cls.optJSONArray("StudentIDs");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject s = find("students", "UserID", ids.optString(i));
			if (s != null)
				out.put(s);
		}
		return out;
	}

	// ---------------------------------------------------------------- reply shapes

	private static final String[] CLASS_KEYS = { "ClassID", "ClassName", "ProductGradeID", "LocalServerAddress",
			"DeploymentOptionNumber", "CacheDurationInDays", "ClassRevisionNumber", "TargetGradeCode", "ClassStartDate",
			"ClassDisplayCode", "SectionName", "ClassStateStandardCode", "DisplayOrder", "HideClassForDisplay",
			"UserRoleInClass" };

	/** A class as ValidateLoginForInstructor's ClassInfo and GetClassList list it. */
	public JSONObject classJson(JSONObject c) {
		JSONObject o = new JSONObject();
		try {
			for (String k : CLASS_KEYS)
				o.put(k, c.optString(k, ""));
			JSONObject pg = productGrade(c.optString("ProductGradeID"));
			JSONObject p = pg == null ? null : productOf(pg);
			o.put("ProductCode", p == null ? "" : p.optString("ProductCode"));
			o.put("ProductDisplayCode", p == null ? "" : p.optString("ProductDisplayCode"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	private static final String[] PROFILE_KEYS = { "UserID", "UserRole", "UserFullName", "DistrictID", "RumbaUserID",
			"PSDistrictID" };

	/** ValidateLoginForInstructor's Content: the user's fields, the profile defaults (which the
	 * user's record may override), the app zip and the user's classes. */
	public JSONObject profile(JSONObject user) {
		JSONObject o = new JSONObject();
		try {
			for (String k : PROFILE_KEYS)
				o.put(k, user.optString(k, ""));
			JSONObject defaults = data.optJSONObject("profileDefaults");
			for (Iterator<?> it = defaults.keys(); it.hasNext();) {
				String k = (String) it.next();
				o.put(k, user.has(k) ? user.get(k) : defaults.get(k));
			}
			o.put("AppZipUrl", contentBaseUrl() + "app.zip");
			o.put("ClassInfo", isInstructor(user) ? classesOf(user.optString("UserID")) : new JSONArray());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	private static final String[] PRODUCT_GRADE_KEYS = { "ProductGradeID", "GradeID", "GradeName", "GradeCode",
			"GradeDescription", "ProductID", "ProductCode", "ProductName", "GradeItemInfoPath", "DisplayName",
			"RevisionNumber", "TotalUnits", "TotalWeeksWithInGrade", "TotalLessonsWithInGrade", "StateStandards" };

	/** A product grade as GetProductGradeList lists it, joined with its grade and product. */
	public JSONObject productGradeJson(JSONObject pg) {
		JSONObject o = new JSONObject();
		try {
			JSONObject g = gradeOf(pg);
			JSONObject p = productOf(pg);
			for (String k : PRODUCT_GRADE_KEYS) {
				String v = pg.optString(k, null);
				if (v == null && g != null)
					v = g.optString(k, null);
				if (v == null && p != null)
					v = p.optString(k, null);
				o.put(k, v == null ? "" : v);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	/** Where a grade's content lives under content/: "<product code>/curriculum/<grade code>". */
	public String curriculumPath(JSONObject pg) {
		return productOf(pg).optString("ProductCode").toLowerCase() + "/curriculum/" + gradeOf(pg).optString("GradeCode");
	}

	public String libraryPath(JSONObject pg) {
		return productOf(pg).optString("ProductCode").toLowerCase() + "/library";
	}

	/** GetGradeInfoInDetail's Content; the zip paths are relative to ContentBaseURL. */
	public JSONObject gradeInfo(JSONObject pg) {
		JSONObject o = new JSONObject();
		try {
			String gc = gradeOf(pg).optString("GradeCode");
			String cur = curriculumPath(pg) + "/" + gc;
			String lib = libraryPath(pg) + "/" + gc;
			o.put("ProductGradeID", pg.optString("ProductGradeID"));
			o.put("GradeDisplayName", pg.optString("DisplayName"));
			o.put("GradeCode", gc);
			o.put("ContentBaseURL", contentBaseUrl());
			o.put("RevisionNumber", pg.optString("RevisionNumber"));
			o.put("GradeItemsInfoPath", pg.optString("GradeItemInfoPath"));
			o.put("JsonZipURL", cur + "_json.zip");
			o.put("ImageZipURL", cur + "_image.zip");
			o.put("AudioZipURL", cur + "_audio.zip");
			o.put("VideoZipURL", cur + "_video.zip");
			o.put("LibraryJsonZipURL", lib + "_library_json.zip");
			o.put("LibraryImageZipURL", lib + "_library_image.zip," + lib + "_thumbnails_1.zip," + lib
					+ "_thumbnails_2.zip," + lib + "_thumbnails_3.zip");
			o.put("TotalUnits", pg.optString("TotalUnits"));
			o.put("TotalWeeksWithInGrade", pg.optString("TotalWeeksWithInGrade"));
			o.put("TotalLessonsWithInGrade", pg.optString("TotalLessonsWithInGrade"));
			o.put("libraryPath", libraryPath(pg));
			o.put("assignmentPath", productOf(pg).optString("ProductCode").toLowerCase() + "/assignment");
			o.put("UnitsWeeksDetails", pg.opt("UnitsWeeksDetails") == null ? "" : pg.get("UnitsWeeksDetails"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	/**
	 * grade_items.js for the JSON zip at content/<rel>.zip, or null when rel is no grade's JSON
	 * zip: "var objGradeItemsData = " and {"item":[...]} with each item's GradeItems fields (its
	 * server id and skills left out).
	 */
	String gradeItemsJsFor(String rel) {
		JSONArray pgs = list("productGrades");
		for (int i = 0; i < pgs.length(); i++) {
			JSONObject pg = pgs.optJSONObject(i);
			if (!(curriculumPath(pg) + "/" + gradeOf(pg).optString("GradeCode") + "_json").equals(rel))
				continue;
			try {
				JSONArray items = new JSONArray();
				JSONArray src = gradeItems(pg.optString("ProductGradeID"));
				for (int j = 0; j < src.length(); j++) {
					JSONObject item = new JSONObject(src.getJSONObject(j).toString());
					item.remove("ItemID");
					item.remove("skills");
					items.put(item);
				}
				return "var objGradeItemsData = " + StubServer.json(new JSONObject().put("item", items));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return null;
	}
}
