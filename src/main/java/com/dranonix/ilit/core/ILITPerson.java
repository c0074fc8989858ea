/*
 * Models the logged-in user built from a login response: parseME copies the response's "Content"
 * object into the public fields by reflection, matching field names to JSON keys, and turns its
 * class array into ILITClassInfo entries in ClassInfo. getLocalServerIPAddress and
 * getDeploymentOptionNumber read the first of those classes, so parseME or setClassInfo has to
 * fill ClassInfo before they are called. The role checks compare UserRole against short and long
 * role names. The app reference is used only to fall back to its base URL.
 */
package com.dranonix.ilit.core;

import com.dranonix.ilit.instructor.view20.ILITInstructorApplication;
import com.dranonix.ilit.utility.ILITUtility;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ILITPerson {
	public  String UserID = "";
	public  String UserRole = "";
	public  String UserFullName = "";
	public  String DistrictID = "";
	public  String RumbaUserID = "";
	public  String PSDistrictID = "";
	public int  IsAutoCompleteGradeAssessment;
	public int IsAutoReadBook;
	public  String AppZipUrl = "";
	public  String ApplicationVersionNo = "";
	public int AppZipRevisionNo;
	public int MaxCacheSizeInMB;
	public boolean DebugWindowShow;
	/**
	 * This field and the next have no initialiser, so they stay null when the response lacks their
	 * keys, unlike the String fields that start as "".
	 */
	public String ShowOfflineAlert;
	public String EnableClassCompletionScreenTab;
	public  String DisableGAnLRSLogging = "";
	public  String DisableContentLogging = "";
	/**
	 * Private, so the reflective copy in parseME skips it, since getFields returns public fields
	 * only.
	 */
	private ILITInstructorApplication myApp;
	
	/**
	 * Raw text last passed to parseME, stored before parsing so it is kept even when parsing
	 * fails.
	 */
	public String mainJson;

	/**
	 * Filled by parseME, which appends to it; the first entry supplies the server address and the
	 * deployment option.
	 */
	public  ArrayList<ILITClassInfo> ClassInfo = new ArrayList<ILITClassInfo>();

	public ILITPerson(ILITInstructorApplication app) {
		this.myApp = app;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		this.UserID = userID;
	}

	public String getUserRole() {
		return UserRole;
	}

	public void setUserRole(String userRole) {
		this.UserRole = userRole;
	}

	public String getUserFullName() {
		return UserFullName;
	}

	public void setUserFullName(String userFullName) {
		this.UserFullName = userFullName;
	}

	public ArrayList<ILITClassInfo> getClassInfo() {
		return ClassInfo;
	}

	public void setClassInfo(ArrayList<ILITClassInfo> classInfo) {
		ClassInfo = classInfo;
	}

	public void setDistrictID(String districtID) {
		DistrictID = districtID;
		
	}

	public String getDistrictID() {
		return DistrictID;
	}
	/**
	 * Uses the first class's local server address when it is non-blank after trimming, otherwise
	 * the app's BASE_URL. With an empty ClassInfo, get(0) throws IndexOutOfBoundsException.
	 */
	public String getLocalServerIPAddress(){
		if(ClassInfo.get(0).getLocalServerAddress().trim().length()>0)
		return ClassInfo.get(0).getLocalServerAddress();
		else return myApp.appConstants.BASE_URL;
	}

	public void setMaxCacheSizeInMB(int maxCacheSizeInMB) {
		MaxCacheSizeInMB = maxCacheSizeInMB;
	}

	public int getMaxCacheSizeInMB() {
		return MaxCacheSizeInMB;
	}

	/**
	 * Returns this so the call can be chained. If "Content" is missing or any JSONException
	 * reaches the outer catch, it is logged and the fields set so far keep their values.
	 */
	public ILITPerson parseME(String $response) {
		mainJson = $response;
		ILITUtility.log("USER", "parseLoginResponse " + $response);
		try {
			JSONObject obj = new JSONObject($response);
			
			
			JSONObject UserInfo = obj.getJSONObject("Content");
			// Public fields are filled from the "Content" keys of the same name
			for (Field fld : this.getClass().getFields()) {
				// Each typed branch copies a key only when it is present; a value that can't be
				// read as the field's type is printed and skipped without stopping the loop.
				if (fld.getType().equals(String.class)) {
					try {
						if (UserInfo.has(fld.getName()))
							fld.set(this, UserInfo.getString(fld.getName()));
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if (fld.getType().equals(int.class)) {
					try {
						if (UserInfo.has(fld.getName()))
							fld.set(this, UserInfo.getInt(fld.getName()));
						
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if (fld.getType().equals(boolean.class)) {
					try {
						if (UserInfo.has(fld.getName()))
							fld.set(this, UserInfo.getBoolean(fld.getName()));
						
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (fld.getType().equals(ArrayList.class)) {
					JSONArray jarraClassInfo = UserInfo.getJSONArray(fld.getName());
					// Highest display order given, used to number classes that have none
					int MAX_NUMBER=0;
					// A non-empty DisplayOrder must parse as an int, and the key must exist, or
					// the exception reaches the outer catch.
					for (int i = 0; i < jarraClassInfo.length(); i++) {
						if(!((JSONObject) jarraClassInfo.get(i)).getString("DisplayOrder").equalsIgnoreCase(""))
						{
							int DisplayOrder=((JSONObject) jarraClassInfo.get(i)).getInt("DisplayOrder");
							if(MAX_NUMBER<DisplayOrder)
								MAX_NUMBER=DisplayOrder;
						}
					}
					// Entries are appended without clearing ClassInfo, so calling parseME twice
					// lists each class twice.
					for (int i = 0; i < jarraClassInfo.length(); i++) {
						
						ILITClassInfo ci = new ILITClassInfo();
						// Each optional key has its own try, so a missing or unreadable key leaves
						// that property at its default and the loop goes on.
						try {
							ci.setClassID(((JSONObject) jarraClassInfo.get(i)).getString("ClassID"));
						} catch (Exception e) {
						}
						try {
							ci.setProductGradeID(((JSONObject) jarraClassInfo.get(i)).getString("ProductGradeID"));
						} catch (Exception e) {
						}
						try {
							ci.setClassName(((JSONObject) jarraClassInfo.get(i)).getString("ClassName"));
						} catch (Exception e) {
						}
						try {
							ci.setLocalServerAddress(((JSONObject) jarraClassInfo.get(i)).getString("LocalServerAddress"));
						} catch (Exception e) {
						}
						try {
							ci.setDeploymentOptionNumber(((JSONObject) jarraClassInfo.get(i)).getString("DeploymentOptionNumber"));
						} catch (Exception e) {
						}
						try {
							ci.setProductCode(((JSONObject) jarraClassInfo.get(i)).getString("ProductCode"));

						} catch (Exception e) {
						}
						try {
							ci.setCachedurationindays(((JSONObject) jarraClassInfo.get(i)).getString("CacheDurationInDays"));

						} catch (Exception e) {
						}
						try {
							ci.setClassrevisionnumber(((JSONObject) jarraClassInfo.get(i)).getString("ClassRevisionNumber"));

						} catch (Exception e) {
						}
						try {
							ci.setProductdisplaycode(((JSONObject) jarraClassInfo.get(i)).getString("ProductDisplayCode"));

						} catch (Exception e) {
						}
						try {
							ci.setProductdisplaycode(((JSONObject) jarraClassInfo.get(i)).getString("ProductDisplayCode"));

						} catch (Exception e) {
						}

						try {
							ci.setTargetGradeCode(((JSONObject) jarraClassInfo.get(i)).getString("TargetGradeCode"));
						} catch (Exception e) {
						}
						try {
							ci.setClassStartDate(((JSONObject) jarraClassInfo.get(i)).getString("ClassStartDate"));
						} catch (Exception e) {
						}
						
						// Unlike the optional keys, ClassStateStandardCode, SectionName and
						// DisplayOrder are read outside a try, so a class missing one of them
						// aborts the parse through the outer catch.
						String ClassStateStandardCode="";
						if(!((JSONObject) jarraClassInfo.get(i)).getString("ClassStateStandardCode").equalsIgnoreCase(""))
							ClassStateStandardCode=((JSONObject) jarraClassInfo.get(i)).getString("ClassStateStandardCode");
						ci.ClassStateStandardCode = ClassStateStandardCode;
						
						// An empty section name is shown as "N/A".
						String sectionName="N/A";
						if(!((JSONObject) jarraClassInfo.get(i)).getString("SectionName").equalsIgnoreCase(""))
							sectionName=((JSONObject) jarraClassInfo.get(i)).getString("SectionName");
						ci.sectionName = sectionName;
						
						try {
							ci.classDisplayCode = ((JSONObject) jarraClassInfo.get(i)).getString("ClassDisplayCode");
						} catch (Exception e) {
						}
						// A class with an empty order takes the next number after the highest
						// given one: with orders "2", "", "5", "", the second class gets "6" and
						// the fourth "7"; if all are empty they get "1", "2", "3".
						String DisplayOrder="";
						if(!((JSONObject) jarraClassInfo.get(i)).getString("DisplayOrder").equalsIgnoreCase(""))
							DisplayOrder=((JSONObject) jarraClassInfo.get(i)).getString("DisplayOrder");
						else {
							MAX_NUMBER = MAX_NUMBER + 1;
							DisplayOrder = ""+MAX_NUMBER;
						}
						ci.displayOrder = DisplayOrder;
						try {
							ci.hideClassForDisplay = ((JSONObject) jarraClassInfo.get(i)).getString("HideClassForDisplay");
						}catch (Exception e){
						}
						try {
							ci.userRoleInClass = ((JSONObject) jarraClassInfo.get(i)).getString("UserRoleInClass");
						}catch (Exception e){
						}
						ClassInfo.add(ci);
					}
				}
			}
		} catch (JSONException e) {
			ILITUtility.log("parseLoginResponse", "parseLoginResponse" + e);
		}
		return this;
	}

	/**
	 * Case-insensitive, so "i" and "INSTRUCTOR" also match.
	 */
	public boolean isInstructor() {
		
		return UserRole.equalsIgnoreCase("I")||UserRole.equalsIgnoreCase("Instructor");
	}
	public boolean hasClass(){
		return ClassInfo.size()>0;
	}

	/**
	 * Matches "S" or "Student" in any case; a role that matches neither this nor isInstructor
	 * makes both return false.
	 */
	public boolean isStudnet() {
		
		return UserRole.equalsIgnoreCase("S")||UserRole.equalsIgnoreCase("Student");
	}
	public String getRumbaUserID() {
		return RumbaUserID;
	}

	public void setRumbaUserID(String rumbaUserID) {
		RumbaUserID = rumbaUserID;
	}

	public String getPSDistrictID() {
		return PSDistrictID;
	}

	public void setPSDistrictID(String pSDistrictID) {
		PSDistrictID = pSDistrictID;
	}
	/**
	 * Reads only the first class, and throws IndexOutOfBoundsException when no classes are loaded.
	 */
	public String getDeploymentOptionNumber(){
		return ClassInfo.get(0).getDeploymentOptionNumber();
	}

	public void setShowOfflineAlert(String showOfflineAlert) {
		ShowOfflineAlert = showOfflineAlert;
		
	}
	public String getShowOfflineAlert(){
		return ShowOfflineAlert;
	}

	public void setEnableClassCompletionScreenTab(String enableClassCompletionScreenTab) {
		EnableClassCompletionScreenTab = enableClassCompletionScreenTab;
	}

	public String getEnableClassCompletionScreenTab() {
		return EnableClassCompletionScreenTab;
	}

}
