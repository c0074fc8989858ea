/*
 * Login screen that inflates its layout and, on every measure pass, compares the offered height
 * with the tallest height it has had so far. When the offered height is smaller, it hides the
 * footer and pulls the upper image up with a negative top margin. It restores both when the room
 * returns. The hosting context must implement OnLoginViewResizeListener and is told after each
 * adjustment.
 */
package com.dranonix.ilit.instructor.view20;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilit.utility.ILITUtility;

public class ILITLoginView extends RelativeLayout {
	private RelativeLayout loginUpperImgView = null, footerRLId=null;
	private View loginImagView;
	private ImageView loginLogo;
	private Button loginButton;

	private TextView studentTextView;
	private Context context;
	int largestHeight;
	private OnLoginViewResizeListener listener;
	public ILITLoginView(Context c) {
		super(c);
		context = c;
		// The cast throws ClassCastException unless the context implements
		// OnLoginViewResizeListener.
		listener = (OnLoginViewResizeListener) c;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Both sides of these tests are fixed literals, so only the final branch runs and the ilit
		// layout is always inflated.
		if("ilit".equalsIgnoreCase("myeld")){
			inflater.inflate(R.layout.myeld_login_relative_layout, this);
		}
		else if("ilit".equalsIgnoreCase("wtw")){
		}
		else{
			inflater.inflate(R.layout.ilit_login_relative_layout, this);
		}
		loginUpperImgView = (RelativeLayout)this.findViewById(R.id.loginUpperImgViewId);
		footerRLId = (RelativeLayout)this.findViewById(R.id.footerRLId);
		
		loginImagView = this.findViewById(R.id.loginbgId);	
		loginLogo = (ImageView)this.findViewById(R.id.ilitLogoId);
		loginButton = (Button)this.findViewById(R.id.loginButtonId);
		studentTextView = (TextView)this.findViewById(R.id.studentTVId);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
		// getHeight reports the last laid-out height, so largestHeight only grows. It is 0 before
		// the first layout, so the first pass takes the else branch.
		largestHeight = Math.max(largestHeight, getHeight());
	    LinearLayout.LayoutParams vlp;
	        // The cast requires the upper image's layout params to be LinearLayout params; any
	        // other type throws ClassCastException here.
	        vlp = (LinearLayout.LayoutParams) loginUpperImgView.getLayoutParams();

		if (largestHeight > proposedheight) {
			// The original layout was too big when adjusted to fit in the parent
			int diff = (largestHeight +ILITUtility.getNavigationBarHeight(context)-proposedheight) / 2;
			footerRLId.setVisibility(View.GONE);
			if(ILITUtility.hasNavBar(context)){
				vlp.setMargins(0, -diff-75, 0, 0);
			}
			else{
				vlp.setMargins(0, -diff-50, 0, 0);
			}
			
			loginUpperImgView.setLayoutParams(vlp);
			if(listener!=null)
				listener.onLoginViewResize();
		}
		else
		{
			footerRLId.setVisibility(View.VISIBLE);
			vlp.setMargins(0, 0, 0, 0);
			loginUpperImgView.setLayoutParams(vlp);
			if(listener!=null)
				listener.onLoginViewResize();
		}

		// Margins change before the superclass measures, so this same pass already uses the new
		// values.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public interface OnLoginViewResizeListener
	{
		public void onLoginViewResize();
	}
}
