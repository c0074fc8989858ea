/*
 * Holds a tab's title, optional drawable and selected state.
 */
package com.dranonix.ilit.core;

import android.graphics.drawable.Drawable;

public class TabItem
{
	/**
	 * The title is stored through setTabTitle; the drawable stays null and the tab unselected
	 * until they are set.
	 */
	public TabItem(String title)
	{
		setTabTitle(title);
	}
	
	private Drawable tabDrawable;
	private String tabTitle;
	private boolean isSelected;
	public Drawable getTabDrawable()
	{
		return tabDrawable;
	}

	public void setTabDrawable(Drawable tabDrawable)
	{
		this.tabDrawable = tabDrawable;
	}
	
	public String getTabTitle() {
		return tabTitle;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setTabTitle(String tabTitle) {
		this.tabTitle = tabTitle;
	}
}
