/*
 * Holds a grade's content settings as public strings, all empty by default. parseJson first keeps
 * the whole input as text in mainjson. It then copies each key whose name exactly matches a public
 * field, with String, boolean and int fields read through the matching getter.
 */
package com.dranonix.ilit.core;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class GradeInfoDetails {
	public String ProductGradeID = "";
	/**
	 * Null until parseJson runs; because the field is public, an input key named "mainjson" would
	 * replace the stored text during the field loop.
	 */
	public String mainjson;
	public String GradeDisplayName= "";
	public String GradeCode= "";
	public String ContentBaseURL= "";
	public String RevisionNumber= "";
	public String GradeItemsInfoPath= "";
	public String VideoZipURL= "";
	public String JsonZipURL= "";
	public String AudioZipURL= "";
	public String ImageZipURL= "";
	public String LibraryJsonZipURL= "";
	public String LibraryImageZipURL= "";
	public String TotalUnits= "";
	public String TotalWeeksWithInGrade= "";
	public String TotalLessonsWithInGrade= "";
	public String libraryPath= "";
	public String assignmentPath= "";
	public String UnitsWeeksDetails= "";
	
	public void parseJson(JSONObject jobj) {
		mainjson = jobj.toString() ;
		// Field names double as JSON keys, so capitalization must match, e.g. "GradeCode".
		Field[] filed = getClass().getFields();
		for( Field fld : filed) {
			if( fld.getType().equals(String.class)) {
				try {
					// Keys that are absent leave the default empty string in place.
					if( jobj.has(fld.getName())) fld.set( this, jobj.getString(fld.getName()) );
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if( fld.getType().equals(boolean.class)) {
				try {
					if( jobj.has(fld.getName())) fld.set( this, jobj.getBoolean(fld.getName()) );
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if( fld.getType().equals(int.class)) {
				try {
					if( jobj.has(fld.getName())) fld.set( this, jobj.getInt(fld.getName()) );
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
}
