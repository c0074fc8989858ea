/*
 * Stand-in for the PDF renderer library's reader view. It renders no pages: a plain background.
 */
package com.dranonix.ilit.instructor.view20;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.radaee.pdf.Document;

public class ReaderController extends View {

	public ReaderController(Activity activity) {
		super(activity);
		setBackgroundColor(Color.LTGRAY);
	}

	public void open(Document doc) {
	}

	public void close() {
	}
}
