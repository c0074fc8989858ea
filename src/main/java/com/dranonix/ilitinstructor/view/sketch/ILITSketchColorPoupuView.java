/*
 * Builds a popup color picker for sketching: ten color swatch buttons in two rows of five, a
 * larger frame button drawn over the chosen swatch, and a seekbar with a pixel label for stroke
 * size. Taps and seekbar moves are passed on through ILITSketchColorbarListener as a color name or
 * a size. onLayout sizes the gaps from the given width and then calls back so the owner can react
 * to the popup's size. The frame's tag holds the current color name, and both onLayout and the
 * public setter use it to find which swatch to frame.
 */
package com.dranonix.ilitinstructor.view.sketch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilit.instructor.view20.ILITInstructorApplication;
import com.dranonix.ilit.instructor.view20.StateSafeClass;
import com.dranonix.ilit.utility.ILITUtility;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class ILITSketchColorPoupuView extends ViewGroup implements
		View.OnClickListener, View.OnTouchListener {
	private static final String TAG = null;
	private ArrayList<String> colorList = null;
	private ArrayList<Button> buttonList = null;
	private int[] colorResourceIdList = null;
	private ILITSketchColorbarListener listener = null;
	/**
	 * Sizes are in pixels. The constructor replaces these starting values with density-scaled
	 * ones, and onLayout recomputes PADDING from the actual width.
	 */
	private int BUTTON_WIDTH = 45;
	private int BUTTON_HEIGHT = 35;
	private int PADDING = 25;
	private int TOP_MARGIN = 10;
	private int SELECTION_BUTTON_WIDTH = 68;
	private int SELECTOIN_BUTTON_HEIGHT = 58;
	private int SELECTION_BUTTON_LEFT_PADDING = 11;
	private int SELECTION_BUTTON_RIGHT_PADDING = 12;
	int SEEKBAR_HEIGHT=20;
	float scale=1;
	private Button selectedButton;
	private TextView sizeValueTextView;
	private SeekBar sizeSeekbar;
	Animation inAnimation, outAnimation;
	private ILITInstructorApplication myApp;


	public ILITSketchColorPoupuView(Context context,
			ILITSketchColorbarListener listener) {
		super(context);
		// The context must be a StateSafeClass and, for the inflater below, an Activity; any other
		// context fails the cast with a ClassCastException. The application object is read from
		// StateSafeClass's static field, not from this instance.
		StateSafeClass parentActivity = ((StateSafeClass)context);
		myApp=StateSafeClass.myApp;
		scale=context.getResources().getDisplayMetrics().density;
		// Density scaling: at density 2, SEEKBAR_HEIGHT becomes 40 and each swatch 58 by 58
		// pixels.
		SEEKBAR_HEIGHT=(int) (SEEKBAR_HEIGHT*scale);
		TOP_MARGIN =(int) (TOP_MARGIN*scale);
		
		BUTTON_WIDTH = (int)(29*scale);
		BUTTON_HEIGHT =(int) (29*scale);
		PADDING = (int)(15*scale);
		TOP_MARGIN = (int)(10*scale);
		SELECTION_BUTTON_WIDTH =(int) (40*scale);
		SELECTOIN_BUTTON_HEIGHT = (int)(40*scale);
		SELECTION_BUTTON_LEFT_PADDING = (int)(7*scale);
		SELECTION_BUTTON_RIGHT_PADDING = (int)(5*scale);
		
		this.listener = listener;
		// colorList and colorResourceIdList are parallel by index: entry i names the color whose
		// drawable is at position i, and that name becomes button i's tag.
		this.colorList = new ArrayList<String>();
		this.colorList.add("White");
		this.colorList.add("Green");
		this.colorList.add("Light_blue");
		this.colorList.add("Dark_blue");
		this.colorList.add("Violet");
		this.colorList.add("Pink");
		this.colorList.add("Red");
		this.colorList.add("Orange");
		this.colorList.add("Yellow");
		this.colorList.add("Black");

		this.colorResourceIdList = new int[this.colorList.size()];
		this.colorResourceIdList[0] = R.drawable.white;
		this.colorResourceIdList[1] = R.drawable.green;
		this.colorResourceIdList[2] = R.drawable.light_blue;
		this.colorResourceIdList[3] = R.drawable.dark_blue;
		this.colorResourceIdList[4] = R.drawable.violet;
		this.colorResourceIdList[5] = R.drawable.pink;
		this.colorResourceIdList[6] = R.drawable.red;
		this.colorResourceIdList[7] = R.drawable.orange;
		this.colorResourceIdList[8] = R.drawable.yellow;
		this.colorResourceIdList[9] = R.drawable.black;

		setBackgroundResource(R.drawable.lmgc_dialog_bg);

		this.buttonList = new ArrayList<Button>();
		for (int i = 0; i < this.colorList.size(); i++) {
			Button button = new Button(context);
			button.setBackgroundResource(this.colorResourceIdList[i]);
			button.setWidth(BUTTON_WIDTH);
			button.setHeight(BUTTON_HEIGHT);
			button.setTag(this.colorList.get(i));
			this.buttonList.add(button);
			button.setOnClickListener(this);
			this.addView(button);

		}

		// Added after the swatches so it is drawn on top of them. Its tag starts at White, index
		// 0, which matches the first swatch.
		this.selectedButton = new Button(context);
		this.selectedButton.setWidth(SELECTION_BUTTON_WIDTH);
		this.selectedButton.setHeight(SELECTOIN_BUTTON_HEIGHT);
		this.selectedButton.setBackgroundResource(R.drawable.color_selection);
		this.addView(selectedButton);
		this.selectedButton.setOnClickListener(this);
		this.selectedButton.setTag(this.colorList.get(0));
		
		setOnTouchListener(this);
		
		 inAnimation = AnimationUtils.loadAnimation(context,
		  R.anim.ilit_view_animation_bottom_to_top);
		
		
		 outAnimation = AnimationUtils.loadAnimation(context,
		  R.anim.ilit_view_animation_top_to_bottom);
		 
		// Inflating size seekbar
			LayoutInflater inflater = (LayoutInflater) ((Activity)context)
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.sizeSeekbar = (SeekBar) inflater.inflate(
					R.layout.ilit_seekbar_layout,null);
			// The range is 0 to 20, starting at 3. The label below is given the same starting
			// value directly, because it is created after the progress is set.
			sizeSeekbar.setMax(20);
			sizeSeekbar.setOnSeekBarChangeListener(onSizeSeekBarChangedListener);
			sizeSeekbar.setVisibility(View.VISIBLE);

			
		
			sizeSeekbar.setProgress(3);
			addView(sizeSeekbar);
			this.sizeValueTextView = new TextView(context);
			sizeValueTextView.setTextColor(Color.BLACK);
			sizeValueTextView.setGravity(Gravity.CENTER);
			sizeValueTextView.setText(""+3+"px");
			sizeValueTextView.setTextSize(10);
			addView(sizeValueTextView);
	}

	private SeekBar.OnSeekBarChangeListener onSizeSeekBarChangedListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar,
				int progress, boolean fromUser) {
			if (sizeValueTextView != null) {
				// Values under 3 are shown and reported as 3, though the seekbar itself may sit
				// lower: progress 1 shows "3px" and the listener receives 3.
				if(progress<3)
					progress=3;
				sizeValueTextView.setText(""+progress+"px");
			}
			if (listener != null) {
				listener.OnSketchToolbarSizeChanged(progress);
			}
		}

	};
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Work happens only when the bounds change, so the swatches and frame keep their positions
		// across other layout passes.
		if (changed) {
			if (this.buttonList != null) {
				int topMargin = TOP_MARGIN;
				// r - l is the available width, split into six equal gaps around five buttons.
				// With a width of 400 and BUTTON_WIDTH=58, PADDING is (400-290)/6 = 18.
				PADDING = (r - l - BUTTON_WIDTH * 5) / 6;
				for (int i = 0; i < 5; i++) {
					Button button = this.buttonList.get(i);
					if (i == 0)
						button.layout(PADDING, TOP_MARGIN, PADDING
								+ BUTTON_WIDTH, TOP_MARGIN + BUTTON_HEIGHT);
					else
						button.layout(PADDING + BUTTON_WIDTH * i + PADDING * i,
								TOP_MARGIN, PADDING + BUTTON_WIDTH * i
										+ PADDING * i + BUTTON_WIDTH,
								TOP_MARGIN + BUTTON_HEIGHT);
				}
				// From here TOP_MARGIN holds running y offsets. The field gets its own value back
				// at the end of the layout, for the next layout and getColorToolHeight.
				TOP_MARGIN = TOP_MARGIN + BUTTON_HEIGHT + TOP_MARGIN * 3;
				// The second row uses swatches 5 to 9. At density 2, TOP_MARGIN is 20, so this row
				// starts at 20 + 58 + 60 = 138.
				for (int i = 0; i < 5; i++) {
					Button button = this.buttonList.get(i + 5);
					if (i == 0)
						button.layout(PADDING, TOP_MARGIN, PADDING
								+ BUTTON_WIDTH, TOP_MARGIN + BUTTON_HEIGHT);
					else
						button.layout(PADDING + BUTTON_WIDTH * i + PADDING * i,
								TOP_MARGIN, PADDING + BUTTON_WIDTH * i
										+ PADDING * i + BUTTON_WIDTH,
								TOP_MARGIN + BUTTON_HEIGHT);
				}

				// Places the frame over the button of the color it reports.
				SetSelectedColor(this.buttonList.get(colorList.indexOf(selectedButton.getTag())));

				// The seekbar row starts two swatch heights below the second row: 138 + 116 = 254
				// at density 2. The seekbar ends 2.5 paddings short of the right edge, and the
				// size label fills that strip.
				TOP_MARGIN = TOP_MARGIN + BUTTON_HEIGHT * 2;
				sizeSeekbar.layout(PADDING, TOP_MARGIN, r - l - (int) (2.5 * PADDING),
						(TOP_MARGIN + SEEKBAR_HEIGHT));

				sizeValueTextView.layout( r - l - (int) (2.5 * PADDING), 
						TOP_MARGIN, r - l,
						(TOP_MARGIN + SEEKBAR_HEIGHT));
				TOP_MARGIN = topMargin;
			}

			// Called after every changed layout, including when the swatch list is absent.
			if (this.listener != null) {
				this.listener.OnColorPopupSizeChanged();
			}
		}
	}


	@Override
	public void onClick(View v) {
		if (listener != null) {
			this.listener.onColorbarSelectedColor(v.getTag().toString());
		}
		// A tap on the frame reports its current color again without moving it. A tap on a swatch
		// copies that swatch's name into the frame tag and moves the frame.
		if (v != this.selectedButton) {
			this.selectedButton.setTag(v.getTag().toString());
			SetSelectedColor(v);
		}
	}

	/**
	 * Unknown names are ignored. This moves the frame and sets its tag, so a tap on the frame
	 * reports the color it shows; the listener is not called.
	 */
	public void setSelectedColor(String color) {

		if (colorList != null) {
			int index = colorList.indexOf(color);
			if (index > -1 && buttonList != null && buttonList.size() > index) {
				View v = buttonList.get(index);
				this.selectedButton.setTag(color);
				SetSelectedColor(v);
			}
		}

	}

	private void SetSelectedColor(View v) {
		try {
			// The frame is larger than a swatch and is offset up and left so the swatch sits
			// inside it. At density 2 its top is 18 - 7 = 11 pixels above the swatch and its left
			// edge 14 pixels left of it. Exceptions, such as from a null view, are logged, not
			// thrown.
			int top = (v.getTop() - (int) (9 * scale) + (int) (3.5 * scale));
			selectedButton.layout(v.getLeft() - SELECTION_BUTTON_LEFT_PADDING,
					top, v.getLeft() - SELECTION_BUTTON_RIGHT_PADDING
							+ SELECTION_BUTTON_WIDTH, top
							+ SELECTOIN_BUTTON_HEIGHT);
		} catch (Exception ex) {
			ILITUtility.log(TAG, "SetSelectedColor " + ex);
		}
	}


	public int getColorToolWidth() {
		// Uses the current PADDING. Before the first layout, at density 2, this gives 58*5 + 30*6
		// = 470. After a layout at width 400 it gives 290 + 18*6 = 398, with two pixels lost to
		// integer division.
		return BUTTON_WIDTH * 5 + PADDING * 6;
	}

	public int getColorToolHeight() {
		// Adds the top margin, two frame heights, six more margins and the seekbar height; at
		// density 2 this is 20 + 160 + 120 + 40 = 340 pixels. onLayout restores TOP_MARGIN, so the
		// result does not depend on whether a layout has run.
		return TOP_MARGIN + SELECTOIN_BUTTON_HEIGHT * 2 + TOP_MARGIN * 6
				+ SEEKBAR_HEIGHT;
	}
	/**
	 * Implemented by the owner of the popup, which receives the tapped color name, a signal after
	 * each changed layout, and stroke sizes of at least 3.
	 */
	public interface ILITSketchColorbarListener {
		public void onColorbarSelectedColor(String tag);

		public void OnColorPopupSizeChanged();

		public void OnSketchToolbarSizeChanged(int progress);
	}

	/**
	 * Returning true consumes every touch on the popup's background, so it does not fall through
	 * to views beneath.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return true;
	}

	// Visibility changes are ignored for this popup
	@Override
	public void setVisibility(int visibility) {
	}
	

	/**
	 * A changed value reaches onProgressChanged just like a user move, so the label and listener
	 * are updated and the 3-pixel minimum applies. Values above 20 are held at the seekbar's
	 * maximum.
	 */
	public void setStrokeWidth(int strokewidth) {
		
		if(sizeSeekbar!=null){
 		sizeSeekbar.setProgress(strokewidth);
		}
	}
	
}
