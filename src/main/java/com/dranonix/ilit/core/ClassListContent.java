/*
 * Holds one class entry's identifiers and name as public strings, each starting empty. parseJson
 * fills them by reflection from JSON keys that exactly match the public field names.
 */
package com.dranonix.ilit.core;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassListContent {
	public String className;
	public String productID;
	public String gradeID;
	public String productGradeID;
	public String classID;
	
	public ClassListContent() {
		className = "";
		productID = "";
		gradeID = "";
		productGradeID = "";
		classID = "";
	}
	
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getProductID() {
		return productID;
	}
	public void setProductID(String productID) {
		this.productID = productID;
	}
	public String getGradeID() {
		return gradeID;
	}
	public void setGradeID(String gradeID) {
		this.gradeID = gradeID;
	}
	public String getProductGradeID() {
		return productGradeID;
	}
	public void setProductGradeID( String productGradeID) {
		this.productGradeID = productGradeID;
	}
	public String getClassID() {
		return classID;
	}
	public void setClassID(String classID) {
		this.classID = classID;
	}
	
	public void parseJson(JSONObject jobj) {
		// getFields sees only public fields of the runtime class, so key names must match field
		// names case for case, e.g. "classID".
		Field[] filed = getClass().getFields();
		for( Field fld : filed) {
			if( fld.getType().equals(String.class)) {
				try {
					// A missing key leaves the field at its current value.
					if( jobj.has(fld.getName())) fld.set( this, jobj.getString(fld.getName()) );
				} catch (IllegalArgumentException e) {
					// A failure on one field is printed and the loop moves on to the next field.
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
