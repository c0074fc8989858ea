/*
 * Holds one record of codes, identifiers, ordering numbers (unit, week, day, item order), and a
 * zip file name, size and downloaded flag for each of video, image, audio and JSON content, plus
 * further flags kept as strings. A record is filled either through its setters or all at once by
 * parseME, which copies same-named keys from a JSON object into the fields by reflection. Every
 * String field except itemType starts as an empty string, ints start at 0 and booleans at false,
 * so any key missing from the JSON leaves that default in place.
 */
package com.dranonix.ilit.sqllite;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class GradeItems {

	private String serviceitemid="";

	private String gradeCode="";

	private String gradeVersionNumber="";

	private String itemID="";

	private String productCode="";  
	
	private String mediaVideoZipfilename="";
	
	private String isSameGrade="";
	
	private String isExtraPractice="";

	private String productGradeId = "";
	
	/**
	 * parseME uses each field's exact name as its JSON key, so this upper-case name must match the
	 * incoming key letter for letter; renaming any field here changes which key fills it.
	 */
	private boolean IS_VIDEO_DOWNLOADED=false;

	private String mediaImageZipfilename="";

	private boolean IS_IMAGE_DOWNLOADED=false;

	private int itemOrderNumber=0;
	
	private int unitNumber=0;
	
	private boolean itemGradable=false;
	
	private String itemSubType="";
	
	private String itemDisplayName ="";

	private int dayNumber=0;

	private String mediaAudioZipfilename="";

	private boolean IS_AUDIO_DOWNLOADED=false;
	
	private String JSONZipfilename="";

	private boolean IS_JSON_DOWNLOADED=false;

	private int weekNumber=0;

	/**
	 * Sizes are kept as text, exactly as parseME reads them with getString; nothing in this class
	 * converts them to numbers.
	 */
	private String  mediaImageZipfilesize="";

	private String itemRevID="";

	private String mediaVideoZipfilesize="";

	private String subject="";

	private String JSONZipfilesize="";

	private String lessonratabookitemID="";

	private String level="";

	private String mediaAudioZipfilesize="";

	private String maxScore="";

	private String isDeleted="";
	
	private String targetGradeCode = "";

	private String category = "";
	
	/**
	 * The only String field with no initializer, so getItemType returns null until a setter or a
	 * matching "itemType" key supplies a value.
	 */
	private String itemType;
	
	private String contentdownloadeddate="";
	
	
	/**
	 * @return the isDeleted
	 */
	public String getIsDeleted() {
		return isDeleted;
	}

	/**
	 * @param isDeleted the isDeleted to set
	 */
	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getContentdownloadeddate() {
		return this.contentdownloadeddate;
	}

	
	public void setContentdownloadeddate(String contentdownloadeddate){
		this.contentdownloadeddate = contentdownloadeddate;
	}
	
	public void setGradeCode(String gradeCode){
		this.gradeCode=gradeCode;
	}

	public String getGradeCode(){
		return gradeCode;
	}

	public void setGradeVersionNumber(String gradeVersionNumber){
		this.gradeVersionNumber=gradeVersionNumber;
	}

	public String getGradeVersionNumber(){
		return gradeVersionNumber;
	}

	public void setItemID(String itemID){
		this.itemID=itemID;
	}

	public String getItemID(){
		return itemID;
	}

	public void setMediaVideoZipfilename(String mediaVideoZipfilename){
		this.mediaVideoZipfilename=mediaVideoZipfilename;
	}

	public String getMediaVideoZipfilename(){
		return mediaVideoZipfilename;
	}

	/**
	 * The setter and getter names for the four downloaded flags differ from each other
	 * (setVideoZipDownload, IS_VIDEO_DOWNLOADED()), but both touch the same boolean field.
	 */
	public void setVideoZipDownload(boolean IS_VIDEO_DOWNLOADED){
		this.IS_VIDEO_DOWNLOADED=IS_VIDEO_DOWNLOADED;
	}

	public boolean IS_VIDEO_DOWNLOADED(){
		return IS_VIDEO_DOWNLOADED;
	}
	
	public void setItemType(String itemType){
		this.itemType=itemType;
	}
	
	public String getItemType(){
		return itemType;
	}

	public void setMediaImageZipfilename(String mediaImageZipfilename){
		this.mediaImageZipfilename=mediaImageZipfilename;
	}

	public String getMediaImageZipfilename(){
		return mediaImageZipfilename;
	}

	public void setImagesZipDownload(boolean IS_IMAGE_DOWNLOADED){
		this.IS_IMAGE_DOWNLOADED=IS_IMAGE_DOWNLOADED;
	}

	public boolean IS_IMAGE_DOWNLOADED(){
		return IS_IMAGE_DOWNLOADED;
	}

	public void setItemOrderNumber(int itemOrderNumber){
		this.itemOrderNumber=itemOrderNumber;
	}

	public int getItemOrderNumber(){
		return itemOrderNumber;
	}
	public void setUnitNumber(int unitNumber){
		this.unitNumber=unitNumber;
	}

	public int getUnitNumber(){
		return unitNumber;
	}
	
	public void setItemGradable(boolean itemGradable){
		this.itemGradable=itemGradable;
	}

	public boolean isItemGradable(){
		return itemGradable;
	}
	
	
	public void setItemSubType(String itemSubType){
		this.itemSubType=itemSubType;
	}

	public String getItemSubType(){
		return itemSubType;
	}
	
	public void setItemDisplayName(String itemDisplayName){
		this.itemDisplayName=itemDisplayName;
	}

	public String getItemDisplayName(){
		return itemDisplayName;
	}

	
	public void setDayNumber(int dayNumber){
		this.dayNumber=dayNumber;
	}

	public int getDayNumber(){
		return dayNumber;
	}

	public void setMediaAudioZipfilename(String mediaAudioZipfilename){
		this.mediaAudioZipfilename=mediaAudioZipfilename;
	}

	public String getMediaAudioZipfilename(){
		return mediaAudioZipfilename;
	}

	public void setAudioZipDownload(boolean IS_AUDIO_DOWNLOADED){
		this.IS_AUDIO_DOWNLOADED=IS_AUDIO_DOWNLOADED;
	}

	public boolean IS_AUDIO_DOWNLOADED(){
		return IS_AUDIO_DOWNLOADED;
	}
	
	public void setJSONZipfilename(String JSONZipfilename){
		this.JSONZipfilename=JSONZipfilename;
	}

	public String getJSONZipfilename(){
		return JSONZipfilename;
	}

	public void setJSONZipDownload(boolean IS_JSON_DOWNLOADED){
		this.IS_JSON_DOWNLOADED=IS_JSON_DOWNLOADED;
	}

	public boolean IS_JSON_DOWNLOADED(){
		return IS_JSON_DOWNLOADED;
	}

	

	public void setWeekNumber(int weekNumber){
		this.weekNumber=weekNumber;
	}

	public int getWeekNumber(){
		return weekNumber;
	}
	
	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	
	public String getIsSameGrade() {
		return isSameGrade;
	}

	public void setIsSameGrade(String isSameGrade) {
		this.isSameGrade = isSameGrade;
	}
	
	public String getIsExtraPractice() {
		return isExtraPractice;
	}

	public void setIsExtraPractice(String isExtraPractice) {
		this.isExtraPractice = isExtraPractice;
	}

	
	public String getMediaImageZipfilesize(){
		return this.mediaImageZipfilesize;
	}

	
	public void setMediaImageZipfilesize(String mediaImageZipfilesize){
		this.mediaImageZipfilesize = mediaImageZipfilesize;
	}
	
	
	public String getItemRevID(){
		return this.itemRevID;
	}

	
	public void setItemRevID(String itemRevID){
		this.itemRevID = itemRevID;
	}
	
	
	public String getMediaVideoZipfilesize(){
		return this.mediaVideoZipfilesize;
	}

	
	public void setMediaVideoZipfilesize(String mediaVideoZipfilesize){
		this.mediaVideoZipfilesize = mediaVideoZipfilesize;
	}
	
	public String getSubject(){
		return this.subject;
	}
	
	public void setSubject(String subject){
		this.subject = subject;
	}
	
	
	public String getJSONZipfilesize(){
		return this.JSONZipfilesize;
	}

	
	public void setJSONZipfilesize(String JSONZipfilesize){
		this.JSONZipfilesize = JSONZipfilesize;
	}
	
	
	public String getLessonratabookitemID(){
		return this.lessonratabookitemID;
	}

	
	public void setLessonratabookitemID(String lessonratabookitemID){
		this.lessonratabookitemID = lessonratabookitemID;
	}
	
	
	public String getLevel(){
		return this.level;
	}

	
	public void setLevel(String level){
		this.level = level;
	}
	
	
	public String getMediaAudioZipfilesize(){
		return this.mediaAudioZipfilesize;
	}

	
	public void setMediaAudioZipfilesize(String mediaAudioZipfilesize){
		this.mediaAudioZipfilesize = mediaAudioZipfilesize;
	}
	
	
	public String getMaxScore(){
		return this.maxScore;
	}

	
	public void setMaxScore(String maxScore){
		this.maxScore = maxScore;
	}

	/**
	 * Fills this object from a JSON object and returns it, so a caller can chain new
	 * GradeItems().parseME(json). Fields are matched to keys by name, and only keys that are
	 * present overwrite a field. A getString or getInt failure raises JSONException, which ends
	 * the loop early: fields handled before the failure keep their new values, and the rest keep
	 * their old ones.
	 */
	@SuppressWarnings("rawtypes")
	public GradeItems parseME(JSONObject response) throws JSONException {

		Class GradeItemsCls=GradeItems.class;
		// getDeclaredFields returns the private fields as well; setAccessible(true) below is what
		// allows them to be written. The order of the fields does not matter, because each one is
		// set independently.
		Field[] filed=GradeItemsCls.getDeclaredFields();
		for (Field fld : filed) {
			fld.setAccessible(true);
			if (fld.getType().equals(String.class)) {
				try {
					// Without this has() check, getString would throw JSONException for an absent
					// key; with it, absent keys simply leave the field untouched.
					if(response.has(fld.getName()))
						fld.set(this, response.getString(fld.getName()));
				} catch (IllegalArgumentException
						e) {
					// Reflection errors are only printed, so the loop carries on with the
					// remaining fields.
					e.printStackTrace();
				} catch (IllegalAccessException
						e) {
					e.printStackTrace();
				}
			}
			else if (fld.getType().equals(int.class)) {
				try {
					// An int field uses getInt, so a non-numeric value for a key such as
					// "weekNumber" raises JSONException out of parseME.
					if(response.has(fld.getName()))
						fld.set(this, response.getInt(fld.getName()));
				} catch (IllegalArgumentException
						e) {
					e.printStackTrace();
				} catch (IllegalAccessException
						e) {
					e.printStackTrace();
				}
			}
			else if (fld.getType().equals(boolean.class)) {
				try {
					// A boolean is true only when the value, read as a string, equals "true",
					// "yes" or "1" ignoring case. For example, "IS_JSON_DOWNLOADED":"Yes" sets
					// that flag to true, while "0" or "no" set it to false.
					if(response.has(fld.getName()))
						fld.set(this, (response.getString(fld.getName()).equalsIgnoreCase("true") || response.getString(fld.getName()).equalsIgnoreCase("yes") || response.getString(fld.getName()).equalsIgnoreCase("1")));
				} catch (IllegalArgumentException
						e) {
					e.printStackTrace();
				} catch (IllegalAccessException
						e) {
					e.printStackTrace();
				}
			}

		}
		// Returns the same instance it filled, not a copy.
		return this;
	}

	public String getServiceitemid() {
		return serviceitemid;
	}

	public void setServiceitemid(String serviceitemid) {
		this.serviceitemid = serviceitemid;
	}

	public String getProductGradeId() {
		return productGradeId;
	}

	public void setProductGradeId(String productGradeId) {
		this.productGradeId = productGradeId;
	}

	public String getTargetGradeCode() {
		return targetGradeCode;
	}

	public void setTargetGradeCode(String targetGradeCode) {
		this.targetGradeCode = targetGradeCode;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
	
	
	
}
