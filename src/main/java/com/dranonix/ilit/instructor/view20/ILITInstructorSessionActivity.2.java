package com.dranonix.ilit.instructor.view20;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.dranonix.ilit.core.ILITClassInfo;
import com.dranonix.ilit.core.Student;
import com.dranonix.ilit.instructor.canvas.ILITInstructorSketchToolBarView;
import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilit.network.callservice.CallWebAPI;
import com.dranonix.ilit.network.callservice.DoWork;
import com.dranonix.ilit.subview.CustomClassListAdapter;
import com.dranonix.ilit.subview.ILITCustomDialogError;
import com.dranonix.ilit.subview.PendingClassFormFragment;
import com.dranonix.ilit.subview.PendingClassListAdapter;
import com.dranonix.ilit.subview.StudentListAdapter;
import com.dranonix.ilit.utility.CommonResponseCode;
import com.dranonix.ilit.utility.Converter;
import com.dranonix.ilit.utility.DownloadQueueManager;
import com.dranonix.ilit.utility.ILITMessagePackets;
import com.dranonix.ilit.utility.ILITUtility;
import com.dranonix.ilitinstructor.view.sketch.ILITCanvasView;
import com.dranonix.ilitinstructor.view.sketch.ILITSketchColorPoupuView;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ILITInstructorSessionActivity extends StateSafeClass implements PendingClassFormFragment.ILITPendingClassListener, PendingClassListAdapter.OnOpenListener, CustomClassListAdapter.OnHideListener, CommonResponseCode, ILITCustomDialogError.ILITCustomDialogErrorListener, ILITCanvasView.ILITCanvasListener, ILITInstructorSketchToolBarView.ILITInstructorSketchToolbarListener, View.OnClickListener, ILITWebview.ILITWebviewListener, ILITPDFView.ILITPDFViewListener, ILITSketchColorPoupuView.ILITSketchColorbarListener, DownloadQueueManager.DownloadQueueListener {
	private PopupWindow appInfoPopup;	
	private ListView studentListView;
	private FrameLayout prg_lay;
	private Button pendingClassesButton;
	/**
	 * These defaults size the popups as screen fractions. At 320x480 the poll popup is 64x40 and
	 * the app info popup is 80x160.
	 */
	private int SCREEN_WIDTH = 320;
	private int SCREEN_HEIGHT = 480;
	

	private ILITWebview ilitwebView;
	private ILITWebview webViewMainView;
	private ILITWebview webViewIFrame;
	private ArrayList<Student> studentList;

	private PopupWindow pollPopup;
	private PopupWindow studentsPopup;


	CustomClassListAdapter adapter;
	private Converter convert;
	int pendingClassNotificationCount;

	private String rosterResponse;

	/**
	 * Makes a string safe to place inside the single-quoted JS literal in a javascript: URL.
	 * Backslash is doubled so the receiver's escapes stay literal. An apostrophe becomes the HTML
	 * entity &#39;, so the JS side receives "&#39;", not a quote. '%' becomes \x25 so loadUrl
	 * cannot percent-decode it. CR, LF, U+2028 and U+2029 are escaped because a raw line
	 * terminator would end the literal. Example: a'b%<LF> becomes a&#39;b\x25\n. A null value
	 * throws on value.length().
	 */
	private static String toJsStringContent(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("&#39;"); break;
				case '%': sb.append("\\x25"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	
	private void getRosterForClass()
	{
		CallWebAPI api = new CallWebAPI(myApp);
		api.GetRosterForClass(this, new DoWork(){

			@Override
			public void PostdoWork(Object result) {
				rosterResponse = null;
				rosterResponse = convert.convertRosterReadingBookID(result.toString(), "UserCurrentReadingBookID");
				
				// The merged roster is rebuilt only when the converted response differs from the
				// cached one. Otherwise the cached merged copy is reused.
				if(!rosterResponse.equals(myApp.appConstants.responseRoaster)){
					myApp.appConstants.responseRoaster = rosterResponse;
					// Creates Roaster Response merging user names from Merged Roaster Response
					myApp.appConstants.mergedRosterResponse = ILITMessagePackets.addUserNametoRoaster(myApp, rosterResponse );
					rosterResponse = myApp.appConstants.mergedRosterResponse;	
					
				}
				else
					rosterResponse = myApp.appConstants.mergedRosterResponse;
				
				// The student list is rebuilt only while the students popup is showing. A closed
				// popup picks up new data on a later call.
				if (rosterResponse != null && studentsPopup != null && studentsPopup.isShowing()){
					studentList = null;
					studentList = ILITMessagePackets.getStudentList(rosterResponse);
					if (studentList != null && studentListView != null){
						StudentListAdapter listAdapter = new StudentListAdapter(getApplicationContext(), studentList);
						studentListView.setAdapter(listAdapter);
					}
				}

				if (ilitwebView != null){
					if (rosterResponse != null){
						ilitwebView.loadUrl("javascript:"+"GetStudentListInfoCallback('"+toJsStringContent(rosterResponse)+"')");
						
					}
				}
				// This check runs on the merged roster after the web view callback has already
				// been sent.
				checkInvalidToken(rosterResponse);
			}

			@Override
			public void PostFailureWork(Object result) {				
				// On failure the JS callback gets the roster from the last successful call. Before
				// any success it is never called.
				if (ilitwebView != null){
					if (rosterResponse != null){
						ilitwebView.loadUrl("javascript:"+"GetStudentListInfoCallback('"+toJsStringContent(rosterResponse)+"')");
					}
				}
			}

		});
	}
	private void createPollPopup(){
		RelativeLayout viewGroup = (RelativeLayout)findViewById(R.id.popup);
		LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.poll_popup_layout, viewGroup);
		pollPopup= new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);		
		pollPopup.setOutsideTouchable(true);
		pollPopup.setBackgroundDrawable(new BitmapDrawable());
		pollPopup.setWidth(SCREEN_WIDTH/5);
		pollPopup.setHeight(SCREEN_HEIGHT/12);
		
		View btnPoll = popupView.findViewById(R.id.btnPoll);

		btnPoll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismiss first, then hide the bottom bar and swap views: the main view is hidden
				// and the iframe is shown.
				pollPopup.dismiss();
				
				showHideBottomBar(false);
		        
				webViewMainView.setVisibility(View.INVISIBLE);
		        webViewIFrame.setVisibility(View.VISIBLE);
				// ilitwebView is retargeted before loading, so later callbacks such as
				// GetStudentListInfoCallback go to the iframe view, not the hidden main view.
				ilitwebView = webViewIFrame;
		        ilitwebView.loadUrl(myApp.appConstants.connectURL+"poll");
			}
		});
		
		View btnBuzz = popupView.findViewById(R.id.btnBuzz);

		btnBuzz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pollPopup.dismiss();
				showHideBottomBar(false);
		        
				
				webViewMainView.setVisibility(View.INVISIBLE);
		        webViewIFrame.setVisibility(View.VISIBLE);
				ilitwebView = webViewIFrame;
		        ilitwebView.loadUrl(myApp.appConstants.connectURL+"buzz");
			}
		});
	}

	private void createAppInfoPopup(){
		RelativeLayout viewGroup = (RelativeLayout)findViewById(R.id.popup);
		LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.appinfo_layout, viewGroup);


		appInfoPopup= new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		appInfoPopup.setOutsideTouchable(true);
		
		
		appInfoPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_menu_dropdown_panel_holo_light));
		
		appInfoPopup.setWidth(SCREEN_WIDTH/4);
		appInfoPopup.setHeight(SCREEN_HEIGHT/3);
		appInfoPopup.setAnimationStyle(R.style.popup);

		
		View btnlogout = popupView.findViewById(R.id.logout);

		btnlogout.setOnClickListener(new View.OnClickListener() {						

			@Override
			public void onClick(View v) {
				appInfoPopup.dismiss();
				showAlert(getString(R.string.alert_msg_leavesession), 0);
			}
		});

		// To verify whether class has only one class or more than one class.
		if(myApp.appConstants.userInfo.getClassInfo().size()>1){
			popupView.findViewById(R.id.btnswitch).setEnabled(true);
			popupView.findViewById(R.id.btnswitch).setVisibility(View.VISIBLE);

			popupView.findViewById(R.id.btnswitch).setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) 
				{
					try{
						// To Create Class Popup List to List classes.											
						createSwitchClassPopup(v); 
					}
					catch(Exception e){
						e.printStackTrace();
					}
					
				}
			});
		}	
		else{
			popupView.findViewById(R.id.btnswitch).setEnabled(false);
			((Button)popupView.findViewById(R.id.btnswitch)).setTextColor(Color.LTGRAY);
		}
			
	}
	private void createSwitchClassPopup(View v){
		prg_lay.setVisibility(View.VISIBLE);
		CallWebAPI api = new CallWebAPI(myApp);		
		api.GetClassList(this, new DoWork()
		{			
			@Override
			public void PostdoWork(Object result) {
				Log.d(TAG, "GetClassList=>" + result.toString());
				ArrayList<ILITClassInfo> classList = new ArrayList<ILITClassInfo>();
				try
				{
					JSONObject jsonResponse = new JSONObject(result.toString());
					if (jsonResponse.has("Status") && jsonResponse.getInt("Status") == 200){
								JSONArray list = jsonResponse.getJSONArray("Content");
								// The first pass finds the highest numeric DisplayOrder, starting
								// from 0. Entries with an empty DisplayOrder then get the next
								// numbers in list order. Example: "2","","5","" gives 2,6,5,7, and
								// all-empty input gives 1,2,3. A non-numeric value throws from
								// getInt, and the whole parse is dropped.
								int MAX_NUMBER = 0;
								for(int i=0; i<list.length();i++){
									if(!((JSONObject) list.get(i)).getString("DisplayOrder").equalsIgnoreCase("")){
										int order = ((JSONObject) list.get(i)).getInt("DisplayOrder");
										if(MAX_NUMBER < order){
											MAX_NUMBER = order;
										}
									}

								}
								
								for (int i = 0; i < list.length(); i++) 
								{					
									ILITClassInfo ci = new ILITClassInfo();
									// Each optional field has its own try, so a missing key leaves
									// only that field unset and keeps the class.
									try{									
										ci.setClassID(((JSONObject) list.get(i)).getString("ClassID"));
									}catch(Exception e){}
									try{									
										ci.setProductGradeID((((JSONObject) list.get(i)).getString("ProductGradeID")));
									}catch(Exception e){}
									try{									
										ci.setClassName((((JSONObject) list.get(i)).getString("ClassName")));
									}catch(Exception e){}
									try{									
										ci.setLocalServerAddress(((JSONObject) list.get(i)).getString("LocalServerAddress"));
									}catch(Exception e){}
									try{									
										ci.setDeploymentOptionNumber(((JSONObject) list.get(i)).getString("DeploymentOptionNumber"));
									}catch(Exception e){}
									try{									
										ci.setProductCode(((JSONObject) list.get(i)).getString("ProductCode"));
									}catch(Exception e){}
									try{									
										ci.setCachedurationindays(((JSONObject) list.get(i)).getString("CacheDurationInDays"));
									}catch(Exception e){}
									try{									
										ci.setClassrevisionnumber(((JSONObject) list.get(i)).getString("ClassRevisionNumber"));
									}catch(Exception e){}
									try{									
										ci.setProductdisplaycode(((JSONObject) list.get(i)).getString("ProductDisplayCode"));
									}catch(Exception e){}
									try{									
										ci.setTargetGradeCode(((JSONObject) list.get(i)).getString("TargetGradeCode"));
									}catch(Exception e){}
									try{									
										ci.setClassStartDate(((JSONObject) list.get(i)).getString("ClassStartDate"));
									}catch(Exception e){}
									
									
									// These two keys have no per-field try. A missing key throws,
									// and the catch below skips the whole list, so ClassInfo is
									// not replaced.
									ci.ClassStateStandardCode = ((JSONObject) list.get(i)).getString("ClassStateStandardCode").equalsIgnoreCase("")?"":((JSONObject) list.get(i)).getString("ClassStateStandardCode");
									
									// An empty SectionName is stored as "N/A".
									ci.sectionName = ((JSONObject) list.get(i)).getString("SectionName").equalsIgnoreCase("")?"N/A": ((JSONObject) list.get(i)).getString("SectionName");
									
									try{									
										ci.classDisplayCode = ((JSONObject) list.get(i)).getString("ClassDisplayCode");
									}catch(Exception e){}
									
									if (((JSONObject) list.get(i)).getString("DisplayOrder").equalsIgnoreCase(""))
										ci.displayOrder = (++MAX_NUMBER)+"";
									else
										ci.displayOrder = ((JSONObject) list.get(i)).getString("DisplayOrder");
									
									
									try{									
										ci.hideClassForDisplay = ((JSONObject) list.get(i)).getString("HideClassForDisplay");
									}catch(Exception e){}
									
									
									// The currently selected class is marked "H" in the new list.
									if(myApp.appConstants.selectedClass.getClassID().equals(ci.getClassID())){
										ci.visiblity = "H";										
									}
									classList.add(ci);									
								}
								// ClassInfo is replaced only when every entry has parsed.
								myApp.appConstants.userInfo.ClassInfo = null;
								myApp.appConstants.userInfo.ClassInfo = classList;
							}
							else
								if (jsonResponse.getInt("Status") != 200)
									throw new Exception(jsonResponse.getJSONObject("Error").getString("ErrorUserDescription"));

				}
				catch(Exception e)
				{
					// Hides the progress layout after a parse or status error. The popup logic
					// below still runs on the old ClassInfo.
					prg_lay.setVisibility(View.INVISIBLE);
					e.printStackTrace();
				}

				appInfoPopup.dismiss();
				
				// Without the class completion tab, the class list is shown directly
				if(myApp.appConstants.userInfo.getEnableClassCompletionScreenTab().equalsIgnoreCase("N")){
					pendingClassesButton.setVisibility(View.GONE);
					// The class list popup opens only when more than one class exists.
					if(myApp.appConstants.userInfo.hasClass() && myApp.appConstants.userInfo.getClassInfo().size()>1){
						showClassListPopup(myApp.appConstants.userInfo.getClassInfo(), 0);
					}
					
				}
				else{
					// With the completion tab enabled, the pending count is fetched first, and
					// that callback opens the class list.
					pendingClassListCount();
				}
			}
			@Override
			public void PostFailureWork(Object result) {				
				Log.i(TAG, "Failed: GetClassList");
				prg_lay.setVisibility(View.INVISIBLE);
				showAlert(getString(R.string.alert_msg_class_list_not_found), 3);
			}
		}, myApp.appConstants.userInfo.getUserID());

	}
	private void pendingClassListCount(){
		ILITUtility.log(TAG, "getPendingClassList");
		pendingClassesButton.setVisibility(View.VISIBLE);
		CallWebAPI api = new CallWebAPI(myApp);		
		api.GetPendingClassList(this, new DoWork()
		{			
			@Override
			public void PostdoWork(Object result) {
				ILITUtility.log(TAG, "getPendingClassList=>" + result.toString());
				try
				{
					JSONObject jsonResponse = new JSONObject(result.toString());
					JSONObject jsonMain = new JSONObject(jsonResponse.toString());	
					if (jsonMain.has("Status") && jsonMain.getInt("Status") == 200){
							JSONArray list = jsonMain.getJSONArray("Content");	
							// The count changes only for a non-empty list. An empty list keeps the
							// previous count, so the badge can show a stale number.
							if(list.length() > 0){
								pendingClassNotificationCount = list.length();
							}

							// The class list popup shows the pending count, and the progress
							// layout is hidden only after it is opened.
							showClassListPopup(myApp.appConstants.userInfo.getClassInfo(), pendingClassNotificationCount);
							
							prg_lay.setVisibility(View.INVISIBLE);
							}
						else
							if (jsonMain.getInt("Status") != 200)
								throw new Exception(jsonMain.getJSONObject("Error").getString("ErrorUserDescription"));

				}
				catch(Exception e)
				{
					prg_lay.setVisibility(View.INVISIBLE);
					e.printStackTrace();
				}
			}
			@Override
			public void PostFailureWork(Object result) {					
				ILITUtility.log(TAG, "Failed: getPendingClassList");
				// The failure path only hides the progress layout. No popup or alert is shown.
				prg_lay.setVisibility(View.INVISIBLE);
			}

		}, myApp.appConstants.userInfo.getUserID());
	}

}
