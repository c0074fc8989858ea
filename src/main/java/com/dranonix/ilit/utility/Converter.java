package com.dranonix.ilit.utility;

import android.text.TextUtils;

import com.dranonix.ilit.instructor.view20.ILITInstructorApplication;
import com.dranonix.ilit.sqllite.DBHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rewrites item IDs inside server JSON responses using DBHelper lookups. Most methods map server
 * IDs to CMS item IDs; ConvertForAssignGradable maps the other way.
 */
public class Converter {


	private ILITInstructorApplication myApp;

	public Converter(ILITInstructorApplication myApp){
		this.myApp = myApp;
	}


	/**
	 * Converting all ItemID to ServItemID
	 * @param jsonArray
	 * @return converted array
	 */
	public JSONArray ConvertForAssignGradable(JSONArray jsonArray) {

		// The input objects are edited in place. If any entry fails, the loop stops and only the
		// entries converted before it are returned.
		JSONArray jarr = new JSONArray();
		try {

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject job = jsonArray.getJSONObject(i);
				// getString throws when an entry has no ItemID, which ends the loop at that entry.
				job.put("ItemID", DBHelper.getInstance(myApp,myApp.getApplicationContext()).CMStoServItemID(job.getString("ItemID")));
				jarr.put(job);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jarr;

	}
	
	/**
	 * Convert GradeBookResponse JSON. Replacing IID with its CMS item ID
	 * @param obj
	 * @return ReplacedJSONString
	 */
	public String ConvertGradeBookResponse(String obj) {
		// Returns an empty string, not the input, when Status is not 200 or any step throws.
		String response = "";
		try {
			JSONObject jobs = new JSONObject(obj);
			if (jobs.getInt("Status") == 200) {
				JSONArray jarr = jobs.getJSONObject("Content").getJSONArray(
						"GradeBookData");
				// ConvertJSONArrayToCMS edits the objects in place, so the put below stores the
				// same objects again.
				jarr = ConvertJSONArrayToCMS(jarr, "IID");
				jobs.getJSONObject("Content").put("GradeBookData", jarr);
				response = jobs.toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return response;

	}
	
	/**
	 * Convert GradeBookAttemptResponse JSON. Replacing IID with its CMS item ID
	 * @param obj
	 * @return ReplacedJSONString
	 */
	public String ConvertGradebookAttemptDataResponse(String obj) {
		// Returns an empty string whenever Status is not 200 or any step throws.
		String response = "";
		try {
			JSONObject jobs = new JSONObject(obj);
			if (jobs.getInt("Status") == 200) {
				JSONArray jarr = jobs.getJSONArray("Content");
				jarr = ConvertJSONArrayToCMS(jarr, "IID");
				response = jobs.put("Content", jarr).toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return response;

	}
	
	/**
	 * Convert GetSkillBased Report Data By Week Range JSON. Replacing AssessmentID to CMSITEMID
	 * @param obj
	 * @return converted JSON string, or the input when not converted
	 */
	public String ConvertGetskillbasedreportdatabyWeekRange(String obj){
		// Starting from the input means a non-200 status or a parse error hands back the original
		// text.
		String response = obj;
		try {
			JSONObject jobs = new JSONObject(obj);
			if (jobs.getInt("Status") == 200) {
				JSONArray jarr = jobs.getJSONArray("Content");
				jarr = ConvertJSONArrayToCMS(jarr, "AssessmentID");
				jobs.put("Content", jarr);
				response = jobs.toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return response;
	}

	/**
	 * Convert  ConvertGetListOfConferenceStudentData JSON. Replacing ITEMID to CMSITEMID
	 * @param obj
	 * @return converted JSON string, or the input when not converted
	 */
	public String ConvertGetListOfConferenceStudentData(String obj){
		String response = obj;
		try {
			JSONObject jobs = new JSONObject(obj);
			if (jobs.getInt("Status") == 200) {
				JSONArray jarr = jobs.getJSONArray("Content");
				jarr = ConvertJSONArrayToCMS(jarr, "ItemID");
				jobs.put("Content", jarr);
				response = jobs.toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return response;
	}
	/**
	 * Replaces the value of the given key in each object with its CMS item ID.
	 * Objects are changed in place.
	 * @param contentArr
	 * @param string Key whose value will be replaced by its CMS item ID
	 * @return array of the converted objects
	 * @throws JSONException
	 */

	public JSONArray ConvertJSONArrayToCMS(JSONArray contentArr, String string)
			throws JSONException {

		// The result holds the same objects as contentArr. Callers that ignore the return value
		// still see the edits.
		JSONArray jarritem = new JSONArray();
		for (int i = 0; i < contentArr.length(); i++) {
			JSONObject job = contentArr.getJSONObject(i);
			// A missing key, a JSON null (read back as "null") or the text "null" leaves the entry
			// as it was.
			if (job.has(string)) {
				if (job.getString(string) != null
						&& !job.getString(string).equalsIgnoreCase("null")) {
					String cmsItemID = DBHelper.getInstance(myApp,myApp.getApplicationContext())
							.ServtoCMSItemID(job.getString(string));
					// A blank lookup result keeps the server ID, so IDs with no CMS match pass
					// through.
					if (cmsItemID.trim().length() > 0) {
						job.put(string, cmsItemID);
					}
				}
			}
			// Every entry is kept, converted or not, so the result has the input's length and
			// order.
			jarritem.put(job);
		}
		return jarritem;
	}

	/**
	 * Convert Ratabook_ItemID and mycurrent_book_item_Id to CMSItemID.
	 * @param string
	 * @return converted JSON string, or the input when not converted
	 * @throws JSONException
	 */
	public String convertGradeBookToCMSItemID(String string)
			throws JSONException {
		// Throws if the text is not JSON or has no Status. A non-200 status returns the input
		// unchanged.
		JSONObject jobj = new JSONObject(string);

		if (jobj.getInt("Status") == 200) {

			JSONObject jsonContent = jobj.getJSONObject("Content");
			// Unlike the other converters, a blank lookup result is stored as is here.
			String rata = DBHelper.getInstance(myApp,myApp.getApplicationContext())
					.ServtoCMSItemID(
							jsonContent.getString("Ratabook_ItemID"));
			String mycurnt = DBHelper.getInstance(myApp,myApp.getApplicationContext())
					.ServtoCMSItemID(
							jsonContent.getString("mycurrent_book_item_Id"));

			// The response is rebuilt, so only these two keys survive in Content and Error becomes
			// the text "null".
			JSONObject resOBJ = new JSONObject();
			resOBJ.put("Status", 200);
			resOBJ.put("Error", "null");
			JSONObject contObj = new JSONObject();
			resOBJ.put("Content",
					contObj.put("Ratabook_ItemID", rata).put(
							"mycurrent_book_item_Id", mycurnt));

			string = resOBJ.toString();

		}
		return string;
	}

	/**
	 * Rewrites each ItemAttemptID in GetStudentAttempt Content as a string value.
	 * @param myApp
	 * @param str
	 * @return JSON string
	 * @throws JSONException
	 */
	public String convertGetStudentAttempt(ILITInstructorApplication myApp,
			String str) throws JSONException {

		JSONObject jobj = new JSONObject(str);
		if (jobj.getInt("Status") == 200) {
			JSONArray jsrr = jobj.getJSONArray("Content");
			for (int i = 0; i < jsrr.length(); i++) {
				// getString turns a numeric value into text; for example, 4567 is rewritten as
				// "4567".
				jsrr.getJSONObject(i).put("ItemAttemptID",
						jsrr.getJSONObject(i).getString("ItemAttemptID"));

			}
		}

		return jobj.toString();
	}

	/**
	 * Convert Get LibraryProgress
	 * 1) ITEMID to CMSITEMID
	 * @param string
	 * @return JSON string
	 * @throws JSONException
	 */
	public String convertLibraryProgress(String string) throws JSONException{

		JSONObject jobj = new JSONObject(string);
		// Even when Status is not 200, the result is the re-serialized object, not the input text.
		if (jobj.getInt("Status") == 200) {
			JSONArray jsrr = jobj.getJSONArray("Content");
			jsrr = ConvertJSONArrayToCMS(jsrr, "ItemID");
			jobj.put("Content", jsrr);
		}
		return jobj.toString();
	}

	/**
	 * Convert Get LibraryProgress Detail
	 * 1) ITEMID to CMSITEMID
	 * @param string
	 * @return JSON string
	 * @throws JSONException
	 */
	public String convertLibraryProgressDetail(String string)
			throws JSONException {

		JSONObject jobj = new JSONObject(string);
		if (jobj.getInt("Status") == 200) {
			JSONArray jsrr = jobj.getJSONArray("Content");
			// objects in Content are converted in place
			ConvertJSONArrayToCMS(jsrr, "ItemID");

		}
		return jobj.toString();
	}

	/**
	 * Convert BookItemIDs to CMS item IDs, dropping those without a CMS item ID.
	 * @param str
	 * @return converted JSON string, or the input when not converted
	 * @throws JSONException
	 */
	public String convertBookItemIDS(String str) throws JSONException {

		JSONObject jobj = new JSONObject(str);

		if (jobj.getInt("Status") == 200) {
			JSONObject Content = jobj.getJSONObject("Content");
			JSONArray jsarr = Content.getJSONArray("BookItemIDs");
			JSONArray ja = new JSONArray();
			for (int i = 0; i < jsarr.length(); i++) {
				// IDs with no CMS match are dropped, so the array can shrink; ["A","B"] with no
				// match for B becomes ["A"].
				String id = DBHelper.getInstance(myApp,myApp.getApplicationContext())
						.ServtoCMSItemID(jsarr.getString(i).toString());
				if (id.trim().length() > 0)
					ja.put(id);

			}
			Content.put("BookItemIDs", ja);
			return jobj.put("Content", Content).toString();
		}

		return str;
	}

	/**
	 * Convert Student Conference Data
	 * 1) ITEMID to CMSITEMID
	 * @param str
	 * @return converted JSON string, or the input on parse error
	 */
	public String convertStudentConferenceData(String str) {

		JSONObject jobj = null;
		try {
			// No Status check here: any response whose Content holds an ItemID is converted.
			jobj = new JSONObject(str);
			JSONObject Content = jobj.getJSONObject("Content");

			String cmsItemID = DBHelper.getInstance(myApp,myApp.getApplicationContext())
					.ServtoCMSItemID(Content.getString("ItemID").toString());
			if (cmsItemID != null && !TextUtils.isEmpty(cmsItemID))
				Content.put("ItemID", cmsItemID);

		
			jobj.put("Content", Content);
			str = jobj.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Convert the given key of each roster Content entry to its CMS item ID.
	 * @param str
	 * @param key
	 * @return converted JSON string, or the input on parse error
	 */

	public String convertRosterReadingBookID(String str, String key) {

		JSONObject jobj;
		try {
			jobj = new JSONObject(str);
			if (jobj.getInt("Status") == 200) {
				JSONArray jsonarr = jobj.getJSONArray("Content");
				ConvertJSONArrayToCMS(jsonarr, key);
			}
			// A non-200 response is still re-serialized rather than returned verbatim.
			return jobj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}


	/**
	 * Replaces ItemID of each Content entry with its CMSItemID
	 * @param obj
	 * @return converted JSON string, or the input when not converted
	 */
	public String convertBookItemIDsToCMSItemIDs(String obj) {
		String response = obj;
		try {
			
			JSONObject jobs = new JSONObject(obj);
			if (jobs.getInt("Status") == 200) {
				JSONArray jarr = jobs.getJSONArray("Content");
				jarr = ConvertJSONArrayToCMS(jarr, "ItemID");
				jobs.put("Content", jarr);
				response = jobs.toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return response;
	}
}
