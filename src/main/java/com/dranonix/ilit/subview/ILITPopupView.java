/*
 * Wraps a focusable PopupWindow around a caller-supplied content view, sized at construction, that
 * closes itself when a touch lands outside it. Callers show it either below an anchor or at given
 * coordinates, may move it with updatePopup, and close it with dismisWindow.
 */
package com.dranonix.ilit.subview;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.dranonix.ilit.instructor.view.R;

public class ILITPopupView {
		
	private PopupWindow poupWindow;
	
	public ILITPopupView(Context context, View contentViev, int width, int hight, int animation)
	{
		poupWindow = new PopupWindow(context);
		poupWindow.setOutsideTouchable(false);
		poupWindow.setFocusable(true);
		poupWindow.setTouchable(true);
		poupWindow.setWidth(width);
		poupWindow.setHeight(hight);
		poupWindow.setContentView(contentViev);
		poupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lmgc_transparent));
		// Passing -1 keeps the window's default animation.
		if(animation != -1)
		poupWindow.setAnimationStyle(animation);
		
		// Dismiss the popup when a touch lands outside of it
		poupWindow.setTouchInterceptor(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					poupWindow.dismiss();
					return true; 
					}
				return false;
			}
		
		});
		
	}
	
	public void showPopup(View anchorView)
	{
		poupWindow.showAsDropDown(anchorView);
	}
	
	public void showPopup(View anchorView, int x, int y)
	{
		if(poupWindow != null)
		poupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
	}
	
	public void updatePopup(int x, int y){
		// The two -1 values keep the current width and height; true forces the update even if the
		// position is unchanged.
		poupWindow.update(x, y, -1, -1, true);
	}
	
	public void dismisWindow(){
		poupWindow.dismiss();
	}
	
	public Boolean getPopUpStatus()
	{
		return poupWindow.isShowing();
	}
}
