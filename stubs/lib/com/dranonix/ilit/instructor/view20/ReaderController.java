/*
 * Stand-in for the PDF renderer library's reader view. It renders no pages: it shows the open
 * document's file name on a plain background.
 */
package com.dranonix.ilit.instructor.view20;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.radaee.pdf.Document;

import java.io.File;

public class ReaderController extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text = "";

	public ReaderController(Activity activity) {
		super(activity);
		setBackgroundColor(Color.LTGRAY);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(18 * activity.getResources().getDisplayMetrics().density);
	}

	public void open(Document doc) {
		text = doc.getPath() == null ? "" : new File(doc.getPath()).getName();
		invalidate();
	}

	public void close() {
		text = "";
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, paint);
	}
}
