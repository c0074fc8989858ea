/*
 * Holds one district's id, name and suffix, filled by reflection from a JSON object and read
 * through the getters.
 */
package com.dranonix.ilit.core;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * District-list entry. Like ClassListContent, its public fields are filled from the JSON keys of
 * the same name: DistrictID, DistrictName, DistrictSuffix.
 */
public class DistrictItem {
	public String DistrictID = "";
	public String DistrictName = "";
	public String DistrictSuffix = "";

	public String getDistrictID() {
		return DistrictID;
	}

	public String getDistName() {
		return DistrictName;
	}

	public String getDistSuffix() {
		return DistrictSuffix;
	}

	public void parseJson(JSONObject jobj) {
		// getFields lists every public field, so every public field must be a String. A key
		// missing from the JSON leaves its field at "", and a field that fails to set is logged
		// and skipped.
		for (Field fld : getClass().getFields()) {
			try {
				if (jobj.has(fld.getName())) fld.set(this, jobj.getString(fld.getName()));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
