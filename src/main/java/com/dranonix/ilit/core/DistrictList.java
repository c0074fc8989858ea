/*
 * Collects a response's districts into Content, in array order.
 */
package com.dranonix.ilit.core;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * District list response, parsed as ILitGetClassList parses the class list: one DistrictItem per
 * entry of the "Content" array.
 */
public class DistrictList {
	public ArrayList<DistrictItem> Content = new ArrayList<DistrictItem>();

	public void parseJson(JSONObject jobj) {
		// Each call appends, so parsing twice lists every district twice. A missing Content key
		// leaves the list unchanged, and a JSONException stops the loop but keeps the districts
		// already added.
		try {
			if (jobj.has("Content")) {
				JSONArray jarray = jobj.getJSONArray("Content");
				for (int i = 0; i < jarray.length(); i++) {
					DistrictItem cont = new DistrictItem();
					cont.parseJson((JSONObject) jarray.get(i));
					Content.add(cont);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
