/*
 * Plain holder for a grade's ID, name and code, null until set.
 */
package com.dranonix.ilit.core;

public class GradeListItem {
	public String GradeID;
	public String GradeName;
	public String GradeCode;
}
