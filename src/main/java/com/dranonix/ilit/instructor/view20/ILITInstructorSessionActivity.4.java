package com.dranonix.ilit.instructor.view20;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dranonix.ilit.bitmap.ILITImageCacher;
import com.dranonix.ilit.bitmap.ILITImageDownloader;
import com.dranonix.ilit.bitmap.ILITImageUtils;
import com.dranonix.ilit.core.ILITBroadcastItem;
import com.dranonix.ilit.core.ILITSessionItem;
import com.dranonix.ilit.core.Student;
import com.dranonix.ilit.instructor.canvas.ILITInstructorSketchToolBarView;
import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilit.network.ILITHttpConnection;
import com.dranonix.ilit.network.callservice.CallWebAPI;
import com.dranonix.ilit.network.callservice.DoWork;
import com.dranonix.ilit.subview.CustomClassListAdapter;
import com.dranonix.ilit.subview.ILITCustomDialogError;
import com.dranonix.ilit.subview.ILITPopupView;
import com.dranonix.ilit.subview.PendingClassFormFragment;
import com.dranonix.ilit.subview.PendingClassListAdapter;
import com.dranonix.ilit.subview.StudentListAdapter;
import com.dranonix.ilit.utility.CommonResponseCode;
import com.dranonix.ilit.utility.DownloadQueueManager;
import com.dranonix.ilit.utility.ILITEventLogger;
import com.dranonix.ilit.utility.ILITMessagePackets;
import com.dranonix.ilit.utility.ILITUtility;
import com.dranonix.ilitinstructor.view.sketch.ILITCanvasView;
import com.dranonix.ilitinstructor.view.sketch.ILITSketchColorPoupuView;
import com.dranonix.ilitinstructor.view.sketch.ILITSketchObject;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ILITInstructorSessionActivity extends StateSafeClass
		implements PendingClassFormFragment.ILITPendingClassListener, PendingClassListAdapter.OnOpenListener,
		CustomClassListAdapter.OnHideListener, CommonResponseCode, ILITCustomDialogError.ILITCustomDialogErrorListener,
		ILITCanvasView.ILITCanvasListener, ILITInstructorSketchToolBarView.ILITInstructorSketchToolbarListener,
		View.OnClickListener, ILITWebview.ILITWebviewListener, ILITPDFView.ILITPDFViewListener,
		ILITSketchColorPoupuView.ILITSketchColorbarListener, DownloadQueueManager.DownloadQueueListener {

	// width of screen in pixels
	private int SCREEN_WIDTH = 320;

	// height of screen in pixels
	private int SCREEN_HEIGHT = 480;


	// for showing progress dialogue
	private Dialog progressDialog;


	private LogoutHandler logoutHandler;

	private long logoutStartTime;

	// student list of the session
	private ArrayList<Student> studentList;

	private PopupWindow studentsPopup;

	private boolean isFullScreenMode = false;

	private ILITInstructorSketchToolBarView sketchToolbarView = null;

	private ILITCanvasView sketchView;

	private ILITSketchColorPoupuView sketchColorbarView = null;

	private ILITPopupView colorToolPopupWindow;

	// ratio of the base size to the actual size
	public float WIDTH_RATIO = 1.0f;
	public float HEIGHT_RATIO = 1.0f;

	public RelativeLayout baseRelativeLayout;

	public RelativeLayout footerBarContainer;

	public RelativeLayout scribbleContainer;
	

	private ILITCustomDialogError alertDialog;

	private ListView studentListView;

	

	private String imageURL;
	private ImageView sketchImageView;
	private ILITImageDownloader imageFatcher;
	private ILITWebview ilitwebView;

	private ProgressBar backgroundProgress;
	private ILITBroadcastItem currentBroadcastItem;
	private ILITSessionItem currentProjectedItem;

	private PopupWindow debugPopup;

	// background download details
	private TextView downloadURLTV;
	private TextView downloadStatusTV;
	private String currentDownloadURL = null;



	private String rosterResponse;

	private void showHideStudentPopup(View v) {
		ILITUtility.log(TAG, "showHideStudent Popup");
		if (studentsPopup != null) {
			studentList = new ArrayList<>();
			// The empty-list warning is hidden first and shown again only when the parsed list has
			// no students.
			studentsPopup.getContentView().findViewById(R.id.warningMessageContainerID).setVisibility(View.GONE);
			setStudentListData();
			// Showing or dismissing, the list is still reset and reloaded below.
			if (!studentsPopup.isShowing()) {
				// Right-aligns the popup and sits its bottom 14 px below the top of the footer
				// bar. With 320x480, a 200x300 popup and a 60 px footer, x = 120 and y = 480 -
				// (300 + 60 - 14) = 134, so the bottom is at 434 while the footer starts at 420.
				studentsPopup.showAtLocation(v, 0, SCREEN_WIDTH - studentsPopup.getWidth(), SCREEN_HEIGHT
						- (studentsPopup.getHeight() + footerBarContainer.getHeight() - 14));
			} else {
				studentsPopup.dismiss();
			}
		}
		
		StudentListAdapter adapter = new StudentListAdapter(getApplicationContext(),studentList);
		studentListView.setAdapter(adapter);

		studentsPopup.getContentView().findViewById(R.id.listProgressBar).setVisibility(View.VISIBLE);

		// The roster is fetched only once per activity. Later opens reparse the cached,
		// username-merged response.
		if (rosterResponse == null) {
			CallWebAPI callWeb = new CallWebAPI(myApp);
			callWeb.GetRosterForClass(this, new DoWork() {

				@Override
				public void PostdoWork(Object obj) {
					rosterResponse = null;
					rosterResponse = obj.toString();
					// The raw response is compared with the last raw roster. Usernames are merged
					// in only when it changed; otherwise the merged copy from before is reused.
					// Either way rosterResponse ends up holding the merged form.
					if (!rosterResponse.equalsIgnoreCase(myApp.appConstants.responseRoaster)) {
						myApp.appConstants.responseRoaster = rosterResponse;
						myApp.appConstants.mergedRosterResponse = ILITMessagePackets.addUserNametoRoaster(myApp,
								rosterResponse);
						rosterResponse = myApp.appConstants.mergedRosterResponse;
					} else {
						rosterResponse = myApp.appConstants.mergedRosterResponse;
					}
					studentList = ILITMessagePackets.getStudentList(rosterResponse);
					setStudentListData();
					studentsPopup.getContentView().findViewById(R.id.listProgressBar).setVisibility(View.INVISIBLE);
					// show warning message, if list is empty
					if (studentList.size() == 0) {
						studentsPopup.getContentView().findViewById(R.id.warningMessageContainerID).setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void PostFailureWork(Object obj) {

				}
			});
		} else {
			studentList = ILITMessagePackets.getStudentList(rosterResponse);
			setStudentListData();
			studentsPopup.getContentView().findViewById(R.id.listProgressBar).setVisibility(View.INVISIBLE);
			// show warning message, if list is empty
			if (studentList.size() == 0) {
				studentsPopup.getContentView().findViewById(R.id.warningMessageContainerID).setVisibility(View.VISIBLE);
			}
		}

	}
	
	private void setStudentListData(){
	
		StudentListAdapter adapter = new StudentListAdapter(getApplicationContext(), studentList);
		studentListView.setAdapter(adapter);
	}

	/**
	 * used for debugging
	 */
	private TextView urlTV;
	private TextView responseTV;

	private void createDebugInfo() {
		RelativeLayout layoutToAdd = (RelativeLayout) findViewById(R.id.popupContainerID);
		LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View containerForMenus = layoutInflater.inflate(R.layout.debug_info_layout,
				layoutToAdd);

		// Half the screen in each direction, for example 160x240 on 320x480.
		debugPopup = new PopupWindow(containerForMenus, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		debugPopup.setOutsideTouchable(true);
		debugPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_menu_dropdown_panel_holo_light));
		debugPopup.setWidth(SCREEN_WIDTH / 2);
		debugPopup.setHeight(SCREEN_HEIGHT / 2);
		debugPopup.setAnimationStyle(R.style.popup);

		// add reference of all the TextView
		urlTV = (TextView) debugPopup.getContentView().findViewById(R.id.districtURLID);
		responseTV = (TextView) debugPopup.getContentView().findViewById(R.id.responseID);

	}

	// show background downloading progress details
	private void createBgProgressInfo() {
		RelativeLayout layoutToAdd = (RelativeLayout) findViewById(R.id.popupContainerID);
		LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View containerForMenus = layoutInflater
				.inflate(R.layout.progress_details_layout, layoutToAdd);

		bgProgressPopup = new PopupWindow(containerForMenus, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		bgProgressPopup.setOutsideTouchable(true);
		bgProgressPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.lmgc_transparent));
		bgProgressPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_menu_dropdown_panel_holo_light));
		// Half the screen wide and a sixth high, for example 160x80 on 320x480.
		bgProgressPopup.setWidth(SCREEN_WIDTH / 2);
		bgProgressPopup.setHeight(SCREEN_HEIGHT / 6);
		bgProgressPopup.setAnimationStyle(R.style.popup);
		
	}

	private PopupWindow bgProgressPopup;

	private void showHideDebugInfoPopup(View v) {
		if (debugPopup != null) {
			if (!debugPopup.isShowing()) {
				debugPopup.showAtLocation(v, 0, SCREEN_WIDTH - debugPopup.getWidth(), SCREEN_HEIGHT
						- (debugPopup.getHeight() + footerBarContainer.getHeight() - 14));
			} else {
				debugPopup.dismiss();
			}
		}

		debugPopup.getContentView().findViewById(R.id.debugProgressBar).setVisibility(View.VISIBLE);
		responseTV.setText("");
		// Built from the selected class's local server address, the product code and the district
		// ID.
		String url = myApp.appConstants.selectedClass.getLocalServerAddress() + "ListOfAvailableCacheForProductGrades"
				+ "/" + myApp.appConstants.PRODUCT_CODE + File.separator + myApp.appConstants.userInfo.getDistrictID();
		urlTV.setText(url);

		CallWebAPI callWeb = new CallWebAPI(myApp);
		callWeb.ListOfAvailableCacheForProductGrades(this, new DoWork() {

			@Override
			public void PostdoWork(Object obj) {
				responseTV.setText(obj.toString());
				debugPopup.getContentView().findViewById(R.id.debugProgressBar).setVisibility(View.INVISIBLE);

			}

			@Override
			public void PostFailureWork(Object obj) {

			}
		});
	}

	private void showHideDownloadDetailsWindow(View v) {

		if (bgProgressPopup != null) {
			if (!bgProgressPopup.isShowing()) {
				bgProgressPopup.showAtLocation(v, 0, SCREEN_WIDTH - bgProgressPopup.getWidth(), SCREEN_HEIGHT
						- (bgProgressPopup.getHeight() + footerBarContainer.getHeight() - 14));
			} else {
				bgProgressPopup.dismiss();
			}
		}

		// The download labels are looked up only here. Until this window has been opened once,
		// showBackgroundProgress and hideBackgroundProgress skip updating them.
		downloadURLTV = (TextView) bgProgressPopup.getContentView().findViewById(R.id.downloadURLTVID);
		downloadStatusTV = (TextView) bgProgressPopup.getContentView().findViewById(R.id.downloadStatusTVID);

		downloadURLTV.setText(currentDownloadURL);
		downloadStatusTV.setText("[...]");

		ILITUtility.log(TAG, "currentDownload : " + currentDownloadURL);
	}

	/**
	 * The dialog is built once and reused. It is not cancelable, so Back cannot dismiss it; only
	 * hideProgressDialog does.
	 */
	private void showProgressDialog() {
		if (null == progressDialog) {
			progressDialog = new Dialog(this, R.style.CustomProgressDialog);
			progressDialog.setContentView(R.layout.ilit_progress_dialog_layout);
			progressDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			progressDialog.setCancelable(false);
		}
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	public void updateBackgroundProgress(int progress) {
		if (backgroundProgress != null) {
			backgroundProgress.setProgress(progress);
		}
	}

	/**
	 * The bar restarts at 0 on each show. The labels are refreshed only when a download URL is
	 * set.
	 */
	public void showBackgroundProgress() {
		if (backgroundProgress != null) {
			backgroundProgress.setVisibility(View.VISIBLE);
			backgroundProgress.setProgress(0);
		}
		if (downloadURLTV != null && currentDownloadURL != null) {
			downloadURLTV.setText(currentDownloadURL);
			downloadStatusTV.setText("[...]");
		}
	}

	/**
	 * The bar is also reset to 0 on hide, so the next show never starts with a stale value.
	 */
	public void hideBackgroundProgress() {
		if (backgroundProgress != null) {
			backgroundProgress.setVisibility(View.INVISIBLE);
			backgroundProgress.setProgress(0);
		}

		if (downloadURLTV != null && currentDownloadURL != null) {
			downloadURLTV.setText("");
			downloadStatusTV.setText("");
		}
	}

	private void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void finishActivity() {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/**
	 * Type 7 sends the buffered event log, clears the views and closes the activity. The dialog is
	 * dismissed before acting.
	 */
	@Override
	public void OnAlertOkButtonClicked(int alertType) {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}

		switch (alertType) {

		// exit from the app
		case 7:
			ILITEventLogger.getInstance(myApp).sendBulkLog();
			clearViews();
			finishActivity();
			break;
		default:
			break;

		}
		
		ILITUtility.log(TAG, "alertType : " + alertType);
	}

	/**
	 * Unlike the OK handler, the dialog is dismissed only after the action runs. Logout errors are
	 * printed and do not stop the dismiss.
	 */
	@Override
	public void OnAlertYesButtonClicked(int alertType) {
		switch (alertType) {
		// logout from the session
		case 0:
			try {
				stopSessionAndLogout();

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// erase all scribble
		case 1:
			OnEraseAllButtonClicked();
			break;
		default:
			break;
		}

		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}

	@Override
	public void OnAlertCancelButtonClicked(int alertType) {
		if(alertDialog != null){
			alertDialog.dismiss();
		}
		
	}

	/**
	 * After erase-all nothing is left to undo, redo or delete. An empty record list with flag "Y"
	 * tells receivers to clear everything.
	 */
	public void OnEraseAllButtonClicked() {
		EraseAllScribble(true);
		SetUndoButtonState(false);
		SetRedoButtonState(false);
		SetDeleteButtonState(false);
		if(canPostScribbleData()){
			 JSONArray records = new JSONArray();
			 // erase all scribble
			 sendSketchCompleteMessage(records, "Y");
		} 
	}

	/**
	 * Erasing happens only when isActive is true. The scribble tool button is set to the opposite
	 * of isActive, so it is disabled after an erase.
	 */
	private void EraseAllScribble(boolean isActive) {
		if (null != sketchView) {
			if (isActive)
				sketchView.eraseAllScribble();

			SetScribbleToolButtonState(!isActive);
		}
	}

	private void EndSession() throws Exception {
		ILITHttpConnection httpConnection = new ILITHttpConnection(logoutHandler);
		String url = myApp.appConstants.BASE_URL + "Logout";
		httpConnection.post(
				url,
				ILITMessagePackets.getLogoutPacket(myApp, myApp.appConstants.selectedClass.getClassID(),
						myApp.appConstants.userInfo.getUserID()));
		// The start time is taken after the post call returns. The response goes to logoutHandler.
		logoutStartTime = System.currentTimeMillis();
	}

	/**
	 * The decode size is the longer screen side, so 320x480 gives 480. The cache name must match
	 * the one passed to findOrCreateCache.
	 */
	private void createImageFatcher() {

		ILITUtility.log(TAG, "cache memeory  " + ILITImageUtils.getMemoryClass(this));
		ILITImageCacher.ImageCacheParams cacheParams = new ILITImageCacher.ImageCacheParams("gc_images");
		cacheParams.setMemCacheSizePercent(0.25f);
		int maxSize;
		ILITUtility.log(TAG, "SCREEN_WIDTH "+SCREEN_WIDTH +"SCREEN_HEIGHT "+SCREEN_HEIGHT);
		if(SCREEN_HEIGHT > SCREEN_WIDTH){
			maxSize = SCREEN_HEIGHT;
		}else{
			maxSize = SCREEN_WIDTH;
		}
		imageFatcher = new ILITImageDownloader(this,maxSize);
		sketchImageView = new ImageView(this);
		imageFatcher.setImageCache(ILITImageCacher.findOrCreateCache(this, "gc_images"));

	}

	/**
	 * The toolbar starts hidden, pinned to the right edge and centered vertically. Its id is fixed
	 * at 100.
	 */
	private void createSketchToolbarView() {
		sketchToolbarView = null;
		sketchToolbarView = new ILITInstructorSketchToolBarView(this, this, true);
		RelativeLayout.LayoutParams prarams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		prarams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		prarams.addRule(RelativeLayout.CENTER_VERTICAL);
		sketchToolbarView.setLayoutParams(prarams);
		sketchToolbarView.setVisibility(View.INVISIBLE);
		sketchToolbarView.setId(100);
		baseRelativeLayout.addView(sketchToolbarView);
		sketchToolbarView.setColorButtonBGColor(ILITUtility.getColorObject("Red").getColor());
	}

	/**
	 * Any previous canvas is removed and its memory freed before a new one is made, so the
	 * container holds at most one canvas.
	 */
	private void createSketchView() {

		ILITUtility.log(TAG, "CreateSketchView ");

		if (sketchView != null) {
			scribbleContainer.removeView(sketchView);
			sketchView.clearAllMemory();
			sketchView = null;
		}
		RelativeLayout.LayoutParams prarams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		sketchView = null;
		sketchView = new ILITCanvasView(myApp, this, this, imageFatcher, sketchImageView, SCREEN_WIDTH,
				SCREEN_HEIGHT);
		prarams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		prarams2.addRule(RelativeLayout.BELOW, R.id.headerBarID);
		sketchView.setInstructor(true);
		sketchView.setLayoutParams(prarams2);

		sketchView.setVisibility(View.INVISIBLE);
		// Starts in red, the same color set on the toolbar color button.
		sketchView.setCurrentColor(ILITUtility.getColorObject("Red"));
		scribbleContainer.addView(sketchView);
	}

	/**
	 * The color bar and its popup are built only once. Later calls do nothing.
	 */
	private void createSketchColorbarView() {
		if (sketchColorbarView == null) {
			sketchColorbarView = null;
			sketchColorbarView = new ILITSketchColorPoupuView(this, this);
			int toolWidth = sketchColorbarView.getColorToolWidth();
			int toolHeight = sketchColorbarView.getColorToolHeight();
			RelativeLayout.LayoutParams prarams = null;
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				prarams = new RelativeLayout.LayoutParams(toolWidth, toolHeight);
			} else {
				prarams = new RelativeLayout.LayoutParams(toolWidth, toolHeight);
			}
			prarams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			colorToolPopupWindow = new ILITPopupView(this, sketchColorbarView, toolWidth, toolHeight, -1);

		}
	}

	/**
	 * Copies the canvas's current stroke width and color into the color bar and the toolbar
	 * button. It does nothing when there is no canvas, and errors are only logged.
	 */
	private void SetSketchToolColor() {
		try {

			if (null == sketchView)
				return;

			if (null != sketchColorbarView) {
				sketchColorbarView.setStrokeWidth((int) sketchView.getCurrentStrokeWidth());
			}
			String selectedColorName = sketchView.getCurrentColorObject().getColorName();
			int selectedColor = sketchView.getCurrentColorObject().getColor();

			if (null != sketchToolbarView) {
				sketchToolbarView.setColorButtonBGColor(selectedColor);
			}
			if (null != selectedColorName) {
				sketchColorbarView.setSelectedColor(selectedColorName);
			}
		} catch (Exception e) {
			ILITUtility.log(TAG, "OnSketchToolbarColorButtonClicked Exception " + e);
		}
	}

	private void OnFullScreenMode() {

		// Entering full screen hides the web view.
		isFullScreenMode = true;
		ilitwebView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Back never closes this activity. It only leaves a full-screen video if one is showing.
		if (ilitwebView != null) {

			if(ilitwebView.isVideoViewEnable()){
				ilitwebView.mWebChromeClient.onHideCustomView();
			}
			
		}
		
	}

	
	@Override
	public void OnWebViewFinishLoading() {
		ShowHideProgress(false);
	}

	
	@Override
	public void onCanvasDown(float x, float y){}

	
	@Override
	public void onCanvasMove(float x, float y){}

	
	/**
	 * At the end of a stroke, scribble and undo become enabled. The stroke is sent with erase flag
	 * "N", unlike the "Y" flag sent by erase-all.
	 */
	@Override
	public void onCanvasUp(float x, float y) {
		if (sketchView != null) {
			if(sketchView.isSektchEnabled()){
				
				SetScribbleToolButtonState(true);
				SetUndoButtonState(true);
				if (canPostScribbleData()) {

					String scribbleMessage = ILITMessagePackets.getSketchMessage(
							sketchView.getCurrentSketchObjet(),  
							true, false, 0, "",
							0, false, sketchView.getCurrentColorObject().getColorName(),
							sketchView.getCurrentStrokeWidth(), 0, "",
							"projection", sketchView.getCurrentInSampleSize(),
							true,WIDTH_RATIO,HEIGHT_RATIO);

					// The complete message carries the length of the inner scribble message along
					// with the message itself.
					String completeMessage = ILITMessagePackets.getCompleteSketchMessage("projection",
							scribbleMessage.length(), scribbleMessage);

					ILITSketchObject sketchObject = sketchView.getCurrentSketchObjet();
					JSONArray records = getScribbleRecords(sketchObject, completeMessage,
							1, "D");
					sendSketchCompleteMessage(records, "N");
				}
			}
		}
	}

	/**
	 * Every coordinate field gets the same x and y. If put rejects a value, such as a NaN
	 * coordinate, the error is printed and a partly filled object is returned.
	 */
	public JSONObject createSketchMessage(float x, float y, String type, String messageType) {
		JSONObject jRow = null;
		try {
			jRow = new JSONObject();
			jRow.put("t", "sketch");
			jRow.put("a", type);
			jRow.put("i", 0);
			jRow.put("x", x);
			jRow.put("y", y);
			jRow.put("fcx", x);
			jRow.put("fcy", y);
			jRow.put("scx", x);
			jRow.put("scy", y);
			jRow.put("mt", messageType);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jRow;
	}

	/**
	 * Routes scribble records by what is live. When broadcast and projection are both active on
	 * the same media, both get the records. When they show different media, only the one whose
	 * media ID matches imageURL gets them. When only one is active, it gets them whatever imageURL
	 * is. Any exception here is printed and swallowed.
	 */
	private void sendSketchMessage(JSONArray records, String isErase) {
		try {
			if (currentBroadcastItem != null && currentProjectedItem != null
					&& currentBroadcastItem.isBroadcasting() && currentProjectedItem.isProjecting()) {

				if (currentBroadcastItem.getMediaID().equalsIgnoreCase(currentProjectedItem.getMediaID())) {
					postProjectionScribbleData(records, isErase);
					postBroadcastScribbleData(records, isErase);
				} else {

					if (imageURL.equalsIgnoreCase(currentBroadcastItem.getMediaID())) {
						postBroadcastScribbleData(records, isErase);
					}
					if (imageURL.equalsIgnoreCase(currentProjectedItem.getMediaID())) {
						postProjectionScribbleData(records, isErase);
					}
				}

			} else if (currentBroadcastItem != null && currentBroadcastItem.isBroadcasting()) {
				postBroadcastScribbleData(records, isErase);
			} else if ((currentProjectedItem != null && currentProjectedItem.isProjecting())) {
				postProjectionScribbleData(records, isErase);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
