/*
 * Holds the state of one scribble: its sketch objects, ID, thumbnail path, the item and tab it
 * belongs to, whether an instructor made it, its JSON form, creator, current colour and stroke
 * width, and an explain background. Each getter returns exactly the reference or value its setter
 * stored, with no copying or checking.
 */
package com.dranonix.ilit.core;

import com.dranonix.ilitinstructor.view.sketch.ILITSketchObject;

import java.util.List;

import org.json.JSONObject;

public class ILITScribbleData{
	private List<ILITSketchObject> sketchObjes;
	/**
	 * Starts as an empty string, while the other reference fields start null and tabId, the stroke
	 * width and the instructor flag start at 0 and false.
	 */
	private String scribleId = "";
	private String thumbnailPath;

	/**
	 * The accessors are spelled getThubnailPath and setThubnailPath although the field is
	 * thumbnailPath, so callers must use these names.
	 */
	public String getThubnailPath(){
		return thumbnailPath;
	}
	public void setThubnailPath(String thumbnailPath){
		this.thumbnailPath = thumbnailPath;
	}
	public List<ILITSketchObject> getSketchObjes() {
		return sketchObjes;
	}

	public void setSketchObjes(List<ILITSketchObject> sketchObjes) {
		this.sketchObjes = sketchObjes;
	}
	
	public String getScribleId() {
		return scribleId;
	}
	public void setScribleId(String scribleId) {
		this.scribleId = scribleId;
	}
	private	String itemId;
	private int tabId;
	private boolean isInstructorScribble;
	private JSONObject ScribbleObject=null;
	private String createdBy;
	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	private ILITColorObject currentColorObj;
	private float currentStrockWidth;
	private String explainBackground;

	public int getTabId() {
		return tabId;
	}

	public void setTabId(int tabId) {
		this.tabId = tabId;
	}

	

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public boolean isInstructorScribble() {
		return isInstructorScribble;
	}

	public void setInstructorScribble(boolean isInstructorScribble) {
		this.isInstructorScribble = isInstructorScribble;
	}

	public JSONObject getScribbleObject() {
		return ScribbleObject;
	}

	public void setScribbleObject(JSONObject scribbleObject) {
		ScribbleObject = scribbleObject;
	}
	public ILITColorObject getCurrentColorObj() {
		return currentColorObj;
	}
	public void setCurrentColorObj(ILITColorObject currentColorObj) {
		this.currentColorObj = currentColorObj;
	}
	public float getCurrentStrockWidth() {
		return currentStrockWidth;
	}
	public void setCurrentStrockWidth(float currentStrockWidth) {
		this.currentStrockWidth = currentStrockWidth;
	}

	public String getExplainBackground() {
		return explainBackground;
	}

	public void setExplainBackground(String explainBackground) {
		this.explainBackground = explainBackground;
	}
}
