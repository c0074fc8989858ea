/*
 * Holds one sketch stroke: the x and y coordinates of its points in two parallel lists, its color
 * as an int and as a string, its stroke width, an ID, and a public isSelfSketch flag that defaults
 * to false. It is a plain data holder with getters and setters and no checks.
 */
package com.dranonix.ilitinstructor.view.sketch;

import java.util.ArrayList;

public class ILITSketchObject 
{
	/**
	 * The setters store the given lists themselves, so later changes by the caller show up here.
	 * Nothing keeps the two lists the same length.
	 */
	private ArrayList<Float> xPoints;
	private ArrayList<Float> yPoints;
	private int sketchColor;
	private float strokeWidth;
	private String colorString;
	private String sketchID;
	public boolean isSelfSketch = false;
	
	public ArrayList<Float> getxPoints()
	{
		return xPoints;
	}
	public void setxPoints(ArrayList<Float> xPoints) 
	{
		this.xPoints = xPoints;
	}
	public ArrayList<Float> getyPoints() 
	{
		return yPoints;
	}
	public void setyPoints(ArrayList<Float> yPoints) 
	{
		this.yPoints = yPoints;
	}
	public int getSketchColor()
	{
		return sketchColor;
	}
	public void setSketchColor(int sketchColor) {
		this.sketchColor = sketchColor;
	}
	public float getStrokeWidth() {
		return strokeWidth;
	}
	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}
	public String getColorString() {
		return colorString;
	}
	public void setColorString(String colorString) {
		this.colorString = colorString;
	}
	public String getSketchID() {
		return sketchID;
	}
	public void setSketchID(String sketchID) {
		this.sketchID = sketchID;
	}
}
