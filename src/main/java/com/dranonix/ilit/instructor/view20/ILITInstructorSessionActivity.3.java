package com.dranonix.ilit.instructor.view20;

import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dranonix.ilit.core.ILITClassInfo;
import com.dranonix.ilit.instructor.canvas.ILITInstructorSketchToolBarView;
import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilit.network.callservice.CallWebAPI;
import com.dranonix.ilit.network.callservice.DoWork;
import com.dranonix.ilit.subview.CustomClassListAdapter;
import com.dranonix.ilit.subview.ILITCustomDialogError;
import com.dranonix.ilit.subview.PendingClassFormFragment;
import com.dranonix.ilit.subview.PendingClassListAdapter;
import com.dranonix.ilit.utility.CommonResponseCode;
import com.dranonix.ilit.utility.DownloadQueueManager;
import com.dranonix.ilit.utility.ILITUtility;
import com.dranonix.ilitinstructor.view.sketch.ILITCanvasView;
import com.dranonix.ilitinstructor.view.sketch.ILITSketchColorPoupuView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import org.json.JSONException;
import org.json.JSONObject;

public class ILITInstructorSessionActivity extends StateSafeClass implements PendingClassFormFragment.ILITPendingClassListener,
		PendingClassListAdapter.OnOpenListener, CustomClassListAdapter.OnHideListener, CommonResponseCode,
		ILITCustomDialogError.ILITCustomDialogErrorListener, ILITCanvasView.ILITCanvasListener,
		ILITInstructorSketchToolBarView.ILITInstructorSketchToolbarListener, View.OnClickListener, ILITWebview.ILITWebviewListener,
		ILITPDFView.ILITPDFViewListener, ILITSketchColorPoupuView.ILITSketchColorbarListener, DownloadQueueManager.DownloadQueueListener {

	private String rosterResponse;
	private String currentDeploymentOption;
	private AsyncTask<String, Integer, String> currentAsync;


	public RelativeLayout footerBarContainer;
	private int SCREEN_WIDTH =320;
	private int SCREEN_HEIGHT =480;
	
	private FrameLayout clschooser;
	int pendingClassNotificationCount;
	private ListView classListView;
	CustomClassListAdapter adapter;
	private ArrayList<ILITClassInfo> initialList;
	int selectedRowPosition;
	
	
	private PopupWindow appInfoPopup,studentsPopup,pollPopup;
	
	
	private ILITWebview ilitwebView;

	
	private TextView broadcastStatusView,projectStatusView;
	private ListView studentListView;
	private LinearLayout connectbutton;
	
	private TextView pendingClassNotification;
	private FrameLayout notificationContainer;
	private DownloadQueueManager queueManager;

	private void showClassListPopup(ArrayList<ILITClassInfo> classList,int notificationNo)
	{
		if(this.initialList!=null)
		{
			this.initialList.clear();
		}
		else
		{
			this.initialList = new ArrayList<ILITClassInfo>();
		}
		// The list is a separate copy, but the ILITClassInfo objects are shared with classList, so
		// reordering and hiding change the caller's objects too.
		this.initialList.addAll(classList);
		sortDataSetOnStatusAndOrderWise();
		

		classListView = (ListView) findViewById(R.id.listview);
		classListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// -1 means no row is selected. It is reset whenever the rows are re-sorted, because
		// indices change then.
		selectedRowPosition = -1;

		 // Each call replaces the earlier listeners, so reopening the chooser does not stack
		 // handlers.
		 classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
				selectedRowPosition = i;
				adapter.setSelectedIndex(selectedRowPosition);
		}
		});
		
		
		
		findViewById(R.id.selectButton).setOnClickListener(new View.OnClickListener() {


			public void onClick(View v) {
				// A row must be picked and a class must already be active, because the stop
				// request reads the active class's ID.
				if (selectedRowPosition != -1 && myApp.appConstants.selectedClass!=null) {
					
					ShowHideProgress(false);
					saveClassPreferencesForInstructor();
					onSelectClass();

				}
				else
				{
					showAlert(getString(R.string.alert_msg_noclass_selected), 3);
				}
			}
		});
		
		findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Dropping initialList makes the next showClassListPopup build a fresh list.
				clschooser.setVisibility(View.GONE);
				pendingClassNotificationCount = 0;				
				initialList = null;
				
				ShowHideProgress(false);
				if(ilitwebView!=null)
				{
					ilitwebView.activateJS();
				}
			}
		});
		
		findViewById(R.id.up).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (selectedRowPosition != -1 && selectedRowPosition > 0) {

					ILITClassInfo moveFrom = initialList.get(selectedRowPosition);
					ILITClassInfo moveTo = initialList.get(selectedRowPosition - 1);

					// Swaps the displayOrder values as well as the list positions, so list order
					// and displayOrder stay consistent and a later re-sort keeps the new order.
					String temp = moveFrom.displayOrder;
					moveFrom.displayOrder = moveTo.displayOrder;
					moveTo.displayOrder = temp;

					initialList.set(selectedRowPosition, moveTo);
					initialList.set(selectedRowPosition - 1, moveFrom);

					classListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();

					selectedRowPosition--;

					adapter.setSelectedIndex(selectedRowPosition);

					// Posted so the scroll runs after the list has laid out the reset adapter.
					classListView.post(new Runnable() {
						public void run() {
							classListView.smoothScrollToPosition(selectedRowPosition);
						}
					});

				}
			}
		});
		
		findViewById(R.id.down).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stops at the last visible row so a visible class is never swapped into the
				// hidden block.
				if (selectedRowPosition != -1 && selectedRowPosition < (getDataSetCount() - 1)) {

					ILITClassInfo moveFrom = initialList.get(selectedRowPosition);
					ILITClassInfo moveTo = initialList.get(selectedRowPosition + 1);

					// Same swap as the up button, toward the next row.
					String temp = moveFrom.displayOrder;
					moveFrom.displayOrder = moveTo.displayOrder;
					moveTo.displayOrder = temp;

					initialList.set(selectedRowPosition, moveTo);
					initialList.set(selectedRowPosition + 1, moveFrom);

					classListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();

					selectedRowPosition++;

					adapter.setSelectedIndex(selectedRowPosition);

					classListView.post(new Runnable() {
						public void run() {
							classListView.smoothScrollToPosition(selectedRowPosition);
						}
					});

				}
			}
		});
		
		findViewById(R.id.unhideButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unhides every row. Clearing the selection and re-sorting then place them by
				// displayOrder among the visible rows.
				for (int i = 0; i < initialList.size(); i++) {
					ILITClassInfo model = initialList.get(i);

					if (model.hideClassForDisplay.equalsIgnoreCase("Y")) {
						model.hideClassForDisplay = "N";
					}
				}
				selectedRowPosition = -1;
				sortDataSetOnStatusAndOrderWise();
				adapter = new CustomClassListAdapter(ILITInstructorSessionActivity.this, initialList);
				classListView.setAdapter(adapter);
				unHideButton.setEnabled(false);
				unHideButton.setAlpha((float) 0.5);
			}
		});

		
		clschooser.setVisibility(View.VISIBLE);
		
		
		// The pending-class badge appears only for a positive count.
		if(notificationNo>0)
		{
			notificationContainer.setVisibility(View.VISIBLE);
			pendingClassNotification.setText(""+notificationNo);
		}
		else
		{
			notificationContainer.setVisibility(View.GONE);
		}
		
		adapter = new CustomClassListAdapter(this,initialList);
		classListView.setAdapter(adapter);
		
		setUnHideButtonStatus();
		if(ilitwebView!=null)
		{
			// The web view stays frozen while the chooser is open. Cancel reactivates it, and
			// selecting a class keeps it frozen.
			ilitwebView.freeze();
		}

		
	}
	
	private Button unHideButton;
	/**
	 * The button is enabled only if at least one row is hidden. Otherwise it is dimmed to half
	 * alpha.
	 */
	private void setUnHideButtonStatus() {
		boolean isEnabled = false;

		for (int i = 0; i < initialList.size(); i++) {
			ILITClassInfo model = initialList.get(i);

			if (model.hideClassForDisplay.equalsIgnoreCase("Y")) {
				isEnabled = true;
				break;
			}
		}
		unHideButton.setEnabled(isEnabled);
		unHideButton.setAlpha(isEnabled ? 1 : (float) 0.5);
	}
	
	/**
	 * Counts rows marked "N". Because the sort puts them first, they fill indices 0..count-1, so
	 * this is the index bound the down button uses to stop short of the hidden rows.
	 */
	private int getDataSetCount() {
		int count = 0;
		for (int i = 0; i < initialList.size(); i++) {
			if (initialList.get(i).hideClassForDisplay.equalsIgnoreCase("N")) {
				count++;
			}
		}
		return count;
	}
	
	private void sortDataSetOnStatusAndOrderWise(){
		// Orders visible rows ("N") before hidden ones ("Y"), then by displayOrder as a number, so
		// "9" sorts before "10". A displayOrder that is not an integer makes Integer.valueOf throw
		// NumberFormatException and aborts the sort.
		Collections.sort(initialList, new Comparator<ILITClassInfo>() {
			public int compare(ILITClassInfo model1, ILITClassInfo model2) {
				Integer m1 = Integer.valueOf(model1.displayOrder);
				Integer m2 = Integer.valueOf(model2.displayOrder);
				int sortingFlag = model1.hideClassForDisplay.compareTo(model2.hideClassForDisplay);

				if (sortingFlag == 0) {
					sortingFlag = m1.compareTo(m2);
				}
				return sortingFlag;
			}
		});
	}
	
	@Override
	public void onHide(ILITClassInfo model) {
		System.out.println("Called listener");
		updateClassStatusInOriginalDataSet(model);
		
		sortDataSetOnStatusAndOrderWise();
		
		selectedRowPosition = -1;

		adapter = new CustomClassListAdapter(this, initialList);
		classListView.setAdapter(adapter);
		
		// A class has just been hidden, so there is at least one row to unhide.
		unHideButton.setEnabled(true);
		unHideButton.setAlpha(1);
	}

	
	/**
	 * Every entry with a matching classID (case-insensitive) is marked hidden and takes the
	 * displayOrder from model.
	 */
	private void updateClassStatusInOriginalDataSet(ILITClassInfo model)
	{
		
		for(ILITClassInfo classModel :initialList)
		{
			if(classModel.classID.equalsIgnoreCase(model.classID))
			{
				classModel.hideClassForDisplay = "Y";
				classModel.displayOrder = model.displayOrder;
			}
		}
		
	}
	
	/**
	 * In-flight roster work and downloads for the old class are stopped before the session for
	 * that class is stopped.
	 */
	private void onSelectClass()
	{
		if(currentAsync!=null)
		{
			currentAsync.cancel(true);
			currentAsync = null;
		}
		rosterResponse = null;
		
		
		if(queueManager!=null)
		{
			queueManager.requestStop();
		}
		
		if(ilitwebView!=null)
		{
			ilitwebView.freeze();
		}
		
		startStopRosterCall(false);
		stopSessonForClass();	
		
		
		enableDisableBottomBar(true);
		
	}
	/**
	 * The class ID sent is the currently active class, read when the request is built.
	 * selectedClass is replaced only after the server answers 200.
	 */
	private void stopSessonForClass(){
		
		try {
			CallWebAPI callWebAPI = new CallWebAPI(myApp);
			callWebAPI.SetSession(this, new DoWork() {
				public void PostdoWork(Object res) {
					if (res != null) {

						String responseString = (String) res;

						ILITUtility.log(TAG,"SetSEssion Response: " + res.toString());

						try {
							JSONObject parentObject = new JSONObject(
									responseString);
							// Any status other than 200 is turned into an exception carrying the
							// server's ErrorUserDescription, which the catch below shows as an
							// alert.
							if (parentObject.getInt("Status") == 200) {

								
								broadcastStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_offline, 0, 0,0);
								projectStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_offline, 0, 0,0);
								
								
								// Clears the roster and grade data cached for the old class before
								// the new class is installed.
								myApp.appConstants.gradeinfo =null;
								myApp.appConstants.idMap =null;
								myApp.appConstants.responseRoaster=null;
								rosterResponse = null;
								myApp.appConstants.mergedRosterResponse = null;
								
								// With no row selected, AfterSelectClass still runs, but
								// selectedClass is left unchanged.
								if (selectedRowPosition != -1) {
									myApp.appConstants.selectedClass = null;
									myApp.appConstants.selectedClass = (ILITClassInfo) initialList.get(selectedRowPosition);

									myApp.appConstants.PRODUCT_CODE = myApp.appConstants.selectedClass.getProductCode();
									
									myApp.contentCacheManager.setupLessonMidPath();
									

								}
								
								AfterSelectClass();

							} else {
								JSONObject error = parentObject
										.getJSONObject("Error");
								throw new Exception(
										error.getString("ErrorUserDescription"));
							}
						} catch (JSONException e) {
							showAlert(e.getMessage().toString(), 3);
						} catch (Exception e) {
							showAlert(e.getMessage().toString(), 3);
						}

					}
				}

				public void PostFailureWork(Object res) {

				}
			}, myApp.appConstants.selectedClass.getClassID(),
					myApp.appConstants.userInfo.getUserID(), "Stop");
		} catch (Exception e) {
			e.printStackTrace();
		}		
	
		
	}
	
	/**
	 * Same stop request as stopSessonForClass, but on success it ends the session instead of
	 * switching classes.
	 */
	private void stopSessionAndLogout(){
		
		try {
			CallWebAPI callWebAPI = new CallWebAPI(myApp);
			callWebAPI.SetSession(this, new DoWork() {
				public void PostdoWork(Object res) {
					if (res != null) {

						String responseString = (String) res;

						ILITUtility.log(TAG,"SetSEssion Response: " + res.toString());

						try {
							JSONObject parentObject = new JSONObject(
									responseString);
							if (parentObject.getInt("Status") == 200) {

								
								broadcastStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_offline, 0, 0,0);
								projectStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_offline, 0, 0,0);
								
								EndSession();

							} else {
								JSONObject error = parentObject
										.getJSONObject("Error");
								throw new Exception(
										error.getString("ErrorUserDescription"));
							}
						} catch (JSONException e) {
							showAlert(e.getMessage().toString(), 3);
						} catch (Exception e) {
							showAlert(e.getMessage().toString(), 3);
						}

					}
				}

				public void PostFailureWork(Object res) {

				}
			}, myApp.appConstants.selectedClass.getClassID(),
					myApp.appConstants.userInfo.getUserID(), "Stop");
		} catch (Exception e) {
			e.printStackTrace();
		}		
	
		
	}
	
	
	private void createStudentsPopup() {
		RelativeLayout viewGroup = (RelativeLayout) findViewById(R.id.popupContainerID);

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.students_info_layout,
				viewGroup);

		studentListView = (ListView) popupView.findViewById(R.id.studentListViewID);
		
		
		// The last argument makes the popup focusable. The popup is a quarter of the screen width
		// and half its height, so with the 320x480 defaults it is 80x240.
		studentsPopup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		studentsPopup.setOutsideTouchable(true);

		studentsPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_menu_dropdown_panel_holo_light)); 
		studentsPopup.setWidth(SCREEN_WIDTH/4);
		studentsPopup.setHeight(SCREEN_HEIGHT/2);
		studentsPopup.setAnimationStyle(R.style.popup);
	}
	
	
	private void showHideAppInfoPopup(View anchor) {
		if (appInfoPopup != null) {
			try {
				
				TextView versionTxt = (TextView) appInfoPopup.getContentView().findViewById(R.id.versionTextID);
				TextView classTxt = (TextView) appInfoPopup.getContentView().findViewById(R.id.classTextID);
				TextView configTxt = (TextView) appInfoPopup.getContentView().findViewById(R.id.serverTextID);
				TextView nametxt = (TextView) appInfoPopup.getContentView().findViewById(R.id.nametxt);
				

				nametxt.setText(myApp.appConstants.userInfo.getUserFullName());
				versionTxt.setText(ILITUtility.getDisplayAppVersion(myApp) + "[" + myApp.appConstants.userInfo.AppZipRevisionNo + "]");
				classTxt.setText(myApp.appConstants.selectedClass.getClassName());
				configTxt.setText(myApp.appConstants.selectedClass.getDeploymentOptionNumber() + " - " + currentDeploymentOption);
				
				if (!appInfoPopup.isShowing()) {
					// Toggles the popup. It is placed at the right edge, above the footer bar and
					// shifted down 14 px. For example, a 100x200 popup with a 50 px footer lands
					// at x=220, y=480-200-50+14=244.
					appInfoPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, SCREEN_WIDTH - appInfoPopup.getWidth(), SCREEN_HEIGHT - appInfoPopup.getHeight() -footerBarContainer.getHeight() + 14);
				} else {
					appInfoPopup.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private void showHidePollPopup(View anchor) {
		if (appInfoPopup != null) {
			try {
				
				
				if (!pollPopup.isShowing()) {
					
					// Centers the poll popup horizontally on the connect button, using the same
					// vertical placement as the app info popup.
					pollPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, (int) connectbutton.getX() + connectbutton.getWidth()/2
							- pollPopup.getWidth()/2, SCREEN_HEIGHT - pollPopup.getHeight() -footerBarContainer.getHeight() + 14);
					
				} else {
					pollPopup.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
}
