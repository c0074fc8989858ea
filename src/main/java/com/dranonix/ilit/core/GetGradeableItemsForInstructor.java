/*
 * Builds the gradeable-items response for an instructor from the local database. A where clause is
 * run through the DBHelper singleton, and each row becomes a GradeItems entry in listGradeItem.
 * Each entry is then turned into a JSON object with renamed keys and default values, and the array
 * is wrapped with Status and Error fields. Every call clears and refills the shared list, so one
 * instance serves one request at a time.
 */
package com.dranonix.ilit.core;

import android.database.Cursor;

import com.dranonix.ilit.instructor.view20.ILITInstructorApplication;
import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.sqllite.GradeItems;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGradeableItemsForInstructor {
	private ILITInstructorApplication myApp;
	private ArrayList<GradeItems> listGradeItem = new ArrayList<GradeItems>();
	
	public GetGradeableItemsForInstructor( ILITInstructorApplication myApp) {
		this.myApp = myApp;
		listGradeItem.clear();
	}
	
	/**
	 * Reads the current row before calling moveToNext, so the cursor must already be on its first
	 * row; a null cursor leaves the list empty.
	 */
	private void fetchAssignmentListFromDB(String whereClause) {
		listGradeItem.clear();
    	DBHelper dbh = DBHelper.getInstance( myApp, myApp.getApplicationContext());
    	Cursor cursor = dbh.getGradeItem(whereClause);
    	if( cursor != null) {
	    	do{
	    		GradeItems gt = new GradeItems();
	    		gt.setUnitNumber(cursor.getInt(cursor.getColumnIndex("unitNumber")));
	    		gt.setWeekNumber(cursor.getInt(cursor.getColumnIndex("weekNumber")));
	    		gt.setItemID(cursor.getString(cursor.getColumnIndex("itemID")));
	    		gt.setItemDisplayName(cursor.getString(cursor.getColumnIndex("itemDisplayName")));
	    		gt.setItemType(cursor.getString(cursor.getColumnIndex("itemType")));
	    		gt.setItemSubType(cursor.getString(cursor.getColumnIndex("itemSubType")));
	    		// The ReadingLevel column fills the item's level, which is written back under the
	    		// key "ReadingLevel".
	    		gt.setLevel(cursor.getString(cursor.getColumnIndex("ReadingLevel")));
	    		gt.setMaxScore(cursor.getString(cursor.getColumnIndex("maxScore")));
	    		gt.setIsExtraPractice(cursor.getString(cursor.getColumnIndex("isExtraPractice")));
	    		gt.setTargetGradeCode(cursor.getString(cursor.getColumnIndex("targetGradeCode")));
	    		gt.setCategory(cursor.getString(cursor.getColumnIndex("itemCategory")));
	    		gt.setSubject(cursor.getString(cursor.getColumnIndex("itemSubject")));
	    		listGradeItem.add( gt);
	    	}while( cursor.moveToNext())  ;
    	
	    	cursor.close();
    	}
	}
	
	private JSONArray getContent(String whereClause) {
		fetchAssignmentListFromDB(whereClause);
		JSONArray content = new JSONArray();

		// An exception on one item, such as a null subject or level, silently drops that item and
		// keeps the rest.
		for( GradeItems gritem : listGradeItem) {
			try{
				JSONObject jobj = new JSONObject();
				jobj.put("UnitNumber", gritem.getUnitNumber());
				jobj.put("WeekNumber", gritem.getWeekNumber());
				jobj.put("ItemID", gritem.getItemID());
				jobj.put("ItemName", gritem.getItemDisplayName());
				jobj.put("ItemType", gritem.getItemType());
				jobj.put("ItemSubType", gritem.getItemSubType());
				// An empty subject becomes the literal string "null", and an empty level becomes
				// "0".
				jobj.put("ItemSubject", gritem.getSubject().length() == 0 ? "null" : gritem.getSubject());
				jobj.put("ReadingLevel", gritem.getLevel().length() == 0 ? "0" : gritem.getLevel());
				jobj.put("MaxScore", gritem.getMaxScore());
				jobj.put("TargetGradeCode", gritem.getTargetGradeCode());
				jobj.put("ItemCategory", gritem.getCategory() );
				// Only "0" maps to "No"; every other value, e.g. "1", maps to "Yes".
				jobj.put("ExtraPractice", gritem.getIsExtraPractice().equals("0") ? "No" : "Yes");
				content.put( jobj);
			} catch( Exception e) {
				
			}
		}
		return content;
	}
	
	/**
	 * Status is 200 in both branches. On success Error is the string "null"; on failure Content is
	 * an empty array and Error holds the exception message.
	 */
	public JSONObject getGradebleItem(String whereClause) {
		JSONObject jobj = new JSONObject();
		
		try {
			jobj.put( "Content", getContent(whereClause));
			jobj.put( "Status", 200);
			jobj.put( "Error", "null" );
			
		} catch (Exception e) {
			try {
				jobj.put( "Content", new JSONArray());
				jobj.put( "Status", 200);
				jobj.put( "Error", e.getMessage() );
				
			} catch (Exception e1) {
			}
			
		}
		
		return jobj;
	}
}
