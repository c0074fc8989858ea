/*
 * Holds the fields of a session request and turns them into JSON for sending.
 */
package com.dranonix.ilit.network.callservice;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class RequestSetSession
{
public String classID="";
public String SessionState="";
public String SessionID="";
public String userID="";


public String getClassID() {
	return classID;
}
public void setClassID(String classID) {
	this.classID = classID;
}
public String getSessionState() {
	return SessionState;
}
public void setSessionState(String sessionState) {
	SessionState = sessionState;
}
public String getSessionID() {
	return SessionID;
}
public void setSessionID(String sessionID) {
	SessionID = sessionID;
}

public JSONObject getJSon() throws Exception
{
	JSONObject json =new JSONObject();
	// getFields() returns the public fields, here the four String ones, and each name becomes a
	// JSON key unchanged. Renaming a field therefore changes the key, and a public field that is
	// not a String makes the cast throw ClassCastException.
	Field[] fldarr = getClass().getFields();
	for(Field fld : fldarr)
	{		
		json.put(fld.getName(), (String)fld.get(this));
	}
	return json;
}



public void setUserID(String userID) 
{
	this.userID=userID;	
}
public String getUserID()
{
	return this.userID;

}
}
