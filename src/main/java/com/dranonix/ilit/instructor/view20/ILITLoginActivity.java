/*
 * Drives the instructor sign-in screen: each resume fetches a service token and then the district
 * list, and a login posts a user name built from the chosen district, with the reply handled by
 * LoginHandler. A successful instructor login compares the stored app zip revision with the
 * server's, downloads and extracts a newer one through DownloadAppHandler if needed, and only then
 * reaches selectClass. selectClass either starts the only class at once or opens an overlay with
 * current and pending tabs, where rows can be reordered, hidden and saved, and pending classes can
 * be opened in a form fragment. Picking a class runs PostClassSelectionTask, whose callbacks
 * update cache status, send analytics and launch the session activity after an optional cache
 * trim. Token, district, user info, selected class and product code live on the shared application
 * object, so these steps must run in this order.
 */
package com.dranonix.ilit.instructor.view20;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.dranonix.ilit.core.DistrictItem;
import com.dranonix.ilit.core.DistrictList;
import com.dranonix.ilit.core.GradeListItem;
import com.dranonix.ilit.core.ILITClassInfo;
import com.dranonix.ilit.core.ILITPendingClassInfo;
import com.dranonix.ilit.core.ILITPerson;
import com.dranonix.ilit.core.ProductDetails;
import com.dranonix.ilit.core.ProductGradeListItem;
import com.dranonix.ilit.core.StateObject;
import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilit.network.ILITHttpConnection;
import com.dranonix.ilit.network.callservice.CallWebAPI;
import com.dranonix.ilit.network.callservice.DoWork;
import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.subview.CustomAutoCompleteView;
import com.dranonix.ilit.subview.CustomClassListAdapter;
import com.dranonix.ilit.subview.ILITCustomDialogError;
import com.dranonix.ilit.subview.ILITPopupView;
import com.dranonix.ilit.subview.PendingClassFormFragment;
import com.dranonix.ilit.subview.PendingClassListAdapter;
import com.dranonix.ilit.utility.CommonResponseCode;
import com.dranonix.ilit.utility.ContentCacheManager;
import com.dranonix.ilit.utility.ILITAppZipManager;
import com.dranonix.ilit.utility.ILITEventLogger;
import com.dranonix.ilit.utility.ILITMessagePackets;
import com.dranonix.ilit.utility.ILITUtility;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category   LoginActivity
 * @description It enables user to log in and view the available classes
 *              corresponding to the login credentials. It enables user to download
 *              the latest AppZip (if available). It enables user to switch to the
 *              EasyBridge Single Sign-On Mode.
 */
public class ILITLoginActivity extends StateSafeClass implements
		PendingClassFormFragment.ILITPendingClassListener, PendingClassListAdapter.OnOpenListener, CustomClassListAdapter.OnHideListener, CommonResponseCode, View.OnClickListener, ILITLoginView.OnLoginViewResizeListener, WebViewFragment.EBInterface
{
	/* UI Variables */
	private EditText userNameEditText, passwordEditText; /* Holds the user inputs for credentials */
	private ILITLoginView loginView; /* Holds the reference for the views */
	private Button loginButton, unHideButton; /*
											 * Login Button to authenticate
											 * user login
											 */
	private ImageView infoButtonView; /* Holds the reference for Info button */
	private CustomAutoCompleteView autoCompleteText; /*
													 * Holds the reference for
													 * the District List text
													 */
	private TextView downloadprogress; /*
										 * Holds reference to update or check the
										 * download AppZip progress
										 */
	private FrameLayout prg_lay, prg_lay1, class_prglay; /* Holds the reference for the Progress Loader */
	/**
	 * Hosts the pending class form fragment; it is made visible when a pending class is opened and
	 * hidden again by closePendingClassesPopUpForm.
	 */
	private FrameLayout pendingClassContainer;
	private FrameLayout clschooser; /*
								 * Holds the reference for class list to be
								 * displayed for user selection
								 */
	private FrameLayout notificationContainer;
	/**
	 * Badge text holding the number of pending classes; its container is shown only when that
	 * number is above zero.
	 */
	private TextView pendingClassNotification;
	
    CustomClassListAdapter adapter; /* Holds the reference for the adapter  */
	PendingClassListAdapter pendingClassadapter; /* Holds the reference for the adapter  */
    /**
     * Index into initialList of the highlighted row, or -1 when none is selected; the select, up
     * and down buttons all check it before acting.
     */
    int selectedRowPosition; /* Holds the value of selected row of list view */
    
	/**
	 * Pending class count from the last pending list reply; passed to showClassListPopUp for the
	 * badge and reset to 0 when the chooser is cancelled.
	 */
	int pendingClassNotificationCount;
	
	private String locs; /* Holds the reference for local storage location */
	private Button currentClassesButton; /*
										 * Holds the reference for the current
										 * classes button
										 */
	private Button pendingClassesButton; /*
										  * Holds the reference for the pending
										  * classes button
										  */
	private LinearLayout selectClass;
	private Button easyBridgeButton; /*
									 * Holds the reference for easy bridge button
									 */
	private FrameLayout easyBridgeContainer; /* Holds the reference for the EasyBridge container layout */
	/**
	 * Column titles of the class chooser; getCurrentClasses and getPendingClasses relabel them
	 * when the tab changes.
	 */
	private TextView classheader1, classheader2, classheader3;

	/* Data Variables */
	private Dialog progressDialog;
	/**
	 * Code and ID of the single new product of an opened pending class, set in
	 * onPendingClassesOpen; getProductGradeList sends productID and uses productCode to decide
	 * whether a grade list is also fetched.
	 */
	private String productCode;
	private String productID;
	private ArrayList<DistrictItem> districtList; /*
												 * Holds reference to the
												 * District list
												 */
	private String districtSuffix; /* Holds the District Suffix */
	/**
	 * Holds either "current" or "pending"; the tab buttons act only when the other tab is active,
	 * so tapping the active tab does not refetch.
	 */
	private String currentSelectedClassPopUpTab;
	/* Service Variables */
	private LoginHandler loginHandler; /*
										 * Holds the reference for login Handler
										 * to handle the response from the server
										 */
	private DownloadAppHandler downloadAppHandler; /*
													 * Holds the reference for
													 * app zip download Handler
													 * to handle the response
													 * from the server
													 */
	private boolean isAppZipUpdateAvailable;
	/**
	 * Login request start and end times in milliseconds; both are sent with the login event in
	 * PostCompareClassCacheRevision.
	 */
	private long loginstartTime, loginEndTime;
	/**
	 * App zip download start and end times; they are logged only while isAppZipUpdateAvailable is
	 * still true after class selection.
	 */
	private long appZipStartTime, appZipEndTime;

	/* Easy Bridge Integration Variables */
	private ILITWebview easyBridgewebView;
	/**
	 * Single sign-on fragment, created on the first button press and reused on later presses;
	 * closeEasyBridgeFragment removes it from its container.
	 */
	WebViewFragment ebFragment;
	
	/* Variables for Class List */
	private ListView classListView;
	/**
	 * One alert dialog reused for every message; showAlert creates it lazily and later only
	 * changes its text and type.
	 */
	private ILITCustomDialogError alertDialog;
	/**
	 * Working copy of the class list shown in the chooser; sorting, hiding and reordering act on
	 * it, and it is set to null when the chooser is cancelled or a session starts.
	 */
	private ArrayList<ILITClassInfo> initialList;

	/**
	 * Info popup built once in onCreate; it is dismissed when the login view resizes or the
	 * activity is destroyed.
	 */
	private ILITPopupView infoPopupView;

	/* Starts the login when the "Go" action is pressed on the keyboard */
	private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the Go action starts a login; the same listener sits on both fields, so Go
			// works from either.
			if (actionId == EditorInfo.IME_ACTION_GO)
			{
				userName = userNameEditText.getText().toString().trim();
				password = passwordEditText.getText().toString().trim();
				
				if (checkUserNamePassword(userName, password))
				{
					enableLoginInterface(false);
					prg_lay.setVisibility(View.VISIBLE);
					login_pearson();
				}
			}
			// Returning false leaves the keyboard's own handling of the action in place.
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Only an instance at the root of its task builds the screen; any other instance finishes
		// at once without inflating anything.
		if (isTaskRoot())
		{
			TAG = "ILITLoginActivity";

			/* Inflate the XML-defined layout View associated with the ILITLoginView */
			loginView = new ILITLoginView(this);
			setContentView(loginView);

			// Both handlers reach the activity through a weak reference and are created once per
			// instance; the HTTP connection and the app zip manager post their results to them.
			if (loginHandler == null)
				loginHandler = new LoginHandler(this);

			if (downloadAppHandler == null)
				downloadAppHandler = new DownloadAppHandler(this);

			/* Create the path for content storage on the SDCard */
			locs = Environment.getExternalStorageDirectory().getAbsolutePath();
			// The content root is the app's folder under external storage's
			// Android/data/<package>, stored on the shared constants, where the app zip download
			// path and other code read it.
			locs += "/Android/data/" + getPackageName() + "/iLit_Instructor";
			myApp.appConstants.location = locs;
			
			File f = new File(myApp.appConstants.location);
			// The folder tree is created when the path is missing; mkdirs also creates any missing
			// parent folders.
			if (!f.exists())
			{
				if (!f.isDirectory())
					f.mkdirs();
			}
			
			isAppZipUpdateAvailable = false;

			/* Set up Transition Animation */
			overridePendingTransition(R.anim.fadein_anim, R.anim.fadeout_anim);

			/* Get the Screen Heights and Width */
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			// Screen size in pixels is saved on the shared constants for use outside this screen.
			myApp.appConstants.SCREEN_HEIGHT = displaymetrics.heightPixels;
			myApp.appConstants.SCREEN_WIDTH = displaymetrics.widthPixels;

			/* Get the Reference for the User input Widgets */
			userNameEditText = (EditText) loginView.findViewById(R.id.userNameEditTextId);
			passwordEditText = (EditText) loginView.findViewById(R.id.passwordEditTextId);
			passwordEditText.setOnEditorActionListener(editorListener);
			userNameEditText.setOnEditorActionListener(editorListener);
			
			if ( myApp.appConstants.ROBOTO_TYPE_FACE != null )
			{
				userNameEditText.setTypeface(myApp.appConstants.ROBOTO_TYPE_FACE);
				passwordEditText.setTypeface(myApp.appConstants.ROBOTO_TYPE_FACE);
			}
			
			myApp.contentCacheManager = ContentCacheManager.getInstance(this);

			/* Instantiate the version text tv */
			TextView version = (TextView) loginView.findViewById(R.id.versionTextID);
			// Shows the native app version, not the app zip revision.
			version.setText("Ver. " + myApp.versionName);

			/* Initializing Login Button */
			loginButton = (Button) loginView.findViewById(R.id.loginButtonId);
			loginButton.setOnClickListener(this);
			loginButton.setText( R.string.login_text );

			// Progress text starts hidden; the download callbacks make it visible and fill it.
			downloadprogress = (TextView) findViewById(R.id.downloadprogress);
			downloadprogress.setVisibility(View.INVISIBLE);

			
			prg_lay = (FrameLayout) findViewById(R.id.prg_lay);
			prg_lay.setVisibility(View.GONE);
			
			clschooser = (FrameLayout) findViewById(R.id.clschooser);
			clschooser.setVisibility(View.GONE);
			// The empty click handler makes the overlay consume taps, so they do not reach the
			// login controls underneath.
			clschooser.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			
			
			pendingClassContainer = (FrameLayout) findViewById(R.id.pendingClassLayoutContainerId);
					

			prg_lay1 = (FrameLayout) findViewById(R.id.prg_lay1);
			prg_lay1.setVisibility(View.GONE);
			// Same tap blocking for the loader shown during the token and district requests.
			prg_lay1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			
			unHideButton = (Button) findViewById(R.id.unhideButton);
		
			/* If mPostClassSelectionTask is not null i.e. some task is already in background from previous LoginActivity */
			if (mPostClassSelectionTask != null)
			{
				/* Check for state object */
				if (mPostClassSelectionTask.stateObject != null)
				{
					/* Update the state of variables from state object */
					mPostClassSelectionTask.isDownloading = mPostClassSelectionTask.stateObject.isDownloading();
					mPostClassSelectionTask.isExtracting = mPostClassSelectionTask.stateObject.isExtracting();
					
				}
				else
				{
					/* If it is null, then create a new state object */
					mPostClassSelectionTask.stateObject = new StateObject();
				}
			}

			ILITUtility.closeKeyboard(this, userNameEditText);

			/* Create a district list for selection from all the districts */
			autoCompleteText = new CustomAutoCompleteView(this);
			// The district picker is a custom view added in code into a placeholder container from
			// the layout.
			FrameLayout container = (FrameLayout) loginView.findViewById(R.id.autoLayoutContainerId);
			container.addView(autoCompleteText);

			/* Initializing Info Button */
			infoButtonView = (ImageView) loginView.findViewById(R.id.infoId);
			infoButtonView.setOnClickListener( this );


			/* Initializing Easy Bridge Button */
			easyBridgeButton = (Button) loginView.findViewById(R.id.easyBridgeButtonId);
			easyBridgeContainer = (FrameLayout) loginView.findViewById(R.id.easyBridgeContainer);
			easyBridgeButton.setOnClickListener( this );
			
			/* Create the Popup View for Info button */
			createInfoPopupView();
			
			pendingClassesButton = (Button) findViewById(R.id.pendingClassesButton);
			pendingClassesButton.setOnClickListener(this);
			currentClassesButton = (Button) findViewById(R.id.currentClassesButton);
			currentClassesButton.setOnClickListener(this);
			
			classheader1 = (TextView) findViewById(R.id.classheader1);
			classheader2 = (TextView) findViewById(R.id.classheader2);
			classheader3 = (TextView) findViewById(R.id.classheader3);
			selectClass = (LinearLayout) findViewById(R.id.selectClass);
			class_prglay = (FrameLayout) findViewById(R.id.class_prglay);
			class_prglay.setVisibility(View.GONE);
			// Blocks taps on the chooser while a class list request is running.
			class_prglay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			notificationContainer = (FrameLayout) findViewById(R.id.notificationContainer);
			
			pendingClassNotification = (TextView) findViewById(R.id.pending_notifications);
			
			// The current tab starts active: white marks the active tab and grey the other, the
			// same colours the tab handlers set.
			pendingClassesButton.setBackgroundColor(Color.parseColor("#D9D9D9"));
			currentClassesButton.setBackgroundResource(R.color.white);
			currentSelectedClassPopUpTab = "current";
			
		}
		else
		{
			finish();
		}

	}
	
	/**
	 * Helper Method
	 * 
	 * Create a Popup View for Info Button
	 */
	private void createInfoPopupView()
	{
		// The content is inflated without a parent and handed to the popup together with its fixed
		// size values.
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View infoContentView = layoutInflater.inflate(R.layout.custom_popover_layout, null);
		infoPopupView = new ILITPopupView(this, infoContentView, 520, 330, -1);
	}
	
	
	/* Service Method's implementation */
	
	private void getServiceToken() {
		// The saved TOKEN_ID preference and the app version are sent with the request; the
		// returned TokenID replaces the one on the shared constants and is what GetDistrictList
		// sends.
		String TOKEN_ID = ILITUtility.ReadPrference(myApp, "TOKEN_ID");
		
		// Offline shows a retry alert whose Yes button calls this method again, so the user can
		// retry until the network is back.
		if ( !ILITUtility.checkNetwork(this)  )
		{
			showAlert(getResources().getString( R.string.alert_msg_district_not_found), ILITCustomDialogError.ALERT_RETRY);
		}
		else
		{
			prg_lay1.setVisibility(View.VISIBLE);
		CallWebAPI webAPI = new CallWebAPI(myApp);
		webAPI.GetServiceToken(this, new DoWork() {

			@Override
			public void PostdoWork(Object obj) {
				ILITUtility.log(TAG,"GetServiceToken Response received");
				// The loader is hidden before parsing, so a malformed reply only prints the stack
				// trace and shows no alert.
				prg_lay1.setVisibility(View.GONE);
				
				try {
					JSONObject object = new JSONObject(obj.toString());
					object = object.getJSONObject("Content");
					myApp.appConstants.TOKENID = object.getString("TokenID");
					
					// Districts fetched on an earlier resume are reused and only reapplied to the
					// picker; a null or empty list triggers a new fetch.
					if (districtList != null && districtList.size() > 0) {
						populateDistrictAutoTextEntries();
					} else {
						GetDistrictList();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void PostFailureWork(Object obj) {
				prg_lay1.setVisibility(View.GONE);
				showAlert(getResources().getString( R.string.alert_msg_district_not_found), ILITCustomDialogError.ALERT_RETRY);
			}
		}, myApp.versionName, TOKEN_ID);
		
		}
	}

	private void setPreviousSelectedDistrict() {
		// Reads the DISTRICT_ID preference on each pass and selects every match, so with duplicate
		// IDs the last match stays selected; with no match the picker selection is left as it is.
		for (int i = 0; i < districtList.size(); i++) {
			DistrictItem item = districtList.get(i);
			if (item.getDistrictID().equalsIgnoreCase(
					ILITUtility.ReadPrference(myApp, "DISTRICT_ID")))
				autoCompleteText.setSelectedEntry(item);
		}
	}
	
	/**
	 * @description
	 * 
	 * It fetches the list of available Districts using the service token and populates the autoCompleteText.
	 */
	private void GetDistrictList()
	{
		// Same offline check as getServiceToken; the retry alert restarts from the token request,
		// not from this method.
		if ( !ILITUtility.checkNetwork(this)  )
		{
			showAlert(getResources().getString( R.string.alert_msg_district_not_found), ILITCustomDialogError.ALERT_RETRY);
		}
		else
		{
			prg_lay1.setVisibility(View.VISIBLE);
			
			CallWebAPI webAPI = new CallWebAPI(myApp);
			webAPI.GetDistrictList(this, new DoWork() {
	
				public void PostdoWork(Object obj) {
					prg_lay1.setVisibility(View.GONE);
				
					try {
						JSONObject responseObj = new JSONObject(obj.toString());
						// Only Status 200 replaces districtList; any other status leaves the old
						// list and picker as they were, with the loader already hidden and no
						// alert.
						if (responseObj.getInt("Status") == 200) {
							districtList = new ArrayList<DistrictItem>();
							// DistrictList parses the whole response object and exposes the parsed
							// items through its Content field.
							DistrictList dList = new DistrictList();
							dList.parseJson(responseObj);
							districtList = dList.Content;
							populateDistrictAutoTextEntries();
						}
	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	
				@Override
				public void PostFailureWork(Object obj) {
					prg_lay1.setVisibility(View.GONE);
					showAlert(getResources().getString( R.string.alert_msg_district_not_found), ILITCustomDialogError.ALERT_RETRY);
				}
			}, myApp.appConstants.TOKENID );
		}
		
	}
	
	/**
	 * @description
	 * 
	 * Adds the list of districts to the auto complete box and selects the previously selected district.
	 */
	private void populateDistrictAutoTextEntries() 
	{
		/* Update the list of District information to the auto Completion list box */
		autoCompleteText.setEntries(districtList);
		
		/* Select the previous selected district item */
		setPreviousSelectedDistrict();
	}


	/**
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Nothing is retained unless a class selection task with a state object exists; otherwise
		// the current flags are written into the state object, which is handed to the framework
		// across a configuration change.
		if (mPostClassSelectionTask == null || mPostClassSelectionTask.stateObject == null)
			return null;
		
		mPostClassSelectionTask.stateObject.setDownloading( mPostClassSelectionTask.isDownloading);
		mPostClassSelectionTask.stateObject.setExtracting( mPostClassSelectionTask.isExtracting);
		return mPostClassSelectionTask.stateObject;
	}
	
	
	@Override
	protected void onStop() 
	{
		Log.i(TAG, "onStop : ");
		
		if (progressDialog != null)
			progressDialog.dismiss();
			
		if (progressDialog != null) 
			progressDialog.dismiss();

		// The flags are synced here too, so the state object is current whenever the activity
		// leaves the foreground.
		if ( mPostClassSelectionTask != null && mPostClassSelectionTask.stateObject != null )
		{
			mPostClassSelectionTask.stateObject.setDownloading( mPostClassSelectionTask.isDownloading);
			mPostClassSelectionTask.stateObject.setExtracting( mPostClassSelectionTask.isExtracting);
		}
		
		super.onStop();
		
		// The alert is dismissed after super.onStop; since showAlert reuses the same dialog, the
		// next call shows it again with new text.
		if (alertDialog != null)
			alertDialog.dismiss();
	}

	
	/**
	 * @see android.app.Activity#onPostResume()
	 */
	@Override
	protected void onPostResume()
	{
		if (mPostClassSelectionTask != null)
		{
			if (mPostClassSelectionTask.isDownloading)
			{
			}
		}
		
		if (mPostClassSelectionTask != null)
		{
			// The progress dialog stays up only while an extraction is running; otherwise it is
			// closed when the activity resumes.
			if (mPostClassSelectionTask.isExtracting == false)
				hideProgressDialog();
		}
		
		super.onPostResume();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume()
	{
		if (mPostClassSelectionTask != null)
		{
			// An extraction still recorded as running shows the full-screen loader again after
			// resume.
			if (mPostClassSelectionTask.stateObject != null && mPostClassSelectionTask.stateObject.isExtracting())
				prg_lay.setVisibility(View.VISIBLE);
		}

		// An enabled login button means no login or class start is in progress, so the form is
		// reset: the saved USERNAME is restored, the password cleared and focus moved to the user
		// name.
		if ( loginButton.isEnabled() )
		{
			userNameEditText.setText( ILITUtility.ReadPrference(myApp, "USERNAME"));
			passwordEditText.setText("");
			userNameEditText.requestFocus();	
		}

		// Makes sure initialList is non-null before any chooser method reads it.
		if( initialList  == null ){
			initialList    = new ArrayList<ILITClassInfo>();
		}
		super.onResume();		
		
		// Every resume requests a new service token, which in turn refreshes or reapplies the
		// district list.
		getServiceToken();
	}

	@Override
	public void onLowMemory() 
	{
		System.gc();
		Runtime.getRuntime().gc();
		super.onLowMemory();
	}
	
	/**
	 * @description 
	 * 
	 * This method is called when one of the GUI elements like Info Button, Login Button, Easy-Bridge Button or the class tabs is pressed.
	 * 
	 * 1. Info Button -> Displays an informative contextual pop-box.
	 * 2. Login Button -> If the user credentials are entered then sends the login request.
	 * 3. Easy-Bridge button -> Displays the Easy-bridge Web-view fragment.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.infoId:
				{
					/** Implementation for Show PopUp 
					 * Y axis depends on Anchor or parent view
					 *  
					 * X axis depends parent view Centre.
					 */
					
					/* Cordinate to store cordinate location of view in window */
					int[] cordinate = {0,0};
					
					/* Code to get location wrt X and Y axis. */
					infoButtonView.getLocationInWindow(cordinate);

					// Shows the popup at fixed offsets from the icon's position in window
					// coordinates, as filled in by getLocationInWindow.
					infoPopupView.showPopup(infoButtonView, cordinate[0] + 68, cordinate[1]+10 );
				}
				
				break;
				
			case R.id.currentClassesButton:
			
				// Switching back to the current tab swaps the highlight colours and reloads the
				// classes from the server through getCurrentClasses.
				if(!currentSelectedClassPopUpTab.equalsIgnoreCase("current")){
					ILITUtility.log(TAG, "currentClassesButton");
					currentClassesButton.setBackgroundResource(R.color.white);
					pendingClassesButton.setBackgroundColor(Color.parseColor("#D9D9D9"));
					currentSelectedClassPopUpTab = "current";
					getCurrentClasses();
				}
				break;
			case R.id.pendingClassesButton:
				// Switching to the pending tab hides the current-tab buttons and loads the pending
				// list from the server.
				if(!currentSelectedClassPopUpTab.equalsIgnoreCase("pending")){
					ILITUtility.log(TAG, "pendingClassesButton");
					currentClassesButton.setBackgroundColor(Color.parseColor("#D9D9D9"));
					pendingClassesButton.setBackgroundResource(R.color.white);
					currentSelectedClassPopUpTab = "pending";
				    getPendingClasses();
				}
				break;
			case R.id.loginButtonId:
				// Same flow as the keyboard Go action: trim both fields, check they are filled,
				// lock the form, then send the login request.
				userName = userNameEditText.getText().toString().trim();
				password = passwordEditText.getText().toString().trim();
	
				
				if (checkUserNamePassword(userName, password)) 
				{
					/* Disable the login interface ui controls to disallow user from interrupting */
					enableLoginInterface(false);
					
					prg_lay.setVisibility(View.VISIBLE);
				
					login_pearson();
					
				}
				break;
				
			case R.id.easyBridgeButtonId:
				{
					/* Show the activity */
					easyBridgeContainer.setVisibility(View.VISIBLE);
					
					/* Launch Web-view Fragment */
					if ( ebFragment == null)
						ebFragment = new WebViewFragment();
					
					// The fragment is added to the container on each press; the container is
					// hidden again when the fragment reports success or close.
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();	
					ft.add(R.id.easyBridgeContainer, ebFragment);
					ft.commit();
				}	
				break;
				
			default: break;
		}
	}
	
	
	
	@Override
	protected void onDestroy() 
	{	
		// Closes the info popup if it is still showing when the activity is destroyed.
		if ( infoPopupView != null && infoPopupView.getPopUpStatus())
			infoPopupView.dismisWindow();
	
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// Back is ignored while the class chooser overlay is visible, so the user has to leave it
		// with Cancel or by starting a class.
		if (clschooser.getVisibility() != View.VISIBLE)
			super.onBackPressed();
	}

	 /**
	 * check pearson credentials before making the final login request.
	 */
	private void login_pearson()
	{
		/* Get the selected District Item */
		DistrictItem selectedDistrict = autoCompleteText.getSelectEntry();
		
		if ( selectedDistrict != null ) 
		{
			/* Get the Part after the '@' Symbol i.e., Suffix */
			districtSuffix = selectedDistrict.getDistSuffix();
			// District ID and suffix go onto the shared constants, where later requests and
			// logging read them.
			myApp.appConstants.districtID = selectedDistrict.getDistrictID();
			myApp.appConstants.districtSuffix = selectedDistrict.getDistSuffix();
			
			
			// split with a limit of -1 keeps trailing empty parts, so any '@' in the typed name
			// makes the list longer than one entry.
			ArrayList<String> userNameSplitList = new ArrayList<String>(Arrays.asList(userName.split("@", -1)));
			
			// Example with district suffix "west": "jdoe" becomes "jdoe@west", "jdoe@WEST" is kept
			// as typed because its last part matches ignoring case, and "jdoe@east" becomes
			// "jdoe@east@west".
			String userNameWithSuffix;
			/* If the user name is suffixed with '@' symbol */
			if ( userNameSplitList.size() > 1 )
			{
				// A suffix that is null, blank or the text "null" counts as no suffix, and the
				// name is used exactly as typed.
				if (districtSuffix != null && districtSuffix.trim().length() > 0 && !districtSuffix.equalsIgnoreCase("null")) 
				{
					/* Check if the user name is suffix with different district's suffix */
					if ( districtSuffix.equalsIgnoreCase( userNameSplitList.get(userNameSplitList.size()-1) ) ) 
						userNameWithSuffix = userName; /* if the suffix is same as the prev suffixed user name then use it directly */
					else
						userNameWithSuffix = userName + "@" + districtSuffix; /* otherwise append the district suffix with the user name */ 
					
				} 
				else
				{
					userNameWithSuffix = userName; /* If no suffix for district selected use directly */
				}
			} 
			else 
			{
				/* If username has no suffix but selected district's suffix exists then append the suffix */
				if (districtSuffix != null && districtSuffix.trim().length() > 0 && !districtSuffix.equalsIgnoreCase("null")) 	
					userNameWithSuffix = userName + "@" + districtSuffix;
				else
					userNameWithSuffix = userName; /* If no suffix for district selected use directly */
			}
			
			/* Check for Network Connectivity */
			if ( !ILITUtility.checkNetwork(this)  )
			{
				/* Show Alert if no internet connectivity */
				loginHandler.sendMessage(Message.obtain(loginHandler, ILITHttpConnection.INTERNET_OFFLINE, null));
			}
			else
			{
				// The reply reaches LoginHandler as DID_SUCCEED or as an error code; the start
				// time recorded here is paired with the loginEndTime set there.
				ILITHttpConnection connection = new ILITHttpConnection(loginHandler);
				String urlwithcredential      = myApp.appConstants.BASE_URL + "ValidateLoginForInstructor";
				loginstartTime                = System.currentTimeMillis();
				// The stored APP_VERSION preference is sent in the validate packet along with the
				// credentials and the native app version.
				String appZipVersion          = ILITUtility.ReadPrference(myApp, "APP_VERSION");
				connection.post(urlwithcredential, ILITMessagePackets.getValidateLoginPacket(myApp, userNameWithSuffix, password, myApp.versionName, appZipVersion));
			}
			
		} 
		else
		{
			// Without a selected district no request is made; the alert's OK unlocks the form
			// again.
			showAlert(getString(R.string.alert_msg_no_district_selected), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);		
		}
	}

	/**
	 ***********************************************************************************************************
	 * @see Helper Methods
	 ***********************************************************************************************************
	 */
	
	/**
	 * @description 
	 * 
	 * A Utility method to check the user name, password inputs to validate the inputs while user credentials are being validated.
	 * 
	 * @param userName, User Name of the instructor
	 * @param password, Password for authentication
	 * @return true if both user name and password are entered
	 */
	private boolean checkUserNamePassword(String userName, String password) 
	{
		// Runs before any request: if either field is empty after trimming, one alert is shown and
		// the login stops there.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) 
		{
			showAlert(getString(R.string.alert_msg_enter_username), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
			return false;
		}
		return true;
	}
	
	
	public void selectClass() {
		
		ILITUtility.log(TAG, "selectClass: ");
		
		// The loader stays visible here; the chooser or the class task takes over from it, and an
		// alert's OK hides it.
		prg_lay.setVisibility(View.VISIBLE);
		
		// When the completion tab setting is "N", only the classes from the login reply are used
		// and the pending tab is hidden; any other value asks the server for pending classes
		// first.
		if( myApp.appConstants.userInfo.getEnableClassCompletionScreenTab().equalsIgnoreCase("N") ){
			
			pendingClassesButton.setVisibility(View.GONE);
			
			if ( myApp.appConstants.userInfo.hasClass() )
			{
				// More than one class opens the chooser with no badge and no selection; exactly
				// one class is selected at once and its product code becomes the current
				// PRODUCT_CODE.
				if (myApp.appConstants.userInfo.getClassInfo().size() > 1) 
				{
					myApp.appConstants.selectedClass = null;
					showClassListPopUp(myApp.appConstants.userInfo.getClassInfo(), 0);
				} 
				else 
				{
					myApp.appConstants.selectedClass = myApp.appConstants.userInfo.getClassInfo().get(0);
					myApp.appConstants.PRODUCT_CODE = myApp.appConstants.selectedClass.getProductCode();
					AfterSelectClass();
				}
			}
			else 
			{
				showAlert( "No class is assigned, please contact system administrator", ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);			
			}
		}else{
			
			ILITUtility.log(TAG, "getPendingClassList");
			pendingClassesButton.setVisibility(View.VISIBLE);
			CallWebAPI webAPI = new CallWebAPI(myApp);
			webAPI.GetPendingClassList(this, new DoWork() {				
				@Override
				public void PostdoWork(Object obj) {
					ILITUtility.log(TAG, "getPendingClassList=>"+obj.toString());				
					try {						
						JSONObject responseObj = new JSONObject(obj.toString());		
						responseObj = new JSONObject(responseObj.toString());						
						if (responseObj.has("Status")){
							if( responseObj.getInt("Status") == 200 ){								
								JSONArray pendingClassInfoList = responseObj.getJSONArray("Content");
								pendingClassNotificationCount = pendingClassInfoList.length();	
								// Chooses by pending count and current class count: 0 and 0 shows
								// the no-class alert, 0 and 1 starts the only class, and anything
								// else, such as 2 pending and 1 current, opens the chooser with
								// the pending count on its badge.
								if(pendingClassNotificationCount == 0 && myApp.appConstants.userInfo.getClassInfo().size() == 0){
									/* show alert no class assigned from user info api response */
									showAlert( "No class is assigned, please contact system administrator", ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);		
								}else if(pendingClassNotificationCount == 0 && myApp.appConstants.userInfo.getClassInfo().size() == 1){
									/* continue with the only current class */
									myApp.appConstants.selectedClass = myApp.appConstants.userInfo.getClassInfo().get(0);
									myApp.appConstants.PRODUCT_CODE = myApp.appConstants.selectedClass.getProductCode();
									AfterSelectClass();
								}else{
									if(pendingClassInfoList.length() > 0){
										pendingClassNotificationCount = pendingClassInfoList.length();
									}
									/* we have the pending classes plus the userinfo api responded with class list so display both */
									myApp.appConstants.selectedClass = null;
									showClassListPopUp(myApp.appConstants.userInfo.getClassInfo(), pendingClassNotificationCount);
								}								
							}else{
								// A non-200 status throws with the server's message, but the catch
								// below shows the generic class-list alert rather than that
								// message.
								if (responseObj.getInt("Status") != 200) 
								{
									throw new Exception(responseObj.getJSONObject("Error").getString("ErrorUserDescription"));
								}
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						showAlert(getString(R.string.alert_msg_class_list_not_found), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
					}
					return;	
				}
				
				@Override
				public void PostFailureWork(Object obj) {
					// A failed request is only logged here; no alert is shown.
					ILITUtility.log(TAG, "Failed: getPendingClassList");				
				}
			}, myApp.appConstants.userInfo.getUserID());
		}
	}

	private void setCustomGA() {
		// Sends a screen view with four custom dimensions: district ID, selected class name, user
		// full name and user role; selectedClass must be set, which holds because this runs from
		// the class selection callbacks.
		ILITInstructorApplication.getGATracker().send(MapBuilder
				.createAppView()
				.set("&cd", "DEFAULT")
				.set(Fields.customDimension(1),
						myApp.appConstants.userInfo.getDistrictID())
				.set(Fields.customDimension(2),
						myApp.appConstants.selectedClass.getClassName())
				.set(Fields.customDimension(3),
						myApp.appConstants.userInfo.getUserFullName())
				.set(Fields.customDimension(4),
						myApp.appConstants.userInfo.getUserRole()).build());
	}	
	
	/**
	 ***********************************************************************************************************
	 * @see Method Implementation for download App zip and its progress updaters
	 ***********************************************************************************************************
	 */

	/**
	 * @category APPZIP Version Management
	 * @description 
	 * 
	 * Checks for the current app zip version in device and the version in server json packet. If the current version is less than the server version, then updates the app zip to the latest version.
	 */
	private void checkAppZipVersion()
	{
		// APP_VERSION holds the installed app zip revision as a string; it is empty before the
		// first download.
		String appRevision = ILITUtility.ReadPrference(myApp, "APP_VERSION");
		// Example: stored "3" with server revision 5 starts a download into the tmp folder under
		// the content root; stored "3" with revision 3 goes straight to selectClass.
		if ( !appRevision.equalsIgnoreCase("") && Integer.parseInt(appRevision) < myApp.appConstants.userInfo.AppZipRevisionNo)
		{
			isAppZipUpdateAvailable = true;
			appZipStartTime = System.currentTimeMillis();
			ILITAppZipManager.getInstance(downloadAppHandler,this).downloadAppZip(myApp.appConstants.userInfo.AppZipUrl, myApp.appConstants.location + "/tmp/");
		}
		else 
		{
			// With nothing stored, any server revision above 0 triggers a download; revision 0
			// with nothing stored skips it.
			if( appRevision.equalsIgnoreCase("") && myApp.appConstants.userInfo.AppZipRevisionNo > 0 ){
				isAppZipUpdateAvailable = true;
                appZipStartTime = System.currentTimeMillis();
				ILITAppZipManager.getInstance(downloadAppHandler,this).downloadAppZip(myApp.appConstants.userInfo.AppZipUrl, myApp.appConstants.location + "/tmp/");
			}
			else
			{
				isAppZipUpdateAvailable = false;
				// No download is needed, so class selection starts now; after a download,
				// DownloadAppHandler calls selectClass instead.
				selectClass();
			}	
		}
	}

	
	/* UI Related Methods */
	
	/**
	 * @description 
	 * 
	 * Disables or enables the UI elements from interruption and displays or hides the Progress UI for request in background.
	 * 
	 * @param flag If the flag is true then the ui elements are enabled for user interaction otherwise not.
	 */
	public void enableLoginInterface(boolean flag)
	{
		// Locks or unlocks every login control together, including the district picker, the info
		// icon and the sign-on button.
		loginButton.setEnabled(flag);
		userNameEditText.setEnabled(flag);
		passwordEditText.setEnabled(flag);
		
		autoCompleteText.setStatus(flag);
		infoButtonView.setEnabled(flag);
		easyBridgeButton.setEnabled(flag);
		
		// Unlocking also hides the loader and restores the login label; locking shows the loader
		// and the busy label and moves focus off the text fields.
		if (flag)
		{
			userNameEditText.requestFocus();
			loginButton.setText( R.string.login_text );
			prg_lay.setVisibility(View.GONE);
		}
		else
		{
			loginButton.setText( R.string.user_login_msg );
			prg_lay.setVisibility(View.VISIBLE);
			loginButton.requestFocus();
		}
			
	}


	/**
	 * @description 
	 * 
	 * Updates the message on the ui control on the device for app zip download progress
	 * 
	 * @param value Current progress value
	 */
	public void updateDownloadProgress(String value)
	{
		// Prefixes the value with a fixed label; the class selection task writes its own text to
		// the same view through onProgressUpdate.
		downloadprogress.setText("Downloading App.zip " + value);
	}
	
	/**
	 ***********************************************************************************************************
	 * @see Jump to Session Activity
	 ***********************************************************************************************************
	 */
	
	
	/**
	 * @description
	 * 
	 * Clears old cached content if needed and then starts the
	 * ILITInstructorSessionActivity.
	 */
	public void startSessionActivity()
	{
		// The cache check runs off the UI thread in ClearCacheAndLaunchActivity, and the session
		// activity starts only after it finishes.
		new ClearCacheAndLaunchActivity().execute();
		
	}


	/**
	 * @description 
	 * 
	 * Creates a Pop up window with list of available classes for selection. The
	 * class information passed as parameter is stored locally as an array list.
	 * 
	 * @param list, ArrayList of class details
	 * @param notificationNo, Number of pending classes to show in the notification badge
	 */
	private void showClassListPopUp( ArrayList<ILITClassInfo> list, int notificationNo ) 
	{	
		// initialList is cleared in place and refilled, so it holds its own list of the same item
		// objects; hiding and reordering change those shared items.
		if(initialList != null){
			initialList.clear();		
		}else{
			initialList =  new ArrayList<ILITClassInfo>();
		}
		initialList.addAll( list );
		
		// Sorted before the adapter is built, so visible rows come first in display order.
		sortDataSetOnStatusAndOrderWise();
		
		classListView = (ListView)findViewById(R.id.listview);
		classListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// A new chooser starts with no row selected, so Select shows the no-class alert until a
		// row is tapped.
		selectedRowPosition = -1;

		classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    // Tapping a row highlights it and at once makes it the shared selected class and
			    // product code.
			    selectedRowPosition = position;
				adapter.setSelectedIndex( selectedRowPosition );
				myApp.appConstants.selectedClass = initialList.get( selectedRowPosition );
				myApp.appConstants.PRODUCT_CODE = myApp.appConstants.selectedClass.getProductCode();
			}
		});
		
		findViewById(R.id.selectButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// Select sends the current order and hidden flags to the server and starts the
				// class without waiting for that reply.
				if ( selectedRowPosition != -1 && myApp.appConstants.selectedClass != null )
				{
					saveClassPreferencesForInstructor();
					AfterSelectClass();
				}
				else
				{
					showAlert( getString(R.string.alert_msg_noclass_selected), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
				}
			}
		});

		findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// Cancel drops the working list, the badge count and the selection, and unlocks
				// the login form.
				initialList = null;
				enableLoginInterface(true);
				pendingClassNotificationCount = 0;
				clschooser.setVisibility(View.GONE);
				myApp.appConstants.selectedClass = null;
				myApp.appConstants.PRODUCT_CODE = null;
			}
		});
		
		findViewById(R.id.up).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Moving up is allowed from row 1 onward. Example: selected row 2 with order "3"
				// and row 1 with order "2" swap orders to "2" and "3", the two items trade places,
				// and the selection follows to row 1.
				if ( selectedRowPosition != -1 && selectedRowPosition > 0)
				{
				    ILITClassInfo moveFrom = initialList.get( selectedRowPosition );
				    ILITClassInfo moveTo   = initialList.get( selectedRowPosition - 1 );
				    
					/* Swap the display order for move from and move to model objects */
					String temp = moveFrom.displayOrder;
					moveFrom.displayOrder = moveTo.displayOrder;
					moveTo.displayOrder   = temp;
					
					initialList.set( selectedRowPosition , moveTo );
					initialList.set( selectedRowPosition  - 1 , moveFrom );
					// The adapter is reattached and notified so the swapped rows redraw; the
					// scroll is posted so it runs after the list lays out again.
					classListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				
					selectedRowPosition = selectedRowPosition - 1;
					adapter.setSelectedIndex( selectedRowPosition );
					
					classListView.post(new Runnable() {
						@Override
						public void run() {
							classListView.smoothScrollToPosition(selectedRowPosition);
						}
					});
				    
					myApp.appConstants.selectedClass = initialList.get( selectedRowPosition );
					myApp.appConstants.PRODUCT_CODE = myApp.appConstants.selectedClass.getProductCode();
				}
			}
		});
		
		findViewById(R.id.down).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Moving down stops at the last visible row, because getDataSetCount counts only
				// rows not hidden and hidden rows sort to the end. Example: 5 rows with 2 hidden
				// give a count of 3, so row 2 cannot move down.
				if ( selectedRowPosition != -1 && selectedRowPosition < getDataSetCount() - 1)
				{
					ILITClassInfo moveFrom = initialList.get( selectedRowPosition );
					ILITClassInfo moveTo   = initialList.get( selectedRowPosition + 1 );
					
					/* Swap the display order for move from and move to model objects */
					String temp = moveFrom.displayOrder;
					moveFrom.displayOrder = moveTo.displayOrder;
					moveTo.displayOrder   = temp;
					
					initialList.set( selectedRowPosition , moveTo );
					initialList.set( selectedRowPosition  + 1, moveFrom );
					classListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				
					selectedRowPosition = selectedRowPosition + 1;
					adapter.setSelectedIndex( selectedRowPosition );
					classListView.post(new Runnable() {
						@Override
						public void run() {
							classListView.smoothScrollToPosition(selectedRowPosition);
						}
					});
					myApp.appConstants.selectedClass = initialList.get( selectedRowPosition );
					myApp.appConstants.PRODUCT_CODE = myApp.appConstants.selectedClass.getProductCode();	
				}
			}
		});
		
		findViewById(R.id.unhideButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// Unhide marks every hidden class visible, clears the selection, resorts and
				// rebuilds the adapter; the change reaches the server only when Select saves the
				// list.
				for (int i = 0; i < initialList.size(); i++) 
				{
					ILITClassInfo model = initialList.get(i);
					if (model.hideClassForDisplay.equalsIgnoreCase("Y")) 
					{
						model.hideClassForDisplay = "N";
					}
				}
				
				myApp.appConstants.selectedClass = null;
				myApp.appConstants.PRODUCT_CODE = null;
				
				sortDataSetOnStatusAndOrderWise();
				selectedRowPosition = -1;
				adapter = new CustomClassListAdapter(ILITLoginActivity.this, initialList);
				classListView.setAdapter(adapter);
				
				/* Disable UnHide button from UI */
				unHideButton.setEnabled(false);
				unHideButton.setAlpha(0.5f);
			}
		});
		
		clschooser.setVisibility(View.VISIBLE);
		
		// The badge shows the pending count only when it is above zero.
		if(notificationNo > 0){
			notificationContainer.setVisibility(View.VISIBLE);
			pendingClassNotification.setText(""+notificationNo);
		}else{
			notificationContainer.setVisibility(View.GONE);
		}
		
		// The adapter is replaced whenever rows are hidden or unhidden, so the listeners above
		// always reach the current one through the field.
		adapter = new CustomClassListAdapter(this, initialList);
		classListView.setAdapter(adapter);
		
		setUnHideButtonStatus();
	}
	
	/**
	 * @description 
	 * 
	 * It looks for the visible status of items in the class list. If they are invisible then enables the unhide button otherwise disables the unhide button.
	 */
	private void setUnHideButtonStatus()
	{
		// Unhide is enabled and fully opaque when any class is hidden; otherwise it is disabled
		// and drawn at half alpha.
		boolean isEnabled = false;
		for(int i=0;i<initialList.size();i++){
			ILITClassInfo model = initialList.get(i);
			if(model.hideClassForDisplay.equalsIgnoreCase("Y")){
				isEnabled = true;
				break;
			}
		}
		
		unHideButton.setEnabled(isEnabled);
		unHideButton.setAlpha(isEnabled ? 1.0f : 0.5f);
	}
	
	/**
	 * @category Interface Implementation for Class List Management
	 * @return the number of classes that are not hidden
	 */
	private int getDataSetCount()
	{
		// Counts rows whose hidden flag is "N"; the down button uses this count as its upper
		// bound.
		int count = 0;
		for (int i = 0; i < initialList.size(); i++)
			if (initialList.get(i).hideClassForDisplay.equalsIgnoreCase("N"))
				++count;
		
		return count;
	}
	
	/**
	 * @category Interface Implementation for Class List Management
	 * Sorts the classes by hidden status and then by display order.
	 */
	private void sortDataSetOnStatusAndOrderWise() 
	{
		Collections.sort(initialList, new Comparator<ILITClassInfo>() 
		{

			@Override
			public int compare(ILITClassInfo model1, ILITClassInfo model2) 
			{
				// Display orders are parsed as integers, so "9" sorts before "10"; every
				// displayOrder must therefore be a numeric string.
				Integer displayOrder1 = Integer.valueOf(model1.displayOrder);
				Integer displayOrder2 = Integer.valueOf(model2.displayOrder);
				// The hidden flag is compared first as a string, and "N" sorts before "Y", so
				// visible classes come before hidden ones; ties fall back to display order.
				int sortStaus = model1.hideClassForDisplay.compareTo(model2.hideClassForDisplay);
				
				if (sortStaus == 0)
					sortStaus = displayOrder1.compareTo(displayOrder2);
				
				return sortStaus;
			}
		});
	}
	
	@Override
	public void onHide( ILITClassInfo model)
	{
		// Called by the adapter when a row is hidden: the row is marked hidden, the list resorted,
		// the selection cleared and the adapter rebuilt, and Unhide becomes available.
		System.out.println("Called listener");
		updateClassStatusInOriginalDataSet(model);
		sortDataSetOnStatusAndOrderWise();
		selectedRowPosition = -1;	
		adapter = new CustomClassListAdapter(ILITLoginActivity.this, initialList);
		classListView.setAdapter(adapter);
		unHideButton.setEnabled(true);
		unHideButton.setAlpha(1.0f);
	}
	
	private void updateClassStatusInOriginalDataSet(ILITClassInfo model) 
	{
		for(ILITClassInfo classModel : initialList){
			// Matches by class ID ignoring case and copies the display order from the model the
			// adapter passed in.
			if(classModel.classID.equalsIgnoreCase(model.classID)){				
				classModel.hideClassForDisplay = "Y";
				classModel.displayOrder = model.displayOrder;
			}
		}
	}
	
	/**
	 ***********************************************************************************************************
	 * @see Methods relating to dialogs like showing or hiding dialogs
	 ***********************************************************************************************************
	 */
	
	@Override
    protected void onPause() {
	    super.onPause();
	    
    }	

	private void hideProgressDialog()
	{
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	public void showAlert(String msg, int type)
	{
		// The dialog and its listener are made once; later calls only replace title, message and
		// type, and show the dialog if it is not already showing, so a second alert overwrites the
		// first.
		if (alertDialog == null)
		{
			alertDialog = new ILITCustomDialogError(this, R.style.CustomDialogWhiteError, 
				new ILITCustomDialogError.ILITCustomDialogErrorListener()
			{
				@Override
				public void OnAlertYesButtonClicked(int type)
				{
					alertDialog.dismiss();
					/* If the user selects to try again then request the service token again */
					if ( type == ILITCustomDialogError.ALERT_RETRY ) {
						getServiceToken(); /* Requests the service token */
					}
				}

			
				@Override
				public void OnAlertOkButtonClicked(int type)
				{
					
					alertDialog.dismiss();
					// OK keeps the login form locked while the class chooser is open and unlocks
					// it otherwise; both loaders are hidden either way.
					if ( clschooser != null && clschooser.getVisibility() == View.VISIBLE )
						enableLoginInterface(false);
					else
						enableLoginInterface(true);
					
					prg_lay.setVisibility(View.GONE);
					prg_lay1.setVisibility(View.GONE);
				}

				@Override
				public void OnAlertCancelButtonClicked(int type)
				{
					alertDialog.dismiss();
				}

			
			});
		}
	
		alertDialog.setDialogText(getString( R.string.alert_msg_title), msg, type);
		if (!alertDialog.isShowing())
			alertDialog.show();
	}
	
	/* Task for class selection and content caching */
	PostClassSelectionTask mPostClassSelectionTask;
	
	private void AfterSelectClass()
	{
		// A new task is created for each class start and replaces the previous one; its callbacks
		// drive the loader, the download text, cache status and the session launch.
		mPostClassSelectionTask = new PostClassSelectionTask(myApp, this, new PostClassSelectionTask.DoSwitchWork() {


				@Override
				public void onStartSession() {
					prg_lay.setVisibility(View.VISIBLE);
				}

				@Override
				public void onProgressUpdate(String val) {
					downloadprogress.setText(val);
				}

			

				@Override
				public void onPostUnzipTaskJSONZipURL() {
					
					// Clears the extracting flag on the state object, so onPostResume and onResume
					// stop showing progress for it.
					mPostClassSelectionTask.stateObject.setExtracting( false);
					
                      hideProgressDialog();
				}



				@Override
				public void onPostUnzipTask() {
					
					prg_lay.setVisibility(View.GONE);
													
				}

				@Override
				public void onPostToc() {
					
					mPostClassSelectionTask.stateObject.setExtracting( false);
					hideProgressDialog();
					
				}

				@Override
				public void onPostExecute() {
					
					
				}

				@Override
				public void getTOCInfoAlert() {
					
					showAlert(getResources().getString( R.string.alert_msg_appzip_error), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
				}

				@Override
				public void downloadTaskonPreExecute() {
					// Marks the task as downloading and locks the form while class content
					// downloads.
					mPostClassSelectionTask.isDownloading = true;
					downloadprogress.setVisibility(View.VISIBLE);
					downloadprogress.setText("");
					enableLoginInterface(false);
					prg_lay.setVisibility(View.VISIBLE);
				}

				

				/* Update the text show the user that extracting is started in progress bar */
				@Override
				public void UnzipTaskStart() {
					
					downloadprogress.setText("Extracting");	
					// Sets the extracting flag, so a recreated or resumed activity shows the
					// loader again.
					mPostClassSelectionTask.stateObject.setExtracting( true);
				}

				@Override
				public void PostStartSession() {
					
				}

				@Override
				public void PostDownloadContent() {
					// Records the grade revision for the selected class: an existing cache status
					// row is updated, otherwise a row is inserted with class ID, product grade ID,
					// grade revision and class revision.
					downloadprogress.setVisibility( View.INVISIBLE );
					
					/* Check for content revision and insert grade revision in cachestatus */
					if ( DBHelper.getInstance(myApp, getApplicationContext()).hasRecordInCacheStatus(myApp.appConstants.selectedClass.getClassID()) )
					{
						/* Update the cache status with the grade revision */
						DBHelper.getInstance(myApp, getApplicationContext()).updateCacheStatusWithGradeRevision( myApp.appConstants.gradeinfo.RevisionNumber);
					}
					else
					{
						DBHelper.getInstance(myApp, getApplicationContext()).insertGradeRevisionInCacheStatus(myApp.appConstants.selectedClass.getClassID(), myApp.appConstants.gradeinfo.ProductGradeID, myApp.appConstants.gradeinfo.RevisionNumber, myApp.appConstants.selectedClass.classrevisionnumber);
					}	
					
					/* Starts the session activity */
					initialList = null;
					// The working class list is dropped just before this call, so a later chooser
					// starts fresh from the server list.
					startSessionActivity();
				}

				@Override
				public void PostGradeInfo() {
					prg_lay.setVisibility(View.GONE);
				}
				
				@Override
				public void ExceptionStartSession(String val) {
					showAlert(val, ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
				}

				@Override
				public void onRevisionExistInSession() 
				{
					// Called when the revision already exists; the session starts without going
					// through the download callbacks.
					startSessionActivity();
				}

				@Override
				public void PostCompareClassCacheRevision() {
					
					try 
					{
						// Logs the login with app and app zip versions and the login times; the
						// app zip download log is sent once and the flag cleared, so a later class
						// start does not repeat it.
						String otherKeys = "AppVersion:" + myApp.versionName + ","  + "AppZipVersion:" + myApp.appConstants.userInfo.AppZipRevisionNo;
						ILITEventLogger.getInstance(myApp).setLRSLogPacket("LI", "", otherKeys, loginstartTime, loginEndTime);
						
						if (isAppZipUpdateAvailable)
						{
							ILITEventLogger.getInstance(myApp).setSysLogPacket("CD-FGD", "", appZipStartTime, appZipEndTime, myApp.appConstants.userInfo.AppZipUrl);
							isAppZipUpdateAvailable = false;
						}
							
					}
					catch (Exception e) { e.printStackTrace(); }
					
					// Hides the chooser and keeps the loader up while the task continues toward
					// the session.
					clschooser.setVisibility( View.GONE );
					prg_lay.setVisibility(View.VISIBLE);
					
					
					setCustomGA();
					
					// The event label joins app version, platform, app zip revision, product type
					// and user IDs as comma-separated key:value pairs.
					String eventLabel = "NativeAppVersion:" + myApp.versionName + ","  + "NativeAppType:Android"+ "," + "AppZipVersion:" + myApp.appConstants.userInfo.AppZipRevisionNo + "," + "ProductType:TeachiLit" + "," + "UserID:" + myApp.appConstants.userInfo.getUserID() + "," + "RumbaUserID:" + myApp.appConstants.userInfo.getRumbaUserID();
					ILITInstructorApplication.getGATracker().send(MapBuilder.createEvent("Login", "Login", eventLabel, null).build());
				}

			});
		
			// Starts the task; every later step comes back through the callbacks above.
			mPostClassSelectionTask.compareClassCacheRevision();
	}
			
	/**
	 ***********************************************************************************************************
	 * @see Login Handler for handling server response
	 ***********************************************************************************************************
	 */
	private static class LoginHandler extends Handler
	{
        /**
         * The weak reference lets the activity be collected while a request is pending; a reply
         * that arrives after that finds null and is dropped.
         */
        private final WeakReference<ILITLoginActivity> activityWeakReference; 
	    
	    public LoginHandler(ILITLoginActivity activity)
	    {
	    	activityWeakReference = new WeakReference<ILITLoginActivity>(activity);
	    }
		@Override
		public void handleMessage(Message message)
		{
			ILITLoginActivity loginActivity = activityWeakReference.get();
			
			if ( loginActivity != null )
			{
				switch (message.what)
				{
					case ILITHttpConnection.DID_START:
						break;
			
					case ILITHttpConnection.DID_ERROR:
						// Error cases log the payload, show an alert and hide the loader; the form
						// stays locked until the alert's OK unlocks it.
						ILITUtility.log(TAG,"DID_ERROR " + message.obj.toString());
						loginActivity.showAlert(loginActivity.getString( R.string.alert_msg_server_timeout_error), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
			
						loginActivity.prg_lay.setVisibility(View.GONE);
						break;
			
					case ILITHttpConnection.HTTP_HOST_CONNECTION_EXCEPTION:
						ILITUtility.log(TAG,"HTTP_HOST_CONNECTION_EXCEPTION " + message.obj.toString());
						loginActivity.showAlert( loginActivity.getString(R.string.error_info_internet), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
						loginActivity.prg_lay.setVisibility(View.GONE);
						break;
			
					case ILITHttpConnection.SOCKET_TIME_OUT:
						ILITUtility.log(TAG,"SOCKET_TIME_OUT " + message.obj.toString());
		
						loginActivity.showAlert( loginActivity.getString(R.string.alert_msg_server_timeout_error), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
						loginActivity.prg_lay.setVisibility(View.GONE);
						break;
			
					case ILITHttpConnection.INTERNET_OFFLINE:
						// Posted by the login method itself before any request is made; the
						// alert's OK unlocks the form.
						loginActivity.showAlert(loginActivity.getString(R.string.error_info_internet), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
						break;
			
					case ILITHttpConnection.DID_SUCCEED:
						
						// An empty success reply only hides the loader; the form stays locked and
						// no alert is shown.
						if (message.obj == null)
						{
							loginActivity.prg_lay.setVisibility(View.GONE);
							return;
						}
						
						String response = (String) message.obj;
			
						try
						{
							// if the response from the credentials is correct
							JSONObject jobj = new JSONObject(response);
							if (jobj.has("Status"))
							{
								if (jobj.getInt("Status") == 200)
								{
									/* Proceeds with the login response whether or not it carries an Error object */
									try {
										JSONObject errorjobj = jobj.getJSONObject("Error");
										throw new Exception(errorjobj.getString("ErrorUserDescription"));
									} catch (Exception e) {
										loginActivity.prg_lay.setVisibility(View.GONE);
										
										// The user object is rebuilt from the full reply and
										// placed on the shared constants, where every later step
										// reads it.
										myApp.appConstants.userInfo = new ILITPerson(myApp);
										myApp.appConstants.userInfo.parseME(jobj.toString());
										loginActivity.loginEndTime = System.currentTimeMillis();
			
										if (myApp.appConstants.userInfo.isInstructor())
										{
											DBHelper helper = DBHelper.getInstance(myApp, loginActivity.getApplicationContext());
											
											// A user different from the saved USERID clears stored
											// attempts and cache revisions and saves the new ID;
											// the same user only makes sure the attempts table
											// exists.
											if ( !myApp.appConstants.userInfo.getUserID().equalsIgnoreCase(ILITUtility.ReadPrference(myApp, "USERID")))
											{	
												helper.deleteAllUserAttempts();
												helper.removeAllMaxCacheRevisionFromCacheStatus();
												ILITUtility.SavePrference(myApp, "USERID", myApp.appConstants.userInfo.getUserID());
											}
											else
											{
												helper.createUserAttemptsTable();
											}
											
											// Next step is the app zip version check, which leads
											// on to selectClass.
											loginActivity.checkAppZipVersion();
										}
										else
										{
											loginActivity.showAlert(loginActivity.getString(R.string.alert_msg_noclass_assigned), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
										}
									}
								}
								else if (jobj.getInt("Status") != 200) {
									throw new Exception(jobj.getJSONObject("Error").getString("ErrorUserDescription"));
								}
							}
							else
							{
								// A reply without a Status key sends the same login request again.
								loginActivity.login_pearson();
							}
			
						}
						catch (Exception ex) 
						{
							// Any thrown message, including the server's ErrorUserDescription for
							// a non-200 status, becomes the alert text.
							ILITUtility.log(TAG, ex.getMessage());
							loginActivity.showAlert(ex.getMessage().toString(), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
						}
			
						break;
			
					default:
						loginActivity.prg_lay.setVisibility(View.GONE);
						break;
				}
			}
		}

	};
	
	
	
	/**
	 ***********************************************************************************************************
	 * @see App Zip Download Handler for handling server response
	 ***********************************************************************************************************
	 */
	public static class DownloadAppHandler extends Handler 
	{
		private final WeakReference<ILITLoginActivity> activityWeakReference;

		public DownloadAppHandler(ILITLoginActivity activity) 
		{
			activityWeakReference = new WeakReference<ILITLoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) 
		{
			ILITLoginActivity loginActivity = activityWeakReference.get();
			
			if (loginActivity != null)
			{
				switch (msg.what) 
				{
					// Download start locks the form and swaps the token loader for the full loader
					// with status text.
					case DOWNLOAD_STARTED:

						loginActivity.downloadprogress.setVisibility(View.VISIBLE);
						loginActivity.prg_lay.setVisibility(View.VISIBLE);
						loginActivity.prg_lay1.setVisibility(View.GONE);
						loginActivity.enableLoginInterface(false);
						loginActivity.downloadprogress.setText("Updating App");
					
						break;
						
					case DOWNLOAD_IN_PROGRESS:
						loginActivity.downloadprogress.setText("Updating App");

						break;
						
					case DOWNLOAD_COMPLETED:
						
						msg.obj.toString();
						// Records when the download finished, then extracts the file whose name
						// ILITUtility.getFileName takes from the app zip URL, through the same
						// manager, so extraction results come back to this handler.
						loginActivity.appZipEndTime = System.currentTimeMillis();
						ILITAppZipManager.getInstance(loginActivity.downloadAppHandler, loginActivity).extractAppZip( ILITUtility.getFileName(myApp.appConstants.userInfo.AppZipUrl));

						break;
					
					// Shows the app zip error, clears the progress text and both loaders, and logs
					// an error packet with zero times and the URL carried by the message.
					case 7:
						
						loginActivity.showAlert(loginActivity.getResources().getString(R.string.alert_msg_appzip_error), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
						
						String appDownloadURL = msg.obj.toString();
						
						loginActivity.downloadprogress.setText("");
						loginActivity.prg_lay.setVisibility(View.GONE);
						loginActivity.prg_lay1.setVisibility(View.GONE);
						
						ILITEventLogger.getInstance(myApp).setSysLogPacket("CD-ERR", "", 0, 0, appDownloadURL);
							
						break;
					
					// Cleans old app zip and cache versions on a background thread, then saves the
					// new revision and moves on to class selection without waiting for the
					// cleanup.
					case 6:
						
						/* Start a thread to clear the old app.zip version and handle previous cache versions */
						Thread t = new Thread(new Runnable() {
							
							@Override
							public void run() {
								ILITUtility.cleanAPPZipAndCacheVersions(myApp, myApp.contentCacheManager);
								
							}
						});
						t.start();
						
						
						loginActivity.downloadprogress.setText("");
						loginActivity.prg_lay.setVisibility(View.GONE);
						loginActivity.prg_lay1.setVisibility(View.GONE);
						
						// Saving the revision here means the next login compares against it and
						// skips the download.
						ILITUtility.SavePrference(myApp, "APP_VERSION", myApp.appConstants.userInfo.AppZipRevisionNo + "");

						/* Allow the User to Select a Class to proceed to the Session */
						loginActivity.selectClass();
						
						
						break;

					// Shows the app zip error and clears the progress UI without logging anything;
					// the form stays locked until the alert's OK.
					case 8:
					{
						loginActivity.showAlert(loginActivity.getResources().getString(R.string.alert_msg_appzip_error), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
						loginActivity.downloadprogress.setText("");
						loginActivity.prg_lay.setVisibility(View.GONE);
						loginActivity.prg_lay1.setVisibility(View.GONE);
						break;
					}
					
					default:
						break;
				}
			}
		}
	}
	
	@Override
    public void onLoginViewResize()
    {
		// The popup was placed from the old layout, so it is closed when the login view resizes.
		infoPopupView.dismisWindow();
    }
	
	private void saveClassPreferencesForInstructor(){
		
		// Sends every class in the working list, hidden ones included, with its current display
		// order and hidden flag; ClassStateStandardCode is always sent empty, and the reply is
		// ignored.
		JSONArray preferenceArray = new JSONArray();		
		
		try {						
			
			for (int i = 0; i < initialList.size(); i++)
			{
				JSONObject obj = new JSONObject();
				ILITClassInfo model = initialList.get(i);
				obj.put("ClassID", model.getClassID());
				obj.put("ClassStateStandardCode", "");
				obj.put("ClassName ",model.getClassName());
				obj.put("HideClassFromListing", model.hideClassForDisplay);
				obj.put("DisplayOrderNo", model.displayOrder);	
				
				preferenceArray.put(obj);
			}
							
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		ILITUtility.log(TAG, "saveClassPreferencesForInstructor");
		CallWebAPI webAPI = new CallWebAPI(myApp);
		webAPI.SaveClassesPreferencesForClassList(this, new DoWork() {
			
			@Override
			public void PostdoWork(Object obj) {
			}
			
			@Override
			public void PostFailureWork(Object obj) {
			}
		}, preferenceArray.toString());	
	}
	
	@Override
	public void onSuccesEB(String tokenData) 
	{
		closeEasyBridgeFragment();
		
		ILITUtility.log(TAG, "Success--> EasyBridge token received");
		try {
			JSONObject tokenDataObject = new JSONObject(tokenData);
			
			// The token data carries the service URL, with backslashes removed here, and the
			// ticket sent for validation.
			String serviceURL = tokenDataObject.getString("url").replace("\\", "");
			String rumbaTicketID = tokenDataObject.getString("token");
			
			// The SAML validation reply goes to the same LoginHandler, so from here on it follows
			// the normal login path.
			ILITHttpConnection connection = new ILITHttpConnection(loginHandler);
			String urlwithcredential      = myApp.appConstants.BASE_URL + "ValidateLoginForInstructorUsingSAML";
			connection.post(urlwithcredential, ILITMessagePackets.getValidateLoginPacketSAML(myApp, rumbaTicketID, serviceURL ));
			
			
			closeEasyBridgeFragment();
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onEBClose() {
		closeEasyBridgeFragment();
		
	}
	
	private void closeEasyBridgeFragment() {
		// Removes the sign-on fragment and hides its container; used on success and when the
		// fragment reports close.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();	
		ft.remove(ebFragment);
		ft.commit();
		
		easyBridgeContainer.setVisibility(View.GONE);
	}
	
	
	/**
	 ***********************************************************************************************************
	 * @see Class List selection Activator Task
	 ***********************************************************************************************************
	 */
	private class ClearCacheAndLaunchActivity extends AsyncTask<String, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The full loader stays up while the cache size is checked in the background.
			prg_lay.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params)
		{
			clearContentFromDevice();
			return null;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			long endDateTime= System.currentTimeMillis();
			// Logs the class start from the task's start time to now, sends a class started event
			// with the class name, then opens the session with the deployment option and the typed
			// user name.
			ILITEventLogger.getInstance(myApp).setLRSLogPacket("CS", "",  "", mPostClassSelectionTask.classStartDateTime, endDateTime);
			/* Set the GATracker for Class Selection */
			ILITInstructorApplication.getGATracker().send(MapBuilder.createEvent("Class Started","Class Started", myApp.appConstants.selectedClass.getClassName(), null).build());
			Intent intent = new Intent(ILITLoginActivity.this, ILITInstructorSessionActivity.class);
			intent.putExtra("currentDeploymentOption", mPostClassSelectionTask.currentDeploymentOption);
			intent.putExtra("userName", userName);
			startActivity(intent);
			// Constants for the deployment option are set after the session activity is requested,
			// and the form is unlocked for when the user returns to this screen.
			setStaticConstants(mPostClassSelectionTask.currentDeploymentOption);
			enableLoginInterface(true);
				
		}
		
	}
	
	private void clearContentFromDevice() {
		
		// Flush the cache when it is near the maximum size
		long cacheSize = myApp.contentCacheManager.checkCacheSize();
		ILITUtility.log(TAG, "CacheSize : " + cacheSize+" mb");

		// Example: a 500 MB maximum gives a 50 MB threshold, so a 460 MB cache (510 > 500) clears
		// the oldest cache and a 440 MB cache (490) does not; the cast truncates, so a 25 MB
		// maximum gives 2.
		int threshold = (int) ( 0.10 * myApp.appConstants.userInfo.getMaxCacheSizeInMB());
		if( (threshold + cacheSize) >  myApp.appConstants.userInfo.getMaxCacheSizeInMB()){
			// clear the oldest cache
			myApp.contentCacheManager.clearOldestCache();
		}
		
	}	
	
	
	/***************** CURRENT CLASS LIST START ***************************/
	private void getPendingClasses(){
		// Pending tab relabels the columns, hides the reorder and action buttons and shrinks the
		// list area to its content before loading.
		classheader1.setText("Section Name");
		classheader2.setText("Section PIF ID");
		classheader3.setText("Type");	
		findViewById(R.id.unhideButton).setVisibility(View.INVISIBLE);
		findViewById(R.id.cancelButton).setVisibility(View.INVISIBLE);
		findViewById(R.id.selectButton).setVisibility(View.INVISIBLE);
		findViewById(R.id.up).setVisibility(View.INVISIBLE);
		findViewById(R.id.down).setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 params.topMargin = 110;
		selectClass.setLayoutParams(params);
		showPendingClassListPopUp();
	}
	
	private void getCurrentClasses(){		
		classheader1.setText("Class Name");
		classheader2.setText("Class ID");
		classheader3.setText("Section Name");	
		findViewById(R.id.unhideButton).setVisibility(View.VISIBLE);
		findViewById(R.id.cancelButton).setVisibility(View.VISIBLE);
		findViewById(R.id.selectButton).setVisibility(View.VISIBLE);
		findViewById(R.id.up).setVisibility(View.VISIBLE);
		findViewById(R.id.down).setVisibility(View.VISIBLE);
		
		// The current tab uses a full-width list area of fixed height below the same top margin.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 700);
		 params.topMargin = 110;
		selectClass.setLayoutParams(params);		
		
		class_prglay.setVisibility(View.VISIBLE);		
		CallWebAPI webAPI = new CallWebAPI(myApp);
		ILITUtility.log(TAG, "getClassList");
		webAPI.GetClassList(this, new DoWork() {
			@Override
			public void PostdoWork(Object obj) {
				ILITUtility.log(TAG, "GetClassList=>"+obj.toString());
				ArrayList<ILITClassInfo> classList = new ArrayList<ILITClassInfo>();

				try {
					
					JSONObject responseObj = new JSONObject(obj.toString());

					// Status 200 rebuilds the class list; most fields sit in their own try, so a
					// missing key leaves that field at its default.
					if (responseObj.has("Status") && responseObj.getInt("Status") == 200) {
						JSONArray classInfoList = responseObj.getJSONArray("Content");
						
						// First pass finds the highest display order given. Example: orders 4,
						// blank, 2, blank give a maximum of 4, and the second pass assigns 5 and 6
						// to the blanks in list order.
						int MAX_NUMBER = 0;
						for (int i = 0; i < classInfoList.length(); i++) {
						    if( !((JSONObject) classInfoList.get(i)).getString("DisplayOrder").equalsIgnoreCase("")){
						    	int displayOrder = ((JSONObject) classInfoList.get(i)).getInt("DisplayOrder");
						    	if(MAX_NUMBER < displayOrder){
						    		MAX_NUMBER = displayOrder;
						    	}
						    }
						}
						
						for (int i = 0; i < classInfoList.length(); i++) {
							ILITClassInfo ci = new ILITClassInfo();
							try {
								ci.setClassID(((JSONObject) classInfoList
										.get(i)).getString("ClassID"));
							} catch (Exception e) {
								
							}
							try {
								ci.setProductGradeID(((JSONObject) classInfoList
										.get(i)).getString("ProductGradeID"));
							} catch (Exception e) {
								
							}
							try {
								ci.setClassName(((JSONObject) classInfoList
										.get(i)).getString("ClassName"));
							} catch (Exception e) {
								
							}
							try {
								ci.setLocalServerAddress(((JSONObject) classInfoList
										.get(i)).getString("LocalServerAddress"));
							} catch (Exception e) {
								
							}
							try {
								ci.setDeploymentOptionNumber(((JSONObject) classInfoList
										.get(i)).getString("DeploymentOptionNumber"));
							} catch (Exception e) {
								
							}
							try {
								ci.setProductCode(((JSONObject) classInfoList
										.get(i)).getString("ProductCode"));
							} catch (Exception e) {
								
							}
							try {
								ci.setCachedurationindays(((JSONObject) classInfoList
										.get(i)).getString("CacheDurationInDays"));
							} catch (Exception e) {
								
							}
							try {
								ci.setClassrevisionnumber(((JSONObject) classInfoList
										.get(i)).getString("ClassRevisionNumber"));
							} catch (Exception e) {
								
							}
							try {
							ci.setProductdisplaycode(((JSONObject) classInfoList
									.get(i)).getString("ProductDisplayCode"));
							} catch (Exception e) {
								
							}
							try {
							ci.setTargetGradeCode(((JSONObject) classInfoList
									.get(i)).getString("TargetGradeCode"));
							} catch (Exception e) {
								
							}
							try {
							ci.setClassStartDate(((JSONObject) classInfoList
									.get(i)).getString("ClassStartDate"));
							} catch (Exception e) {
								
							}							
							String classStateStandardCode = "";
							// ClassStateStandardCode and SectionName are read outside any try, so
							// a missing key throws to the outer catch and the class list already
							// on the user object is kept.
							if( !((JSONObject) classInfoList.get(i)).getString("ClassStateStandardCode").equalsIgnoreCase("")){
								classStateStandardCode = ((JSONObject) classInfoList.get(i)).getString("ClassStateStandardCode");
						    }
							ci.ClassStateStandardCode = classStateStandardCode;
							
							// A blank section name is shown as "N/A".
							String sectionName = "N/A";
							if( !((JSONObject) classInfoList.get(i)).getString("SectionName").equalsIgnoreCase("")){
								sectionName = ((JSONObject) classInfoList.get(i)).getString("SectionName");
						    }
							ci.sectionName = sectionName;
							
							try {
								ci.classDisplayCode = (((JSONObject) classInfoList.get(i)).getString("ClassDisplayCode"));
							} catch (Exception e) {
								
							}
							
							String displayOrder = "";
							if( !((JSONObject) classInfoList.get(i)).getString("DisplayOrder").equalsIgnoreCase("")){
								displayOrder =((JSONObject) classInfoList.get(i)).getString("DisplayOrder");
							}else{
								MAX_NUMBER = MAX_NUMBER + 1;
								displayOrder =""+MAX_NUMBER;
							}
							ci.displayOrder = displayOrder;
							
							try {
								ci.hideClassForDisplay = ((JSONObject) classInfoList.get(i)).getString("HideClassForDisplay");
							} catch (Exception e) {
								
							}
							
							classList.add(ci);
						}
						// The user's class list is replaced only after every entry has parsed.
						myApp.appConstants.userInfo.ClassInfo = null;
						myApp.appConstants.userInfo.ClassInfo = classList;	
						
					}
					
					else if (responseObj.getInt("Status") != 200) 
					{
						throw new Exception(responseObj.getJSONObject("Error").getString("ErrorUserDescription"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// The chooser is shown after the try even when parsing failed, using whatever
				// class list the user object holds.
				showClassListPopUp(myApp.appConstants.userInfo.getClassInfo() , pendingClassNotificationCount);
				class_prglay.setVisibility(View.GONE);
			}

			@Override
			public void PostFailureWork(Object obj) {
				ILITUtility.log(TAG, "Failed: GetClassList");
				class_prglay.setVisibility(View.GONE);				
				showAlert(getString(R.string.alert_msg_class_list_not_found), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
			}
		}, myApp.appConstants.userInfo.getUserID());			
	}
	

	
	/***************** CURRENT CLASS LIST END **********************************/

	/***************** PENDING CLASS LIST STARTS **********************************/

PendingClassFormFragment pendingForm;

private void showPendingClassListPopUp(){	
	
		ILITUtility.log(TAG, "getPendingClassList");
		// Empties the working list shared with the current tab, since pending rows use their own
		// model and adapter.
		if(initialList != null){
			initialList.clear();		
		}else{
			initialList =  new ArrayList<ILITClassInfo>();
		}
		
		classListView = (ListView)findViewById(R.id.listview);
		// Rows are not selectable here; the pending adapter calls onPendingClassesOpen to open a
		// class.
		classListView.setClickable(false);
		classListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		class_prglay.setVisibility(View.VISIBLE);;
		clschooser.setVisibility(View.VISIBLE);
		
		CallWebAPI webAPI = new CallWebAPI(myApp);
		webAPI.GetPendingClassList(this, new DoWork() {				
			@Override
			public void PostdoWork(Object obj) {
				ILITUtility.log(TAG, "getPendingClassList=>"+obj.toString());	
				ArrayList<ILITPendingClassInfo> pendingclassList  =  new ArrayList<ILITPendingClassInfo>();
				try {						
					JSONObject responseObj = new JSONObject(obj.toString());		
					responseObj = new JSONObject(responseObj.toString());						
					if (responseObj.has("Status")){
						if( responseObj.getInt("Status") == 200 ){								
							JSONArray pendingClassInfoList = responseObj.getJSONArray("Content");
							pendingClassNotificationCount = pendingClassInfoList.length();
							for (int i = 0; i < pendingClassInfoList.length(); i++) 
							{
								ILITPendingClassInfo ci = new ILITPendingClassInfo();
								
								// The section name key is read outside the inner tries, so a row
								// without it ends the parse in the outer catch with the generic
								// alert.
								String classStatus = ((JSONObject) pendingClassInfoList.get(i)).getString("EdCloudSectionName");								
								
								try {
									ci.edCloudSectionID = !((JSONObject) pendingClassInfoList.get(i)).getString("EdCloudSectionID").equalsIgnoreCase("") ? ((JSONObject) pendingClassInfoList.get(i)).getString("EdCloudSectionID"):"";
								} catch (Exception e) {									
								}
								try {
									// A blank or "null" section name becomes empty, and below a
									// blank class status becomes "N/A".
									ci.edCloudSectionName = !classStatus.equalsIgnoreCase("") && !classStatus.equalsIgnoreCase("null") ? ((JSONObject) pendingClassInfoList.get(i)).getString("EdCloudSectionName"):"";
								} catch (Exception e) {
									
								}
								try {
									ci.classStatus = !((JSONObject) pendingClassInfoList.get(i)).getString("ClassStatus").equalsIgnoreCase("") ? ((JSONObject) pendingClassInfoList.get(i)).getString("ClassStatus"):"N/A";
								} catch (Exception e) {
									
								}							
								pendingclassList.add(ci);
							 
					    	}
							
							// The badge is refreshed from this reply's count and hidden when it is
							// zero.
							if(pendingClassNotificationCount > 0){
								notificationContainer.setVisibility(View.VISIBLE);
								pendingClassNotification.setText(""+pendingClassNotificationCount);
							}else{
								notificationContainer.setVisibility(View.GONE);
							}
					    	
					    	pendingClassadapter = new PendingClassListAdapter(ILITLoginActivity.this, pendingclassList);
					    						
					    	classListView.setAdapter(pendingClassadapter);						
							class_prglay.setVisibility(View.GONE);
							return;							
						}else{
							if (responseObj.getInt("Status") != 200) 
							{
								throw new Exception(responseObj.getJSONObject("Error").getString("ErrorUserDescription"));
							}
						}
					}	
					
				} catch (Exception e) {					
					e.printStackTrace();
					class_prglay.setVisibility(View.GONE);
					showAlert(getString(R.string.alert_msg_class_list_not_found), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
				}
			}
			
			@Override
			public void PostFailureWork(Object obj) {
				ILITUtility.log(TAG, "Failed: getPendingClassList");
				class_prglay.setVisibility(View.GONE);
				showAlert(getString(R.string.alert_msg_class_list_not_found), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
			}
		}, myApp.appConstants.userInfo.getUserID());
		
	}

/**
 * New products of the opened pending class, filled by onPendingClassesOpen and passed to the form
 * with every setData call.
 */
ArrayList<ProductDetails> productListitem;

@Override
public void onPendingClassesOpen(ILITPendingClassInfo model) {	
		
		class_prglay.setVisibility(View.VISIBLE);	
		CallWebAPI webAPI = new CallWebAPI(myApp);
		ILITUtility.log(TAG, "getClassInfo");
		
		// The form fragment is added before the request, so the reply can find it by its tag.
		pendingClassContainer.setVisibility(View.VISIBLE);	
		displayPendingClassInfo();
		
		webAPI.GetClassInfo(this, new DoWork() {				
			@Override
			public void PostdoWork(Object obj) {
				ILITUtility.log(TAG, "GetClassInfo=>"+obj.toString());
				try {
					
					JSONObject responseObj = new JSONObject(obj.toString());					
					if (responseObj.has("Status") && responseObj.getInt("Status") == 200) {	
							class_prglay.setVisibility(View.GONE);
							JSONObject  content = new JSONObject(responseObj.getString("Content"));
							JSONArray newProductsDetails = content.getJSONArray("NewProducts");
							productListitem  = new ArrayList<ProductDetails>();
							for (int i = 0; i < newProductsDetails.length(); i++) 
							{
								ProductDetails item = new ProductDetails();
								item.ProductID = ((JSONObject) newProductsDetails.get(i)).getString("ProductID");
								item.ProductName =((JSONObject) newProductsDetails.get(i)).getString("ProductName");
								item.ProductCode =((JSONObject) newProductsDetails.get(i)).getString("ProductCode");

								productListitem.add(item);
							}
							
							// A single product is chosen automatically and its grades fetched;
							// zero or several products go to the form as they are, without grade
							// lists.
							if(productListitem.size() == 1){
								productCode = productListitem.get(0).ProductCode;
								productID = productListitem.get(0).ProductID;
								getProductGradeList(content);
							}else if(productListitem.size() > 1){
								/* display PClass info with view for selecting Product drop down */
								pendingForm = (PendingClassFormFragment) getSupportFragmentManager().findFragmentByTag("pendingClassFragment");
								pendingForm.setData(content,null,null,productListitem);
							}else{
								/* display PClass info with view */
								pendingForm = (PendingClassFormFragment) getSupportFragmentManager().findFragmentByTag("pendingClassFragment");
								pendingForm.setData(content,null,null,productListitem);
							}
						
						
					}else{
						if (responseObj.getInt("Status") != 200) 
						{
							// A non-200 reply closes the form and shows the server message; the
							// exception thrown afterwards is only printed.
							JSONObject errorObj = new JSONObject(responseObj.getString("Error"));
							class_prglay.setVisibility(View.GONE);	
							closePendingClassesPopUpForm();
							showAlert(errorObj.getString("ErrorUserDescription"), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);	
							throw new Exception(responseObj.getJSONObject("Error").getString("ErrorUserDescription"));
						}
					}
				} catch (Exception e) {
				
					e.printStackTrace();
				}
				
			}		
			
			
			@Override
			public void PostFailureWork(Object obj) {
				ILITUtility.log(TAG, "Failed: GetClassInfo");
				class_prglay.setVisibility(View.GONE);
			}
		}, myApp.appConstants.userInfo.getUserID(),model.edCloudSectionID);
     
	}
	
	private void displayPendingClassInfo() {
		// Reuses the same fragment instance each time and adds it under the tag the other methods
		// look up.
		if(pendingForm == null){
			pendingForm = new  PendingClassFormFragment();	
		}	
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();	
		ft.add(R.id.pendingClassLayoutContainerId, pendingForm,"pendingClassFragment");
		ft.commit();
	}
	
	
		private void getProductGradeList(final JSONObject getClassInfo) {
			try {
				CallWebAPI webAPI = new CallWebAPI(myApp);
				webAPI.GetProductGradeList(this, new DoWork() {

					@Override
					public void PostdoWork(Object obj) {
						ILITUtility.log(TAG, "getProductGradeList=>"+obj.toString());
						
						try {
							JSONObject getClassInfoObj = new JSONObject(getClassInfo.toString());
							
							JSONObject responseObj = new JSONObject(obj.toString());

							if (responseObj.has("Status") && responseObj.getInt("Status") == 200) {
								JSONArray gradeList = responseObj.getJSONArray("Content");

								ArrayList<ProductGradeListItem> productGradeListitem = new ArrayList<ProductGradeListItem>();

								for (int i = 0; i < gradeList.length(); i++) {
									ProductGradeListItem item = new ProductGradeListItem();
									item.ProductGradeID = ((JSONObject) gradeList.get(i)).getString("ProductGradeID");
									item.GradeID = ((JSONObject) gradeList.get(i)).getString("GradeID");
									item.GradeName = ((JSONObject) gradeList.get(i)).getString("GradeName");
									item.GradeCode = ((JSONObject) gradeList.get(i)).getString("GradeCode");
									item.GradeDescription = ((JSONObject) gradeList.get(i)).getString("GradeDescription");
									item.ProductID  = ((JSONObject) gradeList.get(i)).getString("ProductID");
									item.ProductCode= ((JSONObject) gradeList.get(i)).getString("ProductCode");
									item.ProductName= ((JSONObject) gradeList.get(i)).getString("ProductName");
									item.GradeItemInfoPath = ((JSONObject) gradeList.get(i)).getString("GradeItemInfoPath");
									item.DisplayName = ((JSONObject) gradeList.get(i)).getString("DisplayName");
									item.RevisionNumber = ((JSONObject) gradeList.get(i)).getString("RevisionNumber");
									item.TotalUnits = ((JSONObject) gradeList.get(i)).getString("TotalUnits");
									item.TotalWeeksWithInGrade = ((JSONObject) gradeList.get(i)).getString("TotalWeeksWithInGrade");
									item.TotalLessonsWithInGrade = ((JSONObject) gradeList.get(i)).getString("TotalLessonsWithInGrade");
									item.StateStandards = ((JSONObject) gradeList.get(i)).getString("StateStandards");

									productGradeListitem.add(item);
								}
								// Product codes with the prefix checked here, ignoring case, also
								// need the plain grade list fetched in getGradeList; others get
								// only the product grades.
								if(productCode.toLowerCase().startsWith("ilit20")){
									getGradeList(getClassInfo,productGradeListitem);
								}else{
								pendingForm = (PendingClassFormFragment) getSupportFragmentManager().findFragmentByTag("pendingClassFragment");
								pendingForm.setData(getClassInfoObj,productGradeListitem,null,productListitem);
								}
								return;
								
							}
							else if (responseObj.getInt("Status") != 200) {
								throw new Exception( responseObj.getJSONObject("Error").getString("ErrorUserDescription"));
							}
							
							

						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					
					@Override
					public void PostFailureWork(Object obj) {
						ILITUtility.log(TAG, "Failed: getProductGradeList");
					}
				}, productID);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}	
		
		private void getGradeList(final JSONObject getClassInfo,final ArrayList<ProductGradeListItem> productGradeListItem) {
			try {
				CallWebAPI webAPI = new CallWebAPI(myApp);
				webAPI.GetGradeList(this, new DoWork() {

					@Override
					public void PostdoWork(Object obj) {
						ILITUtility.log(TAG, "getGradeList=>"+obj.toString());
						try {
							JSONObject getClassInfoObj = new JSONObject(getClassInfo.toString());
							
							JSONObject responseObj = new JSONObject(obj.toString());

							if (responseObj.has("Status") && responseObj.getInt("Status") == 200) {
								JSONArray gradeList = responseObj.getJSONArray("Content");

								ArrayList<GradeListItem> gradeListitem = new ArrayList<GradeListItem>();

								for (int i = 0; i < gradeList.length(); i++) {
									GradeListItem item = new GradeListItem();
									item.GradeID = ((JSONObject) gradeList.get(i)).getString("GradeID");
									item.GradeName = ((JSONObject) gradeList.get(i)).getString("GradeName");
									item.GradeCode = ((JSONObject) gradeList.get(i)).getString("GradeCode");
									gradeListitem.add(item);
								}
								pendingForm = (PendingClassFormFragment) getSupportFragmentManager().findFragmentByTag("pendingClassFragment");
								// Hands class info, product grades, grades and products to the
								// form in one call.
								pendingForm.setData(getClassInfoObj,productGradeListItem,gradeListitem,productListitem);
								return;
								
							}
							else if (responseObj.getInt("Status") != 200) {
								throw new Exception( responseObj.getJSONObject("Error").getString("ErrorUserDescription"));
							}
							
							

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void PostFailureWork(Object obj) {
						ILITUtility.log(TAG, "Failed: getGradeList");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
	@Override
	public void onPendingClassSave(final JSONObject selectedData) {
		ILITUtility.log(TAG, "data received=>"+selectedData.toString());
		try {
			CallWebAPI webAPI = new CallWebAPI(myApp);		
			webAPI.UpdateClassForEasyBridgeLinkedClass(this, new DoWork() {
				
				@Override
				public void PostdoWork(Object obj) {
					ILITUtility.log(TAG, "UpdateClassForEasyBridgeLinkedClass=>"+obj.toString());
					
					try {	
						JSONObject responseObj = new JSONObject(obj.toString());						
						if (responseObj.has("Status")){
							if( responseObj.getInt("Status") == 200 ){
								// After a successful update, a class with one product that has
								// started, in Active or Inactive status, and whose product changed
								// has its data reset; every other case closes the form and reloads
								// the pending list.
								if(selectedData.getInt("NumberOfProduct") == 1){
									if((selectedData.getString("Status").equalsIgnoreCase("Active") && selectedData.getBoolean("ClassStarted"))
											|| (selectedData.getString("Status").equalsIgnoreCase("Inactive") && selectedData.getBoolean("ClassStarted"))){
										if(!selectedData.getString("OldProductId").equalsIgnoreCase(selectedData.getString("NewProductId"))){
											resetPendingClass(selectedData.getString("ClassID"));
										}else{
											closePendingClassesPopUpForm();
											showPendingClassListPopUp();
										}
									}else{
										closePendingClassesPopUpForm();
										showPendingClassListPopUp();
									}
									
								}else{
									closePendingClassesPopUpForm();
									showPendingClassListPopUp();
								}
								
							}else if (responseObj.getInt("Status") != 200) 
							{
								throw new Exception(responseObj.getJSONObject("Error").getString("ErrorUserDescription"));
							}}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;	
				}
				
				@Override
				public void PostFailureWork(Object obj) {
					ILITUtility.log(TAG, "Failed: UpdateClassForEasyBridgeLinkedClass");
					closePendingClassesPopUpForm();
					class_prglay.setVisibility(View.GONE);
				}
			},selectedData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void resetPendingClass( String classID ){
		
		try {
			CallWebAPI webAPI = new CallWebAPI(myApp);		
			// Resets the class data set on the server; on 200 the form closes and the pending list
			// reloads, other statuses are only printed.
			webAPI.ResetClassDataSetForEasyBridgeLinkedClass(this, new DoWork() {
				
				@Override
				public void PostdoWork(Object obj) {
					ILITUtility.log(TAG, "ResetClassDataSetForEasyBridgeLinkedClass=>"+obj.toString());
					
					try {						
						JSONObject responseObj = new JSONObject(obj.toString());						
						if (responseObj.has("Status")){
							if( responseObj.getInt("Status") == 200 ){
								closePendingClassesPopUpForm();
								showPendingClassListPopUp();
							}else if (responseObj.getInt("Status") != 200) 
							{
								throw new Exception(responseObj.getJSONObject("Error").getString("ErrorUserDescription"));
							}}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;	
				}
				
				@Override
				public void PostFailureWork(Object obj) {
					ILITUtility.log(TAG, "Failed: ResetClassDataSetForEasyBridgeLinkedClass");
					closePendingClassesPopUpForm();
					class_prglay.setVisibility(View.GONE);
				}
			},classID);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onPendingClassClose() {
				
		closePendingClassesPopUpForm();
		
	}	
	
	public void closePendingClassesPopUpForm(){
		try
		{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();		
			// Looks up the form by its tag, removes it, and hides its container and the list
			// loader; any exception is only printed.
			pendingForm  = (PendingClassFormFragment) getSupportFragmentManager().findFragmentByTag("pendingClassFragment");
			ft.remove(pendingForm);
			ft.commit();
			pendingClassContainer.setVisibility(View.GONE);
			class_prglay.setVisibility(View.GONE);
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	public void onPendingClassRemove(JSONObject data ) {
		
		try {
			// Reports the removal to the server by class ID; success closes the form and reloads
			// the pending list, failure closes the form and hides the loader.
			updatePendingClassNotification(data.getString("ClassID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	public void updatePendingClassNotification(String classId) {		
		CallWebAPI webAPI = new CallWebAPI(myApp);		
		webAPI.UpdatePendingClassNotification(this, new DoWork() {
			
			@Override
			public void PostdoWork(Object obj) {
				ILITUtility.log(TAG, "updatePendingClassNotification=>"+obj.toString());
				try {	
					JSONObject responseObj = new JSONObject(obj.toString());						
					if (responseObj.has("Status")){
						if( responseObj.getInt("Status") == 200 ){
							closePendingClassesPopUpForm();
							showPendingClassListPopUp();						
						}else if (responseObj.getInt("Status") != 200) 
						{
							throw new Exception(responseObj.getJSONObject("Error").getString("ErrorUserDescription"));
						}}
				} catch (Exception e) {
					e.printStackTrace();
					closePendingClassesPopUpForm();
					class_prglay.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void PostFailureWork(Object obj) {
				ILITUtility.log(TAG, "Failed: updatePendingClassNotification");
				closePendingClassesPopUpForm();
				class_prglay.setVisibility(View.GONE);
			}
		},classId);
	}
	/***************** Pending CLASS LIST ENDs ************************************/
}
