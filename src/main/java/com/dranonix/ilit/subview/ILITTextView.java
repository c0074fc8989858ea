/*
 * Adds no behaviour of its own; both constructors pass straight through to TextView.
 */
package com.dranonix.ilit.subview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's TextView type (a plain TextView).
 */
public class ILITTextView extends TextView {

	public ILITTextView(Context context) {
		super(context);
	}

	/**
	 * This constructor is the one used when the view is inflated from a layout.
	 */
	public ILITTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
