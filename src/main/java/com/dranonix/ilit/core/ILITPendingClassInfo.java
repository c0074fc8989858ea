/*
 * Holds a pending class's section ID, section name and status, each empty by default.
 */
package com.dranonix.ilit.core;

public class ILITPendingClassInfo {
	
	public  String edCloudSectionID  =  "";
	public  String edCloudSectionName = "" ;
	public  String classStatus=  "";
}
