/*
 * Builds the sketch toolbar from a layout and passes each button tap to the listener given at
 * construction, which does the undo, redo, colour, delete and close work. The owner drives the bar
 * the other way through the setters: it enables buttons, hides the drawing tools and tints the
 * colour swatch. Any touch that lands on the bar outside a button is consumed by the bar itself.
 */
package com.dranonix.ilit.instructor.canvas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dranonix.ilit.instructor.view.R;

@SuppressLint("ViewConstructor")
public class ILITInstructorSketchToolBarView extends LinearLayout implements View.OnClickListener, View.OnTouchListener
{
	/**
	 * Inflating with this view as root attaches the layout here and returns this view itself. The
	 * field stays null when no inflater is available.
	 */
	View		view	= null;
	private ILITInstructorSketchToolbarListener listener;
	public ImageView undoButton,redoButton, deleteButton; 
	/**
	 * The constructor never looks up recentDeleteButton, saveButton or templateButton, so their
	 * setters below stay no-ops until these public fields are assigned.
	 */
	public Button recentDeleteButton, colorButton, saveButton, templateButton, handleButton ;
	private   View colorBackgroundView;
	public ILITInstructorSketchToolBarView(Context context, ILITInstructorSketchToolbarListener l,boolean loaded) 
	{
		super(context);
		listener = l;
	
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Without an inflater every button field stays null, and only the setters that test for
		// null can then be called.
		if (inflater != null)
		{
			view = inflater.inflate(R.layout.ilit_vertical_scrible_tool_bar_layout, this);

			undoButton = (ImageView) findViewById(R.id.sketchToolbarUndoBtnId);
			undoButton.setOnClickListener(this);
			
			redoButton = (ImageView) findViewById(R.id.sketchToolbarRedoBtnId);
			redoButton.setOnClickListener(this);
			
			colorButton = (Button) findViewById(R.id.sketchToolbarColorBtnId);
			colorButton.setOnClickListener(this);
			colorBackgroundView =  findViewById(R.id.sketchToolbarColorViewId);
			
			deleteButton = (ImageView) findViewById(R.id.sketchToolbarDeleteBtnId);
			deleteButton.setOnClickListener(this);
			// Delete starts disabled until SetDeleteButtonEnable or SetScribbleButtonState turns
			// it on.
			deleteButton.setEnabled(false);
			
			handleButton = (Button) findViewById(R.id.sketchToolbarHandleBtnId);
			handleButton.setOnClickListener(this);
			
			// Works with onTouch, which consumes every touch on the bar's own background.
			setOnTouchListener(this);
		}
	}
	

	@Override
	public void onClick(View v)
	{
		// Dispatches on view id. Colour and delete pass the tapped view along, the handle button
		// reports a close, and ids not listed are ignored.
		switch (v.getId())
		{
		case R.id.sketchToolbarUndoBtnId:
			listener.OnSketchToolbarUndoButtonClicked();

			break;

		case R.id.sketchToolbarRedoBtnId:
			listener.OnSketchToolbarRedoButtonClicked();
			break;
			
			case R.id.sketchToolbarColorBtnId:
			listener.OnSketchToolbarColorButtonClicked(v);
			break;
			case R.id.sketchToolbarDeleteBtnId:
			listener.OnSketchToolbarDeleteButtonClicked(v);
			break;
			
			case R.id.sketchToolbarHandleBtnId:
			listener.OnSketchToolbarCloseButtonClicked();
			break;
		}
	}
	
	public interface ILITInstructorSketchToolbarListener
	{
		public void OnSketchToolbarUndoButtonClicked();
		public void OnSketchToolbarRedoButtonClicked();

		public void OnSketchToolbarColorButtonClicked(View v);
		public void OnSketchToolbarSizeChanged(int progress);
		public void OnSketchToolbarDeleteButtonClicked(View v);
		public void OnSketchToolbarCloseButtonClicked();
	}
	
	public void setSeekbarSize(int size)
	{
	}
	/**
	 * Uses INVISIBLE rather than GONE, so the hidden tools keep their space and the bar does not
	 * resize. The handle button is never changed here, so it stays visible for closing the bar.
	 */
	public void showHideSketchTools_(boolean state){
		
		
		if(state){
			undoButton.setVisibility(View.VISIBLE);
			redoButton.setVisibility(View.VISIBLE);
			colorButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			// The toolbar's layout holds no recent-delete or template button.
			if (recentDeleteButton != null) recentDeleteButton.setVisibility(View.VISIBLE);
			if (templateButton != null) templateButton.setVisibility(View.VISIBLE);
		}else{
		   undoButton.setVisibility(View.INVISIBLE);
		   redoButton.setVisibility(View.INVISIBLE);
		   colorButton.setVisibility(View.INVISIBLE);
		   deleteButton.setVisibility(View.INVISIBLE);
		   if (recentDeleteButton != null) recentDeleteButton.setVisibility(View.INVISIBLE);
		   if (templateButton != null) templateButton.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Takes an ARGB int as setBackgroundColor does, for example 0xFFFF0000 for opaque red. Nothing
	 * happens if the swatch view was not found.
	 */
	public void setColorButtonBGColor(int color)
	{
		if(colorBackgroundView != null)
		{
			colorBackgroundView.setBackgroundColor(color);
		}

	}
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning true marks the event as consumed, so touches on the toolbar background are not
		// passed back to the parent.
		return true;
	}


	public void IsEnableTemplateSelectionButton(boolean isEnable) {
		if(templateButton != null){
			templateButton.setEnabled(isEnable);
	    }
	}
	
	public void SetSavedScribbleButtonEnable(boolean isEnable){
		if(recentDeleteButton != null){
			recentDeleteButton.setEnabled(isEnable);
		}
	}
	
	/**
	 * Sets save and delete together, so it overrides any earlier SetDeleteButtonEnable call.
	 */
	public void SetScribbleButtonState(boolean isEnable){
		if(saveButton != null){
			saveButton.setEnabled(isEnable);
		}
		if(deleteButton != null){
			deleteButton.setEnabled(isEnable);
		}
	}
	
	public void SetUndoButtonEnable(boolean isEnable){
		if(undoButton != null){
			undoButton.setEnabled(isEnable);
		}
	}
	public void SetRedoButtonEnable(boolean isEnable){
		if(redoButton != null){
			redoButton.setEnabled(isEnable);
		}
	}
	
	public void SetDeleteButtonEnable(boolean isEnable){
		if(deleteButton != null){
			deleteButton.setEnabled(isEnable);
		}
	}

}
