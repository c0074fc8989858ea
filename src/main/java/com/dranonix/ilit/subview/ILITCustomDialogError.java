/*
 * Shows a non-cancelable error or confirmation dialog whose buttons report back through
 * ILITCustomDialogErrorListener. The caller builds it with a listener, then calls setDialogText to
 * fill in the title and message. That call also picks the single OK button or the yes/no pair by
 * alert type, and stores the type so each click hands it to the listener.
 */
package com.dranonix.ilit.subview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranonix.ilit.instructor.view.R;

public class ILITCustomDialogError extends Dialog implements android.view.View.OnClickListener{

	/**
	 * Stays -1 until setDialogText or setAlertType runs, so a click before either reports -1.
	 */
	private int alertType = -1;
	
	public final static int ALERT_CLEAR_SCRIBBLE			= 0x01;
	public final static int ALERT_LEAVE_SESSION				= 0x02;
	public final static int ALERT_SIMPLE_MESSAGE			= 0x03;
	public final static int ALERT_SEESION_TIMEOUT			= 0x07;
	public final static int ALERT_RETRY						= 0x0a;
	public final static int ALERT_SUBMIT						= 0x0b;

	/**
	 * Several codes share values: ALERT_ENDSESSION and INFO_TYPE_ERROR are both 0,
	 * ALERT_CLEAR_SCRIBBLE and INFO_TYPE_WARNIGN both 1, ALERT_LEAVE_SESSION and INFO_NETWORK both
	 * 2, so neither listeners nor setDialogText can tell them apart.
	 */
	public final static int ALERT_ENDSESSION				= 0x00;
	public final static int INFO_TYPE_ERROR 		= 0x00;
	public final static int INFO_NETWORK 		= 0x02;
	public final static int INFO_TYPE_WARNIGN 	= 0x01;
	public final static int ALERT_DISTRICT_NOT_FOUND =0x09;
	
	private ILITCustomDialogErrorListener listener;
	Context context;
	LayoutInflater inflater;
	
	private TextView titleView;
	private TextView messageView;
	private TextView yesButton;

	private LinearLayout yesNoButtonLayout;
	
	private TextView cancelButton;
	private TextView okButton;
	
	public ILITCustomDialogError(Context _context, int themeID, ILITCustomDialogErrorListener _listener)
	{
		super(_context, themeID);
		context = _context;
		listener = _listener;

		// The content view has to be set before the findViewById lookups below, which search it;
		// the window is then sized to wrap the layout instead of filling the screen.
		this.setContentView(R.layout.custom_dialog_error);	
		this.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		titleView = (TextView) findViewById(R.id.tvmessagedialogtitle);
		this.setCancelable(false);
		yesNoButtonLayout = (LinearLayout) findViewById(R.id.buttonContainer);
		messageView = (TextView) findViewById(R.id.tvmessagedialogtext);
		messageView.setTextColor(Color.BLACK);
		yesButton = (TextView) findViewById(R.id.bmessageDialogYes);
		yesButton.setOnClickListener(this);
		
		cancelButton = (TextView) findViewById(R.id.bmessageDialogNo);
		cancelButton.setOnClickListener(this);
		
		okButton = (TextView) findViewById(R.id.bmessageDialogOK);
		okButton.setOnClickListener(this);
		okButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		
		// None of the three button cases dismisses the dialog, so it stays open after a click
		// unless the listener closes it; only a click from some other view falls through to
		// dismiss.
		switch (v.getId()) {
			case R.id.bmessageDialogOK:
				if (listener != null)
				{
					listener.OnAlertOkButtonClicked(this.getAlertType());
				}
				break;
			case R.id.bmessageDialogNo:
				if (listener != null)
				{
					listener.OnAlertCancelButtonClicked(this.getAlertType());
				}	
				break;
				
			case R.id.bmessageDialogYes:	
				if (listener != null)
				{
					listener.OnAlertYesButtonClicked(this.getAlertType());
				}
				break;	
				
			default:
					this.dismiss();
				break;
		}
	}
	
	public void setDialogText(String title,String message, int type)
	{
		titleView.setText(title);
		
		// Example: type 3 or 7 shows only OK; types 0 and 1 show the yes/no pair with its current
		// labels; types 10 and 11 also relabel that pair; any other value, such as 2 or 9, reaches
		// the final else.
		if (type == ALERT_SIMPLE_MESSAGE)
		{
			okButton.setVisibility(View.VISIBLE);
			yesNoButtonLayout.setVisibility(View.GONE);			
		}
		else if (type == ALERT_SEESION_TIMEOUT)
		{
			okButton.setVisibility(View.VISIBLE);
			yesNoButtonLayout.setVisibility(View.GONE);			
		}
		else if (type == INFO_TYPE_ERROR)
		{
			okButton.setVisibility(View.GONE);
			yesNoButtonLayout.setVisibility(View.VISIBLE);		
		}
		else if (type == INFO_TYPE_WARNIGN)
		{
			okButton.setVisibility(View.GONE);
			yesNoButtonLayout.setVisibility(View.VISIBLE);	
		}
		else if (type == ALERT_RETRY)
		{
			okButton.setVisibility(View.GONE);
			yesNoButtonLayout.setVisibility(View.VISIBLE);
			// These labels stay on the buttons after later calls, since no other branch sets them.
			yesButton.setText("Retry");
			cancelButton.setText("Cancel");
		}
		
		else if (type == ALERT_SUBMIT)
		{
			okButton.setVisibility(View.GONE);
			yesNoButtonLayout.setVisibility(View.VISIBLE);
			yesButton.setText("OK");
			cancelButton.setText("Cancel");
		}
		else{
			if (title == null)
			{
				titleView.setVisibility(View.GONE);
				okButton.setVisibility(View.VISIBLE);
			}
			else
			{
				titleView.setText(title);
				okButton.setVisibility(View.INVISIBLE);	
			}	
		}
		
		messageView.setText(message);
		// Stored last so the next button click reports the type passed in here.
		this.setAlertType(type);
	}
	
	public void setAlertType(int type)
	{
		this.alertType = type;
	}
	
	public int getAlertType()
	{
		return this.alertType;
	}
	
	public interface ILITCustomDialogErrorListener
	{
		void OnAlertYesButtonClicked(int _alertType);
		void OnAlertCancelButtonClicked(int _alertType);
		void OnAlertOkButtonClicked(int _alertType);
	}
	
}
