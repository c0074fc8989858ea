/*
 * Holds one scribble record: its data ID, element and flip element IDs, creator, scribble data
 * text, active and tab-index numbers, where it was created, instructor flag and thumbnail URL.
 */
package com.dranonix.ilit.core;

public class ILITScribbleObject {

	/**
	 * Fields are package-private, so classes in this package can read or write them without the
	 * accessors.
	 */
	String ScribbleDataID = "";
	String ElementID = "";
	String FlipElementID = "";
	/**
	 * CreatedBy, ScribbleCreatedIN and MediaThumbnailUrl have no initialiser and are null until
	 * set, whereas the ID and data strings above start empty.
	 */
	String CreatedBy ;
	String ScribbleData = "";
	/**
	 * Stored as an int, not a boolean; this class gives it no meaning beyond holding it.
	 */
	int Active;
	int ElementTabIndex;
	String ScribbleCreatedIN;
	boolean InstructorScribble;
	String MediaThumbnailUrl;
	
	public String getScribbleDataID() {
		return ScribbleDataID;
	}
	public void setScribbleDataID(String scribbleDataID) {
		ScribbleDataID = scribbleDataID;
	}
	public int getElementTabIndex() {
		return ElementTabIndex;
	}
	public void setElementTabIndex(int elementTabIndex) {
		ElementTabIndex = elementTabIndex;
	}
	public String getElementID() {
		return ElementID;
	}
	public void setElementID(String elementID) {
		ElementID = elementID;
	}
	
	public String getFlipElementID() {
		return FlipElementID;
	}
	
	public void setFlipElementID(String flipElementID) {
		FlipElementID = flipElementID;
	}
	public String getCreatedBy() {
		return CreatedBy;
	}
	public void setCreatedBy(String createdBy) {
		CreatedBy = createdBy;
	}
	public String getScribbleData() {
		return ScribbleData;
	}
	public void setScribbleData(String scribbleData) {
		ScribbleData = scribbleData;
	}
	public int getActive() {
		return Active;
	}
	public void setActive(int active) {
		Active = active;
	}
	public String getScribbleCreatedIN() {
		return ScribbleCreatedIN;
	}
	public void setScribbleCreatedIN(String scribbleCreatedIN) {
		ScribbleCreatedIN = scribbleCreatedIN;
	}
	public boolean isInstructorScribble() {
		return InstructorScribble;
	}
	public void setInstructorScribble(boolean instructorScribble) {
		InstructorScribble = instructorScribble;
	}
	public String getMediaThumbnailUrl() {
		return MediaThumbnailUrl;
	}
	public void setMediaThumbnailUrl(String mediaThumbnailUrl) {
		MediaThumbnailUrl = mediaThumbnailUrl;
	}

	
	
}
