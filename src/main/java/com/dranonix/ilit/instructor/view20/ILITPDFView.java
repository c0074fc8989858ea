/*
 * Full-screen panel that hosts a caller-supplied PDF view under a title bar with a back button.
 * The context must implement ILITPDFViewListener. It is told when a PDF is attached and, on back,
 * whether broadcasting stopped since then. Broadcast callbacks disable the back button while a
 * broadcast runs.
 */
package com.dranonix.ilit.instructor.view20;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilit.utility.ILITUtility;

public class ILITPDFView extends RelativeLayout implements View.OnClickListener, ILITBroadcastListener
{
	private RelativeLayout containerView;
	private TextView titleTV;
	private Button backButton;
	ILITPDFViewListener pdfViewListener;
	/**
	 * Reset to false on each attach and by onBroadcastStart; only onBroadcastStop sets it to true.
	 */
	private boolean isBroadcastStopped;

	public ILITPDFView(Context context)
	{
		super(context);
		pdfViewListener = (ILITPDFViewListener) context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ilit_pdf_layout, this);
		containerView = (RelativeLayout) view.findViewById(R.id.pdfContainerViewID);
		titleTV = (TextView) view.findViewById(R.id.titleBarID);
		backButton = (Button) view.findViewById(R.id.backButtonID);
		backButton.setOnClickListener(this);

		setClickable(false);
	}

	public void resetTitle()
	{
		titleTV.setText("");
	}
	/**
	 * The title is parsed as HTML, so tags render and entities are decoded. Each call adds another
	 * child, and earlier ones are removed only by hide or back.
	 */
	public void attachPDFView(View pdfView, String pdfTitle)
	{
		isBroadcastStopped = false;
		titleTV.setText(Html.fromHtml(pdfTitle));
		containerView.addView(pdfView);
		pdfViewListener.onPDFShow();
	}

	/**
	 * Unlike the back button, this uses GONE and does not notify the listener.
	 */
	public void hide()
	{
		this.setVisibility(View.GONE);
		containerView.removeAllViews();
	}

	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.backButtonID:
			this.setVisibility(View.INVISIBLE);
			pdfViewListener.onPDFHide(isBroadcastStopped);
			containerView.removeAllViews();
			break;
		}
	}
	public interface ILITPDFViewListener
	{
		public void onPDFShow();
		public void onPDFHide(boolean isStopBroadcasting);
	}

	@Override
	public void onBroadcastStart()
	{
		isBroadcastStopped = false;
		backButton.setEnabled(false);
	}

	@Override
	public void onBroadcastStop()
	{
		isBroadcastStopped = true;
		ILITUtility.log("ILITPDFViEW", "onBroadcastStop : ");
		backButton.setEnabled(true);
	}
}
