/*
 * Holds one session item's media type, ID, action, URL, scribble and question data, project item
 * type, action type and a projecting flag, and defines the string names of the item types.
 */
package com.dranonix.ilit.core;

public class ILITSessionItem {

	private String mediaType;
	private String mediaID;
	private String mediaAction;
	private String projectItemType;

	private String mediaURL;
	private String scribbleData;
	
	/**
	 * None of these constants is compared against mediaType or projectItemType inside this class.
	 */
	public static final String ITEM_TYPE_IMAGE="Image";
	public static final String ITEM_TYPE_VIDEO="Video";
	public static final String ITEM_TYPE_TEXTNAUDIO="TextNAudio";
	public static final String ITEM_TYPE_POLL="AdHocPoll";
	public static final String ITEM_TYPE_QUESTION="Question";
	public static final String ITEM_TYPE_BUZZ="Buzz";

	
	private boolean isProjecting;
	private String questionData;
	private String mediaActionType;

	
	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaID(String mediaID) {
		this.mediaID = mediaID;
	}

	public String getMediaID() {
		return mediaID;
	}

	public void setMediaAction(String mediaAction) {
		this.mediaAction = mediaAction;
	}

	public String getMediaAction() {
		return mediaAction;
	}

	public void setProjectItemType(String projectItemType) {
		this.projectItemType = projectItemType;
	}

	public String getProjectItemType() {
		return projectItemType;
	}

	public void setMediaURL(String mediaURL) {
		this.mediaURL = mediaURL;
	}

	public String getMediaURL() {
		return mediaURL;
	}

	public void setScribbleData(String scribbleData) {
		this.scribbleData = scribbleData;
	}

	public String getScribbleData() {
		return scribbleData;
	}

	/**
	 * Stores the raw flag; isProjecting filters it by mediaAction.
	 */
	public void setProjecting(boolean isProjecting) {
		this.isProjecting = isProjecting;
	}

	/**
	 * True only when the flag is set and mediaAction is neither "BZ" nor "AP", so a set flag with
	 * action "BZ" gives false. Because && short-circuits, mediaAction is read only when the flag
	 * is true, and must then be non-null or equals throws NullPointerException.
	 */
	public boolean isProjecting() {
		return isProjecting && (!mediaAction.equals("BZ") && !mediaAction.equals("AP"));
	}

	public void setQuestionData(String questionData) {
		this.questionData = questionData;
	}

	public String getQuestionData() {
		return questionData;
	}

	public String getMediaActionType() {
		return mediaActionType;
	}

	public void setMediaActionType(String mediaActionType) {
		this.mediaActionType = mediaActionType;
	}
	
}
