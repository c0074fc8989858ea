/*
 * Holds one product grade entry as public string fields, including counts such as units, weeks and
 * lessons kept as text; each stays null until assigned.
 */
package com.dranonix.ilit.core;

public class ProductGradeListItem {
	public String ProductGradeID;
	public String ProductID;
	public String GradeID;
	public String GradeCode;
	public String DisplayName;
	public String GradeName;
	public String TotalUnits;
	public String GradeDescription;
	public String ProductCode;
	public String ProductName;
	public String TotalWeeksWithInGrade ;
	public String TotalLessonsWithInGrade  ;
	public String RevisionNumber    ;
	public String GradeItemInfoPath  ;
	public String StateStandards   ;
}
