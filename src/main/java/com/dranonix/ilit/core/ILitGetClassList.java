/*
 * Parses a class-list response: parseJson copies the Status and Error strings from matching JSON
 * keys and turns each object of the Content array into a ClassListContent, which parses itself
 * with its own parseJson before being appended to Content.
 */
package com.dranonix.ilit.core;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ILitGetClassList {
	public String Status = "";
	public String Error = "";
	public ArrayList<ClassListContent> Content = new ArrayList<ClassListContent>();

	// Public fields are filled from the JSON keys of the same name
	public void parseJson(JSONObject jobj) {
		// getFields returns only public fields; the ArrayList branch adds to Content whatever the
		// field's name, and Content is the only such field.
		for (Field fld : this.getClass().getFields()) 
		{
			if (fld.getType().equals(String.class)) 
			{
				try 
				{
					if(jobj.has(fld.getName()))
					fld.set(this, jobj.getString(fld.getName()));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (fld.getType().equals(int.class)) 
			{
				try 
				{
					if(jobj.has(fld.getName()))
					fld.set(this, jobj.getInt(fld.getName()));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			 else if (fld.getType().equals(ArrayList.class)) 
			{
				try 
				{
					// A missing key leaves the field as it was, and Content keeps any earlier
					// entries since it is appended to, not cleared.
					if(jobj.has(fld.getName()))
					{
						JSONArray jarray =jobj.getJSONArray(fld.getName());
						for(int i=0;i<jarray.length();i++)
						{
							ClassListContent cont=new ClassListContent();
							// An element that isn't a JSONObject raises ClassCastException, which
							// neither catch handles, so it propagates out of parseJson.
							cont.parseJson((JSONObject) jarray.get(i));
							Content.add(cont);
							
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
	}
}
