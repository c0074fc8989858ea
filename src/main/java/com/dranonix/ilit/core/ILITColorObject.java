/*
 * Plain holder of one colour in three forms, each set and read separately.
 */
package com.dranonix.ilit.core;

/**
 * A scribble colour: its name ("Red"), its "r,g,b,a" string ("0.80,0.00,0.00,1.00") and its
 * Android colour value.
 */
public class ILITColorObject {
	private String colorName;
	private String colorStr;
	/**
	 * Nothing here keeps color in step with colorStr; each setter changes only its own field.
	 */
	private int color;

	public String getColorName() {
		return colorName;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName;
	}

	public String getColorStr() {
		return colorStr;
	}

	public void setColorStr(String colorStr) {
		this.colorStr = colorStr;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
