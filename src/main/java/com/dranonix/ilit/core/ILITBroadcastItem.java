package com.dranonix.ilit.core;

/**
 * One broadcast item. The setters store values as given.
 */
public class ILITBroadcastItem {
	private String mediaType;
	private String mediaID;
	private String mediaAction;
	private String mediaURL;
	private String scribbleData;
	private boolean isBroadcasting;
	private String broadcastItemType;
	private String questionData;
	private String mediaActionType;
	private String mediaFileType; //epub/pdf
	private String StudentIDs;
	private String ScreenMetadata;
	
	/**
	 * Values used for mediaFileType.
	 */
	public static final String PDF = "pdf";
	public static final String EPUB = "epub";
	/**
	 * @param mediaType the mediaType to set
	 */
	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
	/**
	 * @return the mediaType
	 */
	public String getMediaType() {
		return mediaType;
	}
	/**
	 * @param mediaID the mediaID to set
	 */
	public void setMediaID(String mediaID) {
		this.mediaID = mediaID;
	}
	/**
	 * @return the mediaID
	 */
	public String getMediaID() {
		return mediaID;
	}
	/**
	 * @param mediaAction the mediaAction to set
	 */
	public void setMediaAction(String mediaAction) {
		this.mediaAction = mediaAction;
	}
	/**
	 * @return the mediaAction
	 */
	public String getMediaAction() {
		return mediaAction;
	}
	/**
	 * @param mediaURL the mediaURL to set
	 */
	public void setMediaURL(String mediaURL) {
		this.mediaURL = mediaURL;
	}
	/**
	 * @return the mediaURL
	 */
	public String getMediaURL() {
		return mediaURL;
	}
	/**
	 * @param scribbleData the scribbleData to set
	 */
	public void setScribbleData(String scribbleData) {
		this.scribbleData = scribbleData;
	}
	/**
	 * @return the scribbleData
	 */
	public String getScribbleData() {
		return scribbleData;
	}
	/**
	 * @param isBroadcasting the isBroadcasting to set
	 */
	public void setBroadcasting(boolean isBroadcasting) {
		this.isBroadcasting = isBroadcasting;
	}
	/**
	 * @return the isBroadcasting, false for Buzz and poll items
	 */
	public boolean isBroadcasting() {
		// mediaType is read only when the flag is true, and must then be non-null. The match is
		// case-sensitive, so "buzz" or "Poll" still count as broadcasting.
		return isBroadcasting && ( !(mediaType.equals("Buzz")) && !mediaType.equals("poll")) ;
	}
	/**
	 * @param broadcastItemType the broadcastItemType to set
	 */
	public void setBroadcastItemType(String broadcastItemType) {
		this.broadcastItemType = broadcastItemType;
	}
	/**
	 * @return the broadcastItemType
	 */
	public String getBroadcastItemType() {
		return broadcastItemType;
	}
	public String getQuestionData() {
		return questionData;
	}
	public void setQuestionData(String questionData) {
		this.questionData = questionData;
	}
	public String getMediaActionType() {
		return mediaActionType;
	}
	public void setMediaActionType(String mediaActionType) {
		this.mediaActionType = mediaActionType;
	}
	public String getMediaFileType() {
		return mediaFileType;
	}
	public void setMediaFileType(String mediaFileType) {
		this.mediaFileType = mediaFileType;
	}
	public String getStudentIDs() {
		return StudentIDs;
	}
	public void setStudentIDs(String studentID) {
		this.StudentIDs = studentID;
	}
	public String getScreenMetadata() {
		return ScreenMetadata;
	}
	public void setScreenMetadata(String screenMetadata) {
		this.ScreenMetadata = screenMetadata;
	}
	
	
}
