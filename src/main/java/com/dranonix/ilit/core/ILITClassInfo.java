/*
 * Holds a class's metadata, mostly as public string fields. parseJson parses JSON text and copies
 * every key that matches a public field name. getMeAsJson writes every public field back out under
 * its own name. Because both use the same reflected field list, the output of getMeAsJson can be
 * passed back to parseJson. targetGradeCode and classStartDate are reached only through their
 * accessors. Every public field is a String, which both the getString reads and the String cast in
 * getMeAsJson rely on.
 */
package com.dranonix.ilit.core;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class ILITClassInfo{
	public String classID = "";
	public String  productGradeID= "";
	public String  localServerAddress= "";
	public String  deploymentOptionNumber= "";
	public String  className= "";
	public String  productCode= ""; 
	public String  classrevisionnumber= ""; 
	public String  cachedurationindays= "";
	public String productdisplaycode = "";
	public void setProductdisplaycode(String productdisplaycode) {
		this.productdisplaycode = productdisplaycode;
	}
	public String getProductdisplaycode() {
		return productdisplaycode;
	}
	// Private fields are not read or written by parseJson/getMeAsJson
	private String targetGradeCode = "";
	private String classStartDate = "" ;
	public String sectionName = "";
	public String  classDisplayCode= "";
	public String  displayOrder= "";
	public String  hideClassForDisplay= "";
	public String  visiblity= "";
	public String  ClassStateStandardCode= "";
	public String userRoleInClass="";
	
	/**
	 * Throws JSONException when the text itself is not valid JSON; errors on single fields are
	 * printed and skipped.
	 */
	public void parseJson( String Strjobj) throws JSONException{
		
		Field [] filed = getClass().getFields();
		JSONObject jobj = new JSONObject(Strjobj);
		for( Field fld : filed) {
			try {
				// Matching is case-sensitive, so "ClassStateStandardCode" must be capitalized
				// exactly as the field is.
				if( jobj.has(fld.getName())) 
					fld.set( this, jobj.getString(fld.getName()) );
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}	
		}	
	}
	
	/**
	 * Fields still at their defaults are written as empty strings, so the output lists every
	 * public field.
	 */
	public String getMeAsJson() {
		Field [] filed = getClass().getFields();
		JSONObject jobj = new JSONObject();

		for( Field fld : filed) {
			try {
					jobj.put(fld.getName(),(String) fld.get(this));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		
		// Returns compact JSON text, which can be handed back to parseJson to restore the same
		// public fields.
		return jobj.toString();
	}
	
	public void setClassID(String classID) {
		this.classID = classID;
	}
	public String getClassID() {
		return classID;
	}
	public void setProductGradeID(String productGradeID) {
		this.productGradeID = productGradeID;
	}
	public String getProductGradeID() {
		return productGradeID;
	}
	public String getLocalServerAddress() {
		return localServerAddress;
	}
	public void setLocalServerAddress(String localServerAddress) {
		this.localServerAddress = localServerAddress;
	}
	public String getDeploymentOptionNumber() {
		return deploymentOptionNumber;
	}
	public void setDeploymentOptionNumber(String deploymentOptionNumber) {
		this.deploymentOptionNumber = deploymentOptionNumber;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getProductCode() {
		return productCode;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public String getClassrevisionnumber() {
		return classrevisionnumber;
	}
	public void setClassrevisionnumber(String classrevisionnumber) {
		this.classrevisionnumber = classrevisionnumber;
	}
	public String getCachedurationindays() {
		return cachedurationindays;
	}
	public void setCachedurationindays(String cachedurationindays) {
		this.cachedurationindays = cachedurationindays;
	}
	public String getTargetGradeCode() {
		return targetGradeCode;
	}
	public void setTargetGradeCode(String targetGradeCode) {
		this.targetGradeCode = targetGradeCode;
	}
	public void setClassStartDate(String classStartDate) {
		this.classStartDate = classStartDate;
	}
	public String getClassStartDate() {
		return classStartDate;
	}
}
