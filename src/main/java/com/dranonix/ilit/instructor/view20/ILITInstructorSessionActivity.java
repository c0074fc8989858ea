package com.dranonix.ilit.instructor.view20;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dranonix.ilit.bitmap.ILITImageCacher;
import com.dranonix.ilit.bitmap.ILITImageDownloader;
import com.dranonix.ilit.bitmap.ILITImageUtils;
import com.dranonix.ilit.core.GetGradeableItemsForInstructor;
import com.dranonix.ilit.core.GradeListItem;
import com.dranonix.ilit.core.ILITBroadcastItem;
import com.dranonix.ilit.core.ILITClassInfo;
import com.dranonix.ilit.core.ILITColorObject;
import com.dranonix.ilit.core.ILITPendingClassInfo;
import com.dranonix.ilit.core.ILITScribbleData;
import com.dranonix.ilit.core.ILITSessionItem;
import com.dranonix.ilit.core.ProductDetails;
import com.dranonix.ilit.core.ProductGradeListItem;
import com.dranonix.ilit.core.Student;
import com.dranonix.ilit.core.TabItem;
import com.dranonix.ilit.instructor.canvas.ILITInstructorSketchToolBarView;
import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilit.network.ILITHttpConnection;
import com.dranonix.ilit.network.callservice.CallWebAPI;
import com.dranonix.ilit.network.callservice.DoWork;
import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.subview.CustomClassListAdapter;
import com.dranonix.ilit.subview.ILITCustomDialogError;
import com.dranonix.ilit.subview.ILITPopupView;
import com.dranonix.ilit.subview.PendingClassFormFragment;
import com.dranonix.ilit.subview.PendingClassListAdapter;
import com.dranonix.ilit.subview.StudentListAdapter;
import com.dranonix.ilit.utility.CommonResponseCode;
import com.dranonix.ilit.utility.ContentCacheManager;
import com.dranonix.ilit.utility.Converter;
import com.dranonix.ilit.utility.DownloadQueueManager;
import com.dranonix.ilit.utility.GoogleAnalyticEvents;
import com.dranonix.ilit.utility.ILITEventLogger;
import com.dranonix.ilit.utility.ILITMessagePackets;
import com.dranonix.ilit.utility.ILITOnDemandDownload;
import com.dranonix.ilit.utility.ILITOnDemandUnzip;
import com.dranonix.ilit.utility.ILITUtility;
import com.dranonix.ilitinstructor.view.sketch.ILITCanvasView;
import com.dranonix.ilitinstructor.view.sketch.ILITSketchColorPoupuView;
import com.dranonix.ilitinstructor.view.sketch.ILITSketchObject;
import com.google.analytics.tracking.android.MapBuilder;
import com.radaee.pdf.Document;
import com.radaee.util.PDFFileStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instructor session screen that relays sketch toolbar and canvas events and posts scribble
 * changes for projected or broadcast images. Most results reach the page by loading javascript:
 * callback URLs on ilitwebView, and each is skipped while the web view is null.
 */
public class ILITInstructorSessionActivity extends StateSafeClass
		implements PendingClassFormFragment.ILITPendingClassListener,PendingClassListAdapter.OnOpenListener,
	CustomClassListAdapter.OnHideListener,CommonResponseCode,ILITCustomDialogError.ILITCustomDialogErrorListener,ILITCanvasView.ILITCanvasListener,ILITInstructorSketchToolBarView.ILITInstructorSketchToolbarListener,
	View.OnClickListener,ILITWebview.ILITWebviewListener,ILITPDFView.ILITPDFViewListener, ILITSketchColorPoupuView.ILITSketchColorbarListener,DownloadQueueManager.DownloadQueueListener
	{
        private boolean isFullScreenMode=false;
        private boolean isExpandImage=false;
        private boolean canShowDYKPopup;
       
        public RelativeLayout scribbleContainer;
        
        private ILITSessionItem currentProjectedItem;
        private ILITBroadcastItem currentBroadcastItem;
        public RelativeLayout footerBarContainer;
        private View projectHitView;
        private View broadcastHitView;
        private TextView notificationView;
        private Button plannerButton;
        private Button lessonsButton;
        private Button performanceButton;
        private Button assignmentButton;
        private Button bottomBarLibrary;
        private Button messagesButton;
        private Button studentsButton;
        private ArrayList<Button> tabList;

        private LinearLayout connectbutton;

        private Button pendingClassesButton;
        private Button currentClassesButton;

        public RelativeLayout containerLayout;
        private FrameLayout prg_lay_downlaod;
        
        private ILITInstructorSketchToolBarView sketchToolbarView=null;
        private ILITSketchColorPoupuView sketchColorbarView=null;
        private ImageView sketchToolHandleButton;
        private ILITCanvasView sketchView;

		public RelativeLayout baseRelativeLayout;
        private ILITWebview webViewMainView; 
        private ILITWebview webViewIFrame; 
        private ILITPDFView pdfView;
        private Animation outAnimation;
        
		private View mainWebView;
		private View mainWebViewIframe;
		private long perfStartTime;
		private long plannerStartTime;
		private long lessonStartTime;
		private long assignmentStartTime;
		private long libraryStartTime;
		private long msgStartTime;
		private String currentSelectedClassPopUpTab;
		private Runnable mRunnable;
       
        private String classSettings;
	private PopupWindow appInfoPopup;	
	private ListView studentListView;
	private FrameLayout prg_lay;
	/**
	 * These defaults size the popups as screen fractions. At 320x480 the poll popup is 64x40 and
	 * the app info popup is 80x160.
	 */
	private int SCREEN_WIDTH = 320;

	private PopupWindow pollPopup;
	private PopupWindow studentsPopup;


	CustomClassListAdapter adapter;
	int pendingClassNotificationCount;

	private String rosterResponse;
	
	private FrameLayout clschooser;
	private ListView classListView;
	private ArrayList<ILITClassInfo> initialList;
	int selectedRowPosition;

	
	private TextView broadcastStatusView,projectStatusView;
	
	private TextView pendingClassNotification;
	private FrameLayout notificationContainer;
	private DownloadQueueManager queueManager;
	
	private Button unHideButton;

	// height of screen in pixels
	private int SCREEN_HEIGHT = 480;


	// for showing progress dialogue
	private Dialog progressDialog;


	private LogoutHandler logoutHandler;

	private long logoutStartTime;

	// student list of the session
	private ArrayList<Student> studentList;

	private ILITPopupView colorToolPopupWindow;

	// ratio of the base size to the actual size
	public float WIDTH_RATIO = 1.0f;
	public float HEIGHT_RATIO = 1.0f;

	

	private String imageURL;
	private ImageView sketchImageView;
	private ILITImageDownloader imageFatcher;

	private ProgressBar backgroundProgress;

	private PopupWindow debugPopup;

	// background download details
	private TextView downloadURLTV;
	private TextView downloadStatusTV;
	private String currentDownloadURL = null;

	/**
	 * used for debugging
	 */
	private TextView urlTV;
	private TextView responseTV;

	private PopupWindow bgProgressPopup;

    public String prevItemID = "";

    private String isPreviewMode = null;

    private boolean isPDF = false;

    private String LastView;

    private String tab, teachFrom;

    private String callbackName;

    private SketchHandler sketchHandler;
    private Animation inAnimation;
    private LinearLayout bottomBarTabLayout;

    boolean GetAssignmentSlidesInfo;
    private boolean GetAttempt;
    private int wordCount;
    private int currentEbookNumPage;
    String currentEbookType;
    private String currentEbookName;
    private String lexileLevel;
    private int weekNo;
    /**
     * Defaults are "" rather than null, so these ids can be passed to the cache manager before
     * anything is selected. These start empty but can become null after a response without
     * Content, so readers check both null and empty.
     */
    private String currentItemId = "", currentWeekNumber = "", currentUnitNumber = "", currentEbookId = "";
    /**
     * This holds the last MaxRevisionNumber from a gradebook response with status 200.
     */
    private String maxCacheRevision;
	private OnDemandHandler OnDemandHandler;
	private SurveyResponseHandler surveyResponseHandler;
	/**
	 * Public and read from the survey thread, set before callSurveyResults is called.
	 */
	public String QuestionID = "", Action = "";
	private Thread surveyResThread;

	// Common Helper objects
	private Converter convert;

	// WebView Variables
	private ILITWebview ilitwebView;

	// PDF related declarations

	private ReaderController m_vPDF;
	private Document doc;
	private PDFFileStream stream;

	// Alert Dialogs
	private ILITCustomDialogError alertDialog;

	// Downloads related Variables
	private AsyncTask<String, Integer, String> currentAsync;
	private String firstLessonItemID = null;
	private String fgURL, bgURL;
	private long thumbBgStartTime, fdStartTime, bdStartTime, ebookStartTime;

	private String totalAttemptIDs;
	private ArrayList<String> updateIDs;
	
	boolean isDownloading = false;
	private GetRosterForClassHandler getRosterForClassHandler;
	
	private jsHandler jsHandler;
	private TextView downloadprogress ;
	private RelativeLayout loadingscreen;
	PostClassSelectionTask mPostClassSelectionTask;
 
	private int totalWordCount; 
	
	private long currentPDFopenTime;
	private JSONObject progressDetailsObj;
	private JSONObject wordCountObj;

    private LinearLayout selectClass;
    private TextView classheader1;
    private TextView classheader2;
    private TextView classheader3;
    private FrameLayout class_prglay;
    PendingClassListAdapter pendingClassadapter;
    PendingClassFormFragment pendingForm;
    private FrameLayout pendingClassContainer;

    ArrayList<ProductDetails> productListitem;
    private String productCode, productID;
    protected ILITOnDemandUnzip unzipTask;
    boolean isExtracting = false;
       
        /**
         * Picks the tab set from the selected class's product code. A code starting with "ilit20",
         * ignoring case, swaps Planner/Lessons/Messages for Snapshot/Organizer/Settings; any other
         * code swaps them back.
         */
        private void manageTabBarItemProductWise() {
                canShowDYKPopup=true;
                ArrayList<TabItem> tabsToAdded=new ArrayList<TabItem>();
                String[] tabsToRemoved = null;
                if(myApp.appConstants.selectedClass.getProductCode().toLowerCase().startsWith("ilit20")){
                        tabsToRemoved=new String[]{"Planner","Lessons","Messages"};
                        
                        TabItem snapShotTab=new TabItem("Snapshot");
                       
                        snapShotTab.setTabDrawable(getResources().getDrawable(R.drawable.snapshot_button_state));
                        tabsToAdded.add(snapShotTab);
     		
     			   		TabItem organizerTab=new TabItem("Organizer");
     			     	 
     			   		organizerTab.setTabDrawable(getResources().getDrawable(R.drawable.organizer_button_state));
     			   		tabsToAdded.add(organizerTab);
     			   		
     					TabItem setupTab=new TabItem("Settings");
     			    	 
     			   		setupTab.setTabDrawable(getResources().getDrawable(R.drawable.setup_button_state));
     			   		tabsToAdded.add(setupTab);	
     			   		
     			   		// A class still on default settings opens on Settings; otherwise it opens
     			   		// on Organizer.
     			   		if(isDefaultSettingForCurrentClass()){
     			   			
     			   			setupTabBarItems(tabsToAdded,tabsToRemoved,"Settings");
     			   		}	
     			   		else{
     			   			setupTabBarItems(tabsToAdded,tabsToRemoved,"Organizer");
     			   		}	
     			   	
     			   		plannerButton.setVisibility(View.GONE);
     			   	
     					assignmentButton.setBackground(getResources().getDrawable(R.drawable.dashboard_btn_state));
     					
     					broadcastStatusView.setText("");
     					broadcastStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
     					if(notificationView!=null)
     					    notificationView.setVisibility(View.GONE);
     				
     					// This call is made only for "ilit20" classes, with the broadcast status
     					// cleared and hidden first.
     					callForCheckAndAssignGradeableItems(false);
     					broadcastStatusView.setVisibility(View.INVISIBLE);
                }
                else{
                	
                	tabsToRemoved=new String[]{"Snapshot","Organizer","Settings"};
                    
                	TabItem plannerTab=new TabItem("Planner");
                    plannerTab.setTabDrawable(getResources().getDrawable(R.drawable.planner_button_state));
                    tabsToAdded.add(plannerTab);
            
                    TabItem lessonsTab=new TabItem("Lessons");
                    lessonsTab.setTabDrawable(getResources().getDrawable(R.drawable.lessons_button_state));
                    tabsToAdded.add(lessonsTab);
            
                    TabItem messagesTab=new TabItem("Messages");
                    messagesTab.setTabDrawable(getResources().getDrawable(R.drawable.messages_btn_state));
                    tabsToAdded.add(messagesTab);    
                   
                    setupTabBarItems(tabsToAdded,tabsToRemoved,"Planner");
      
                    broadcastStatusView.setText("Broadcast");
                    broadcastStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_offline, 0, 0, 0);
                    // Shown again after an "ilit20" class hid it.
                    broadcastStatusView.setVisibility(View.VISIBLE);
                    
                    assignmentButton.setBackground(getResources().getDrawable(R.drawable.assignment_btn_state));
                }
               
                footerBarContainer.setVisibility(View.VISIBLE);
        }
       
        /**
         * Swaps tabs by position: the button whose title matches tabsToBeRemoved[i] takes the
         * drawable and title of tabsToBeAdded.get(i), so both lists must have the same length and
         * order. The button id never changes; onClick reads the new tag title to decide which page
         * a button opens.
         */
        private void setupTabBarItems(ArrayList<TabItem> tabsToBeAdded,String[] tabsToBeRemoved,String selectedTab) {

                try {
                  
                	for(Button btn: tabList){
                    	
                   		TabItem tag=(TabItem)btn.getTag();
                   		// Titles are matched ignoring case. A button whose title is not in the
                   		// removal list is left as it is, so calling this again with the same lists
                   		// changes nothing.
                   		for(int i=0;i<tabsToBeRemoved.length;i++){

                       		if(tag.getTabTitle().equalsIgnoreCase(tabsToBeRemoved[i])){
                       			
                       			btn.setBackground(tabsToBeAdded.get(i).getTabDrawable());
                       			// When the opening tab is Snapshot, Organizer or Settings, the
                       			// swapped buttons start disabled and unselected; for any other
                       			// opening tab they are enabled.
                       			if(selectedTab.equalsIgnoreCase("Snapshot")||selectedTab.equalsIgnoreCase("Organizer")||selectedTab.equalsIgnoreCase("Settings")){
                       				btn.setEnabled(false);
                       				btn.setSelected(false);
                       			}
                       			else{
                       				btn.setEnabled(true);
                       			}	
                       			// The tag object is changed in place and set again, so later
                       			// clicks dispatch on the new title.
                       			tag.setTabTitle(tabsToBeAdded.get(i).getTabTitle());
                       			btn.setTag(tag);
                       		}
                       	}	
                   	}
                } catch (Exception e){
                	e.printStackTrace();
                }
                
                // JS is activated on the main web view before any page is loaded into it.
                if(ilitwebView!=null)
                    ilitwebView.activateJS();
                
                if(selectedTab.equalsIgnoreCase("Assignments"))
                	launchAssignment();
                else if(selectedTab.equalsIgnoreCase("Snapshot"))
                	loadSnapshotPage();
                else if(selectedTab.equalsIgnoreCase("Organizer")){
                	plannerButton.setVisibility(View.GONE);
                	loadOrganizerPage();
                }	
                else if(selectedTab.equalsIgnoreCase("Settings"))
                	loadSettingsPage();
                else{
                	plannerButton.setVisibility(View.VISIBLE);
                	loadPlannerPage(); 
                } 	
        }
        /**
         * Returns true only when classSettings parses, Status is 200 and Content has DefaultValues
         * equal to "y", ignoring case. A null string, missing keys, malformed JSON or any other
         * status gives false.
         */
        private boolean isDefaultSettingForCurrentClass(){
        	boolean isDefaultSettings=false;
			
        	 if(classSettings!=null){
    			try {
					JSONObject settingsObj=new JSONObject(classSettings);
					 if(settingsObj.getInt("Status")==200){

						JSONObject contentObj=settingsObj.getJSONObject("Content");
						if(contentObj!=null){
							
							if(contentObj.has("DefaultValues"))
								isDefaultSettings=contentObj.getString("DefaultValues").equalsIgnoreCase("y")?true:false;
						}
					}	
				} catch (JSONException e) {
					e.printStackTrace();
					isDefaultSettings=false;
				}
    		}	
        	return isDefaultSettings;
		}
        
        /** Bridge exposed to page scripts; hands each call over to jsHandler. */
        final class JavascriptBridge {
               
                /**
                 * JavascriptInterface methods run on a WebView background thread, not the UI
                 * thread. The payload is handed to jsHandler so the handler does the work.
                 */
                @JavascriptInterface
                public String call(String func,String jsonStr,Object callback) {
                    
                    ILITUtility.log(TAG, "call=> "+jsonStr);
                	
                   	try {
                       	
                   		Message msg = new Message();
                   		msg.obj=jsonStr;
                   		// The handler uses what 200 to recognise bridge calls.
                   		msg.what=SUCESS_MESSAGE;
                   		jsHandler.sendMessage(msg);
                
                   	 } catch (Exception e) {e.printStackTrace();}
                    
                    // Returns whatever imageURL holds when the call arrives. The posted message
                    // has not been handled yet, so the value cannot come from this call.
                    return imageURL;
                }
        }
        
        private void createWebView(){
           
            webViewMainView= new ILITWebview(this,this);
            mainWebView = webViewMainView.getWebView();
           
            // -1 is MATCH_PARENT, so the web view fills the container in both directions.
            RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(-1,-1);
            mainWebView.setLayoutParams(param);
            containerLayout.addView(mainWebView);
           
            webViewMainView.addJavascriptInterface(new JavascriptBridge(), "NativeBridge");
            // The main web view becomes ilitwebView, the view that every tab launch below loads
            // pages into.
            ilitwebView=webViewMainView;
        }
        private void CreateWebViewIFrame(){
           
                webViewIFrame= new ILITWebview(this,this);
                mainWebViewIframe = webViewIFrame.getWebView();
               
                RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(-1,-1);
                mainWebViewIframe.setLayoutParams(param);
                containerLayout.addView(mainWebViewIframe);
               
                webViewIFrame.addJavascriptInterface(new JavascriptBridge(), "NativeBridge");
                // The iframe view gets the same "NativeBridge" name but stays invisible until it
                // is shown elsewhere.
                webViewIFrame.setVisibility(View.INVISIBLE);
               
        }
       
        private void CreatePDFView() {

                // The PDF view is created at most once and kept hidden until needed.
                if (pdfView == null){
                    pdfView = new ILITPDFView(this);
                    android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,   SCREEN_HEIGHT - 50);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    baseRelativeLayout.addView(pdfView, layoutParams);
                    pdfView.setVisibility(View.GONE);
                }
        }
       
        @Override
        public void onClick(View v)
        {
                // Tag is read before the switch. It is a TabItem for tab buttons and is used only
                // in their cases.
                TabItem tag=(TabItem)v.getTag();
                switch(v.getId())
                {
                	case R.id.currentClassesButton:
                			// Current and pending classes are fetched only when the user switches
                			// tabs, not when the active tab is clicked again.
                			// currentSelectedClassPopUpTab must be set before this runs.
                			if(!currentSelectedClassPopUpTab.equalsIgnoreCase("current")){
                				ILITUtility.log(TAG, "currentClassesButton");

                	            currentClassesButton.setBackgroundResource(R.color.white);
                	            pendingClassesButton.setBackgroundColor(Color.parseColor("#D9D9D9"));
                				currentSelectedClassPopUpTab="current";
                				getCurrentClasses();
                			}	
                		break;
                	case R.id.pendingClassesButton:
                				if(!currentSelectedClassPopUpTab.equalsIgnoreCase("pending")){
                					ILITUtility.log(TAG, "pendingClassesButton");
                					currentClassesButton.setBackgroundColor(Color.parseColor("#D9D9D9"));
                	        		pendingClassesButton.setBackgroundResource(R.color.white);
                					
                	        		currentSelectedClassPopUpTab="pending";
                	        		getPendingClasses();
                				}	
                		break;
                	case R.id.projectionHitArea:
                			if(currentProjectedItem!=null)
                				stopCurrentProjection();
                		
                		break;
                		
                	case R.id.broadcastHitArea:
            			if(currentBroadcastItem!=null)
            				stopCurrentBroadcast();
            		
            		break;
            		
                case R.id.plannerButtonId:
                    
                    // The same button opens Planner or Snapshot depending on the title
                    // setupTabBarItems gave it.
                    if(tag.getTabTitle().equalsIgnoreCase("Planner"))
                            launchPlanner();
                    else 
                            launchSnapshot();
                    break;
                    
                case R.id.lessonsButtonId:
                   if(ilitwebView!=null)
                   	  ilitwebView.clearWebViewCache();
                    // The Lessons title first fetches the current lesson; the swapped title opens
                    // Organizer.
                    if(tag.getTabTitle().equalsIgnoreCase("Lessons"))
                    	getCurrentLessonForClass(true);
                    else 
                            launchOrganizer();
                    
                    break;
                case R.id.assignmentButtonId:
                    if(ilitwebView!=null)
                        ilitwebView.clearWebViewCache();
                    launchAssignment();
                    break;
                case R.id.performanceButtonId:
                    if(ilitwebView!=null)
                        ilitwebView.clearWebViewCache();
                    launchPerformance();
                    break;
                case R.id.bottomBarLibrary:
                    if(ilitwebView!=null)
                        ilitwebView.clearWebViewCache();
                    launchLibrary();
                    break;    
                case R.id.bottomBarMessages:
                    if(ilitwebView!=null)
                        ilitwebView.clearWebViewCache();
                    // The Messages title opens messages; the swapped title opens Settings.
                    if(tag.getTabTitle().equalsIgnoreCase("Messages"))
                            launchMessages();
                    else
                            launchSetup();
                    break;
                case R.id.debugButton:
                    showHideDebugInfoPopup(v);
                    break;
                case R.id.appInfoButtonId:
                        showHideAppInfoPopup(v);
                        break;
                case R.id.studentsButtonId:
	          			showHideStudentPopup(v);
	          		break;
	          	case R.id.connectbutton:
	          			showHidePollPopup(v);
	          		break;
                case R.id.backButtonID:
                    onBackButtonClicked();
                break;    
                case R.id.inst_session_scribleToolHandleButtonId:
                    sketchToolbarView.setVisibility(View.VISIBLE);
                    OnSketchToolbarScribbleButtonClicked();
                    break;
                case R.id.backgroundDetailsContainer:
                    showHideDownloadDetailsWindow(v);
                    break;
                default:
                    break;
                }
        }
        
        /**
         * Each launch hides the download progress and cancels any running download, then closes a
         * full-screen video before loading its page. This keeps both from showing over the new
         * page.
         */
        private void launchSnapshot() {
        	
            prg_lay_downlaod.setVisibility(View.GONE);
            cancelCurrentDownloadTask();
            if(ilitwebView.isVideoViewEnable())
                    ilitwebView.mWebChromeClient.onHideCustomView();
                   
            if(ilitwebView!=null)
                    ilitwebView.loadWebPage(myApp.appConstants.snapshotURL);
            resetSelection();
            // The active tab's button is selected and disabled, so clicking it again does not
            // reload the page.
            plannerButton.setSelected(true);
            plannerButton.setEnabled(false);
    }
        
        private void launchOrganizer() {
        	
            prg_lay_downlaod.setVisibility(View.GONE);
            cancelCurrentDownloadTask();
            if(ilitwebView.isVideoViewEnable())
                    ilitwebView.mWebChromeClient.onHideCustomView();
                   
            if(ilitwebView!=null)
                    ilitwebView.loadWebPage(myApp.appConstants.organizerURL);
            resetSelection();
            lessonsButton.setSelected(true);
            lessonsButton.setEnabled(false);
    }
        
        private void launchSetup() {
        	
            prg_lay_downlaod.setVisibility(View.GONE);
            cancelCurrentDownloadTask();
            if(ilitwebView.isVideoViewEnable())
                    ilitwebView.mWebChromeClient.onHideCustomView();
                   
            if(ilitwebView!=null)
                    ilitwebView.loadWebPage(myApp.appConstants.settingsURL);
            resetSelection();
            messagesButton.setSelected(true);
            messagesButton.setEnabled(false);
    }
       
        private void launchPlanner() {
            ILITUtility.log(TAG, "LanuchPlanner => ");
            // Start time recorded when the tab opens.
            plannerStartTime=System.currentTimeMillis();
            prg_lay_downlaod.setVisibility(View.GONE);
            cancelCurrentDownloadTask();
            if(ilitwebView.isVideoViewEnable())
                    ilitwebView.mWebChromeClient.onHideCustomView();
           
            if(ilitwebView!=null)
                    ilitwebView.loadWebPage(myApp.appConstants.plannerURL);
            resetSelection();
            plannerButton.setSelected(true);
            plannerButton.setEnabled(false);
        }
       
        private void launchLesson() {
            lessonStartTime=System.currentTimeMillis();
            // Lessons load only when no full-screen video is showing. Otherwise the click leaves
            // the current page and selection unchanged.
            if(!ilitwebView.isVideoViewEnable()){                
                if(ilitwebView!=null)
                    ilitwebView.loadWebPage(myApp.appConstants.lessonsURL);
                resetSelection();
                lessonsButton.setSelected(true);
                lessonsButton.setEnabled(false);
            }
        }
        
        private void launchAssignment() {
                ILITUtility.log(TAG, "launchAssignment => ");
               try {
            	assignmentStartTime=System.currentTimeMillis();
               
                prg_lay_downlaod.setVisibility(View.GONE);
                cancelCurrentDownloadTask();
               
                if(ilitwebView.isVideoViewEnable())
                        ilitwebView.mWebChromeClient.onHideCustomView();
                        
                if(ilitwebView!=null){
                	
                	// "ilit20" classes get their own assignment page. The prefix test ignores
                	// case.
                	if(myApp.appConstants.selectedClass.getProductCode().toLowerCase().startsWith("ilit20"))
                    	ilitwebView.loadWebPage(myApp.appConstants.assignment20URL);
                    else
                    	ilitwebView.loadWebPage(myApp.appConstants.assignmentURL);
                }    
                resetSelection();
                assignmentButton.setSelected(true);
                assignmentButton.setEnabled(false);
               } catch (Exception e) {
            	   e.printStackTrace();
                }
        }
        
        private void launchLibrary() {
            libraryStartTime=System.currentTimeMillis();
            prg_lay_downlaod.setVisibility(View.GONE);
            cancelCurrentDownloadTask();
            if(ilitwebView.isVideoViewEnable())
                ilitwebView.mWebChromeClient.onHideCustomView();
            
            if(ilitwebView!=null)
                ilitwebView.loadWebPage(myApp.appConstants.libraryURL);
            resetSelection();
            bottomBarLibrary.setSelected(true);
            bottomBarLibrary.setEnabled(false);
        
    }
        
        private void launchMessages() {
            msgStartTime=System.currentTimeMillis();
            if(ilitwebView.isVideoViewEnable())
                ilitwebView.mWebChromeClient.onHideCustomView();
            
            if(ilitwebView!=null)
                ilitwebView.loadWebPage(myApp.appConstants.messageURL);
            resetSelection();
            messagesButton.setSelected(true);
            messagesButton.setEnabled(false);
        
    }
       
        private void launchPerformance() {
        	
            perfStartTime=System.currentTimeMillis();
            if(ilitwebView.isVideoViewEnable())
                    ilitwebView.mWebChromeClient.onHideCustomView();
           
            if(ilitwebView!=null){
            	// "ilit20" classes get their own performance page.
            	if(myApp.appConstants.selectedClass.getProductCode().toLowerCase().startsWith("ilit20"))
            		ilitwebView.loadWebPage(myApp.appConstants.performance20URL);
            	else
            		ilitwebView.loadWebPage(myApp.appConstants.performanceURL);
            }	
            resetSelection();
            performanceButton.setSelected(true);
            performanceButton.setEnabled(false);
    }
       
        /**
         * Clears selection and re-enables every tab and hit area before one tab is marked. The two
         * branches differ only in Lessons: outside "ilit20" it is re-enabled only when
         * currentItemId is not null.
         */
        private void resetSelection() {
                if(myApp.appConstants.selectedClass.getProductCode().toLowerCase().startsWith("ilit20")){
                        plannerButton.setSelected(false);
                        lessonsButton.setSelected(false);
                        performanceButton.setSelected(false);
                        assignmentButton.setSelected(false);
                        bottomBarLibrary.setSelected(false);
                        messagesButton.setSelected(false);
                        
                        plannerButton.setEnabled(true);
                        lessonsButton.setEnabled(true);
                        performanceButton.setEnabled(true);
                        assignmentButton.setEnabled(true);
                        bottomBarLibrary.setEnabled(true);
                        messagesButton.setEnabled(true);
                        connectbutton.setEnabled(true);
                        studentsButton.setEnabled(true);
                        broadcastHitView.setEnabled(true);
             		   projectHitView.setEnabled(true);
                       
                }
                else{
                        plannerButton.setSelected(false);
                        lessonsButton.setSelected(false);
                        performanceButton.setSelected(false);
                        assignmentButton.setSelected(false);
                        bottomBarLibrary.setSelected(false);
                        messagesButton.setSelected(false);
                        
                        plannerButton.setEnabled(true);
                        if(currentItemId!=null)
                            lessonsButton.setEnabled(true);
                        performanceButton.setEnabled(true);
                        assignmentButton.setEnabled(true);
                        bottomBarLibrary.setEnabled(true);
                        messagesButton.setEnabled(true);
                        connectbutton.setEnabled(true);
                        studentsButton.setEnabled(true);
             		   broadcastHitView.setEnabled(true);
             		   projectHitView.setEnabled(true);
                }
               
        }
       
        /**
         * Acts only in full-screen mode. It clears both full-screen flags, closes the scribble
         * layer and shows the web view again.
         */
        private void onBackButtonClicked() {
           try{
                if(isFullScreenMode){
                    isFullScreenMode=false;
                    isExpandImage=false;
                   
                    hideScribbleView();
                       
                    if(ilitwebView!=null)
                        ilitwebView.setVisibility(View.VISIBLE);
                }
               }
           catch(Exception e){}
        }
       
        private void hideScribbleView() {
          
                if(sketchToolbarView!=null){
                        sketchToolbarView.setVisibility(View.INVISIBLE);
                        // The colour bar is hidden only when a toolbar exists.
                        if(sketchColorbarView!=null)
                            sketchColorbarView.setVisibility(View.INVISIBLE);
                }    
               
                if(sketchToolHandleButton!=null)
                        sketchToolHandleButton.setVisibility(View.INVISIBLE);
               
                if(sketchView!=null){
                        // Drawing data is cleared and sketching is turned off before the canvas is
                        // hidden, so the next open starts with an empty canvas.
                        sketchView.resetAllData("");
                        sketchView.setSektchEnabled(false);
                        sketchView.setVisibility(View.INVISIBLE);
                }
               
                if(scribbleContainer!=null){
                        // The out animation is started before the container is hidden so the exit
                        // can play.
                        scribbleContainer.startAnimation(outAnimation);
                    scribbleContainer.setVisibility(View.INVISIBLE);
                }    
               
                if(ilitwebView!=null)
                    ilitwebView.setVisibility(View.VISIBLE);
        }
       
        /**
         * Rebuilds the UserID to display-name map from the roster response. The map is replaced,
         * not merged, so users dropped from the class disappear.
         */
        private void getClassUserDetails() { 
    		CallWebAPI callWebAPI = new CallWebAPI(myApp);

    		callWebAPI.GetClassUserDetails(this,new DoWork() {

    			@Override
    			public void PostdoWork(Object obj) {

    				final String getClassUserDetails = obj.toString();
    				if (getClassUserDetails != null) {
    					JSONObject jobj;
    					try {
    						jobj = new JSONObject(getClassUserDetails);
    						if(jobj.getInt("Status")==200){
    							JSONArray arrayOfRosterDetails = jobj.getJSONArray("Content");
    							myApp.appConstants.idMap=null;
    							// Sized to the roster length. A repeated UserID keeps the last
    							// display name.
    							myApp.appConstants.idMap=new HashMap<String,String>(arrayOfRosterDetails.length());
    			    			for (int i=0;i<arrayOfRosterDetails.length();i++){
    			    		        // An entry missing UserID or UserDisplayName is skipped; the
    			    		        // rest of the roster is still loaded.
    			    		        try {
    			    		            JSONObject item = arrayOfRosterDetails.getJSONObject(i);
    			    		            myApp.appConstants.idMap.put(item.getString("UserID"), item.getString("UserDisplayName"));
    			    		        } catch (JSONException e) { e.printStackTrace();
    			    		        }
    			    			}
    			    			
    			    			// Roster polling starts only if it is not already running, so
    			    			// repeated responses never start a second poller.
    			    			if(mRunnable==null)
    			    				startStopRosterCall(true);
    						} else {
    			    			// A non-200 status leaves the previous map in place.
    			    			showAlert("Error in class user information", ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
    						}

    					} catch (JSONException e) { e.printStackTrace(); 
    					}

    				}
    			}
    			@Override
    			public void PostFailureWork(Object obj) { }
    		});
       }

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
				showAlert(getString(R.string.alert_msg_leavesession), ILITCustomDialogError.ALERT_ENDSESSION);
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
									try{
										ci.userRoleInClass = ((JSONObject) list.get(i)).getString("UserRoleInClass");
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
					// A parse or status error ends as a failed call does: progress hidden and the
					// alert shown, with no popup on the old ClassInfo.
					e.printStackTrace();
					PostFailureWork(result);
					return;
				}

				appInfoPopup.dismiss();
				
				// Without the class completion tab, the class list is shown directly
				if(myApp.appConstants.userInfo.getEnableClassCompletionScreenTab().equalsIgnoreCase("N")){
					prg_lay.setVisibility(View.INVISIBLE);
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
				showAlert(getString(R.string.alert_msg_class_list_not_found), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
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
							// An empty list sets the count to 0, so the badge shows no stale number.
							pendingClassNotificationCount = list.length();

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
					showAlert(getString(R.string.alert_msg_noclass_selected), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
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
									myApp.appConstants.selectedClass = initialList.get(selectedRowPosition);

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
							showAlert(e.getMessage().toString(), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
						} catch (Exception e) {
							showAlert(e.getMessage().toString(), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
						}

					}
				}

				// The call's own alert tells of the failure; the current class goes on (its
				// bottom bar and roster polling back, as onSelectClass stopped them).
				public void PostFailureWork(Object res) {
					enableDisableBottomBar(false);
					startStopRosterCall(true);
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
							showAlert(e.getMessage().toString(), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
						} catch (Exception e) {
							showAlert(e.getMessage().toString(), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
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
		if (pollPopup != null) {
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
	 * ALERT_SEESION_TIMEOUT sends the buffered event log, clears the views and closes the activity.
	 * The dialog is dismissed before acting.
	 */
	@Override
	public void OnAlertOkButtonClicked(int alertType) {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}

		switch (alertType) {

		// exit from the app
		case ILITCustomDialogError.ALERT_SEESION_TIMEOUT:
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
		case ILITCustomDialogError.ALERT_ENDSESSION:
			try {
				stopSessionAndLogout();

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// erase all scribble
		case ILITCustomDialogError.ALERT_CLEAR_SCRIBBLE:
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

	/**
	 * Sends scribble records for the broadcast item only while it is broadcasting. Success is only
	 * logged, and failures are ignored.
	 */
	private void postBroadcastScribbleData(JSONArray scribbleRecords, String resetAll)
	{
		if (currentBroadcastItem != null && currentBroadcastItem.isBroadcasting())
		{
			CallWebAPI objWebAPI = new CallWebAPI(myApp);
			DoWork objdoWork = new DoWork()
			{
				@Override
				public void PostdoWork(Object paramObject)
				{
					ILITUtility.log(TAG, "SetScribbleData => " + paramObject.toString());
				}

				@Override
				public void PostFailureWork(Object paramObject)
				{
				}
			};
			objWebAPI.SetScribbleData(ILITInstructorSessionActivity.this, objdoWork, ILITMessagePackets.getScribbleMessagePacket(myApp, currentBroadcastItem.getMediaID(), scribbleRecords, resetAll));
		}
	}

	/**
	 * Sends scribble records for the projected item only while it is projecting. Success is only
	 * logged, and failures are ignored.
	 */
	private void postProjectionScribbleData(JSONArray scribbleRecords, String resetAll)
	{
		if (currentProjectedItem != null && currentProjectedItem.isProjecting())
		{
			CallWebAPI objWebAPI = new CallWebAPI(myApp);
			DoWork objdoWork = new DoWork()
			{
				@Override
				public void PostdoWork(Object paramObject)
				{
					ILITUtility.log(TAG, "SetScribbleData => " + paramObject.toString());
				}

				@Override
				public void PostFailureWork(Object paramObject)
				{
				}
			};
			objWebAPI.SetScribbleData(ILITInstructorSessionActivity.this, objdoWork, ILITMessagePackets.getScribbleMessagePacket(myApp, currentProjectedItem.getMediaID(), scribbleRecords, resetAll));
		}
	}

	private JSONArray getScribbleRecords(ILITSketchObject sketchObjectInfo, String editedsketchCommand, int state, String sketchChangeType)
	{
		// Returns an array with at most one record. The record is appended last, so a
		// JSONException leaves the array empty.
		JSONArray ScribbleDataRecords = new JSONArray();
		JSONObject ScribbleDataObj = new JSONObject();
		try
		{
			ScribbleDataObj.put("ScribbleID", sketchObjectInfo.getSketchID());
			ScribbleDataObj.put("ScribbleData", editedsketchCommand);
			ScribbleDataObj.put("ScribbleDisplayStatus", state);
			ScribbleDataObj.put("ScribbleChangeType", sketchChangeType);
			ScribbleDataRecords.put(ScribbleDataObj);
		} catch (JSONException objex)
		{
			objex.printStackTrace();
		}
		return ScribbleDataRecords;
	}

	public void sendSketchCompleteMessage(JSONArray scribbleRecords, String resetAll)
	{
		sendSketchMessage(scribbleRecords, resetAll);
	}

	/**
	 * Returns the literal "true" or "false" text used in message fields.
	 */
	public static String convertBooleanToString(boolean value)
	{
		String result = "false";
		if (value)
		{
			result = "true";
		}
		return result;
	}


	@Override
	public void OnColorChanged(String colorName, int colorCode)
	{
		if (colorName != null)
		{
			if (sketchColorbarView != null)
				sketchColorbarView.setSelectedColor(colorName);
			if (sketchToolbarView != null)
				sketchToolbarView.setColorButtonBGColor(colorCode);
		}
	}

	@Override
	public void OnBrushSizeChanged(int brushSize)
	{
		if (sketchColorbarView != null)
			sketchColorbarView.setStrokeWidth(brushSize);
	}

	@Override
	public void OnCanvasSwipeLeft()
	{

	}

	@Override
	public void OnCanvasSwipeRight()
	{

	}

	@Override
	public void OnZoomUP(float contentScaleX, float contentWidth, float contentHeight)
	{

	}

	@Override
	public void OnSketchToolbarSizeChanged(int seekValue)
	{
		// Stroke width changes apply only while sketching is enabled.
		if (sketchView != null && sketchView.isSektchEnabled())
		{
			sketchView.setCurrentStrokeWidth(seekValue);
		}
	}

	@Override
	public void OnSketchToolbarUndoButtonClicked()
	{
		if (sketchView != null)
		{
			String currentSketchMessage = "";
			boolean isUndone = sketchView.undoSketch();

			// A failed undo leaves nothing drawn to act on, so the scribble tool is switched off.
			if (!isUndone)
				SetScribbleToolButtonState(false);

			SetRedoButtonState(sketchView.getStateRedo());
			SetUndoButtonState(sketchView.getStateUndo());
			// The delete button follows the undo state, so it is enabled exactly when there is a
			// sketch to undo.
			SetDeleteButtonState(sketchView.getStateUndo());
			if (canPostScribbleData())
			{
				// The undone sketch is the last one on the redo stack; mark it hidden (status 2)
				List<ILITSketchObject> undoSketchObes = sketchView.getRedoSkechObjes();
				ILITSketchObject undoSketchObject = undoSketchObes.get(undoSketchObes.size() - 1);
				// The sketch data is sent as an empty string with change type "S". Only the ID and
				// display status change.
				JSONArray scribbleRecords = getScribbleRecords(undoSketchObject, currentSketchMessage, 2, "S");
				sendSketchCompleteMessage(scribbleRecords, "N");

			}
		}
	}

	private boolean canPostScribbleData()
	{
		boolean canPostScribble = false;
		// Scribbles are posted only when the shown image is the projected or broadcast item. The
		// item's media URL is compared, ignoring case, with the last path segment of imageURL, so
		// "folder/pic.png" matches "pic.png". Without a slash the whole string is used. imageURL
		// must be non-null here. Projection is checked before broadcast.
		if (currentProjectedItem != null && currentProjectedItem.getMediaType().equalsIgnoreCase("image") && currentProjectedItem.getMediaURL().equalsIgnoreCase(imageURL.substring(imageURL.lastIndexOf("/") + 1)) && currentProjectedItem.isProjecting())
		{
			canPostScribble = true;
		} else if (currentBroadcastItem != null && currentBroadcastItem.getMediaType().equalsIgnoreCase("image") && currentBroadcastItem.getMediaURL().equalsIgnoreCase(imageURL.substring(imageURL.lastIndexOf("/") + 1)) && currentBroadcastItem.isBroadcasting())
		{
			canPostScribble = true;
		}
		ILITUtility.log(TAG, "canPostScribble:" + canPostScribble);
		return canPostScribble;
	}

	private void SetScribbleToolButtonState(boolean state)
	{
		if (sketchToolbarView != null)
			sketchToolbarView.SetScribbleButtonState(state);
	}

	private void SetUndoButtonState(boolean state)
	{
		if (sketchToolbarView != null)
			sketchToolbarView.SetUndoButtonEnable(state);
	}

	private void SetDeleteButtonState(boolean state)
	{
		if (sketchToolbarView != null)
			sketchToolbarView.SetDeleteButtonEnable(state);
	}

	private void SetRedoButtonState(boolean state)
	{
		if (sketchToolbarView != null)
			sketchToolbarView.SetRedoButtonEnable(state);
	}

	@Override
	public void OnSketchToolbarRedoButtonClicked()
	{
		if (sketchView != null)
		{
			String currentSketchMessage = "";
			boolean isRedone = sketchView.redoSketch();
			if (isRedone)
				SetScribbleToolButtonState(true);
			SetRedoButtonState(sketchView.getStateRedo());
			SetUndoButtonState(sketchView.getStateUndo());
			SetDeleteButtonState(sketchView.getStateUndo());
			if (canPostScribbleData())
			{
				List<ILITSketchObject> redoSketchObs = sketchView.getSketchObjes();
				if (redoSketchObs != null && sketchView.getSketchCount() > 0)
				{
					// After a redo, the restored sketch is the last entry of the sketch list, at
					// index count - 1. It is sent with status 1 (shown). The count check stops a
					// lookup on an empty list.
					final ILITSketchObject redoSketchObject = redoSketchObs.get(sketchView.getSketchCount() - 1);
					JSONArray scribbleRecords = getScribbleRecords(redoSketchObject, currentSketchMessage, 1, "S");
					sendSketchCompleteMessage(scribbleRecords, "N");

				}
			}
		}
	}

	/**
	 * Closing hides the toolbar and color bar and stops drawing. The views are kept for reuse.
	 */
	@Override
	public void OnSketchToolbarCloseButtonClicked()
	{

		if (sketchColorbarView != null)
			sketchColorbarView.setVisibility(View.INVISIBLE);
		if (sketchToolbarView != null)
			sketchToolbarView.setVisibility(View.INVISIBLE);
		if (sketchView != null)
			sketchView.setSektchEnabled(false);
	}

	public void OnSketchToolbarScribbleButtonClicked()
	{

		if (sketchView != null)
			sketchView.setSektchEnabled(true);
	}

	@Override
	public void OnSketchToolbarDeleteButtonClicked(View anchorView)
	{
		showAlert(getString(R.string.alert_msg_clear_scribble), ILITCustomDialogError.ALERT_CLEAR_SCRIBBLE);
	}


	public void OnSketchToolbarRecentDeleteButtonClicked(View anchorView)
	{
		try
		{
			if (sketchColorbarView != null)
				sketchColorbarView.setVisibility(View.INVISIBLE);
		} catch (Exception e)
		{
			showAlert(e.getMessage(), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
		}
	}

	@Override
	public void OnSketchToolbarColorButtonClicked(View anchorView)
	{
		int xPos = 0, yPos = 0;
		int x = 0, y = 0;

		// The color bar is created on first use, before its size is read below.
		if (sketchColorbarView == null)
			createSketchColorbarView();

		if (sketchToolbarView != null)
			sketchToolbarView.bringToFront();

		SetSketchToolColor();
		if (anchorView != null)
		{
			int[] location = new int[2];
			anchorView.getLocationInWindow(location);
			xPos = location[0];
			yPos = location[1];
			// Show the color popup to the left of the anchor button
			x = xPos - (sketchColorbarView.getColorToolWidth() + 50);
			y = yPos;

			ILITUtility.log(TAG, "OnSketchToolbarColorButtonClicked " + x + "  " + y + "  " + sketchColorbarView.getColorToolHeight() / 2);
			colorToolPopupWindow.showPopup(anchorView, x, y);
		}
	}


	@Override
	public void onColorbarSelectedColor(String colorCommand)
	{
		ILITColorObject object = ILITUtility.getColorObject(colorCommand);
		if (object != null && sketchView != null)
		{
			sketchView.setCurrentColor(object);
			if (sketchToolbarView != null)
				sketchToolbarView.setColorButtonBGColor(object.getColor());
		}
	}

	@Override
	public void OnColorPopupSizeChanged()
	{
		// A popup size change resets the selected color to "Red" whenever that color object
		// exists.
		ILITColorObject object = ILITUtility.getColorObject("Red");
		if (object != null && sketchColorbarView != null)
			sketchColorbarView.setSelectedColor(object.getColorName());

	}


    private void ParseJsonParameter(String jsonStr) {
        try {
            JSONObject jsonObj = null;
            String method = null;
            ILITUtility.log(TAG, "ParseJsonParameter jsonStr: " + jsonStr);
            try {
                jsonObj = new JSONObject(jsonStr.toString());
                method = jsonObj.getString("method");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (method.equalsIgnoreCase("setProcessPKT")) {
                try {
                    String type = jsonObj.getString("type");
                    String studentResponse = jsonObj.getString("studentResponse");
                    String readingId = jsonObj.getString("readingId");
                    callbackName = jsonObj.has("callbackName") ? jsonObj.getString("callbackName") : "";

                    String paraType = jsonObj.has("paragraphType") ? jsonObj.getString("paragraphType") : "introduction";

                    if (type.equalsIgnoreCase("essayFeedback")) {
                        final CallWebAPI call = new CallWebAPI(myApp);
                        call.GetEssayFeedbackRequest(this,
                                new DoWork() {

                                    @Override
                                    public void PostdoWork(Object result) {
                                        try {
                                            JSONObject json = new JSONObject((String) result);
                                            if (ilitwebView != null) {
                                                ilitwebView.loadUrl("javascript:essayPKTCallback('" + json.toString().replace("'", "&#39;").replace("\\\"", "&#34;") + "')");
                                            }
                                        } catch (Exception e) {

                                        }

                                    }

                                    @Override
                                    public void PostFailureWork(Object result) {
                                    }

                                }, studentResponse);
                    } else if (type.equalsIgnoreCase("essayScore")) {
                        final CallWebAPI call = new CallWebAPI(myApp);
                        call.GetEssayRequest(this,
                                new DoWork() {

                                    @Override
                                    public void PostdoWork(Object result) {
                                        try {
                                            JSONObject json = new JSONObject((String) result);
                                            if (ilitwebView != null) {
                                                ilitwebView.loadUrl("javascript:essayScorePKTCallback('" + json.toString().replace("'", "&#39;").replace("\\\"", "&#34;") + "')");
                                            }
                                        } catch (Exception e) {

                                        }

                                    }

                                    @Override
                                    public void PostFailureWork(Object result) {
                                    }

                                }, studentResponse, readingId);
                    } else if (type.equalsIgnoreCase("summaryScore")) {
                        final CallWebAPI call = new CallWebAPI(myApp);
                        call.GetScoreSummaryRequest(this,
                                new DoWork() {

                                    @Override
                                    public void PostdoWork(Object result) {
                                        try {
                                            JSONObject json = new JSONObject((String) result);
                                            if (ilitwebView != null) {
                                                ilitwebView.loadUrl("javascript:summaryPKTCallback('" + json.toString().replace("'", "&#39;").replace("\\\"", "&#34;") + "')");
                                            }
                                        } catch (Exception e) {

                                        }

                                    }

                                    @Override
                                    public void PostFailureWork(Object result) {
                                    }

                                }, studentResponse, readingId);
                    } else if (type.equalsIgnoreCase("SummaryFeedbackRequest")) {
                        final CallWebAPI call = new CallWebAPI(myApp);
                        call.GetScoreSummaryFeedBackRequest(this,
                                new DoWork() {

                                    @Override
                                    public void PostdoWork(Object result) {

                                        try {
                                            JSONObject json = new JSONObject((String) result);
                                            if (ilitwebView != null) {
                                                ilitwebView.loadUrl("javascript:SummaryFeedbackPKTCallback('" + json.toString().replace("'", "&#39;").replace("\\\"", "&#34;") + "')");
                                            }
                                        } catch (Exception e) {

                                        }
                                    }

                                    @Override
                                    public void PostFailureWork(Object result) {
                                    }

                                }, studentResponse, readingId);
                    } else if (type.equalsIgnoreCase("paragraph")) {
                        final CallWebAPI call = new CallWebAPI(myApp);
                        call.GetParagraphFeedbackRequest(this,
                                new DoWork() {

                                    @Override
                                    public void PostdoWork(Object result) {
                                        try {
                                            JSONObject json = new JSONObject((String) result);
                                            if (ilitwebView != null) {
                                                if (callbackName.equals("essay")) {
                                                    ilitwebView.loadUrl("javascript:essayPKTCallback('" + json.toString().replace("'", "&#39;").replace("\\\"", "&#34;") + "')");
                                                } else if (callbackName.equals("paragraph")) {
                                                    ilitwebView.loadUrl("javascript:paragraphPKTCallback('" + json.toString().replace("'", "&#39;").replace("\\\"", "&#34;") + "')");
                                                }
                                            }
                                        } catch (Exception e) {
                                            if (ilitwebView != null) {
                                                if (callbackName.equals("essay")) {
                                                    ilitwebView.loadUrl("javascript:essayPKTCallback('" + result + "')");
                                                } else if (callbackName.equals("paragraph")) {
                                                    ilitwebView.loadUrl("javascript:paragraphPKTCallback('" + result + "')");
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void PostFailureWork(Object result) {
                                    }

                                }, studentResponse, readingId, paraType);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (method.equalsIgnoreCase("OralfluencyGetScoreData")) {
                try {
                    final String testInstanceId = jsonObj.getString("testInstanceId");
                    final CallWebAPI call = new CallWebAPI(myApp);
                    call.OralfluencyGetScoreData(this,
                            new DoWork() {

                                @Override
                                public void PostdoWork(Object result) {
                                    ilitwebView.loadUrl("javascript:OralfluencyGetScoreDataCallback('" + (String) result + "')");
                                }

                                @Override
                                public void PostFailureWork(Object result) {

                                }

                            }, testInstanceId);
                } catch (Exception e) {
                }
            } else if (method.equalsIgnoreCase("SetBuzzComment")) {
                try {
                    final String piResetforWholeClass = jsonObj.has("ResetCmtForClass") ? jsonObj.getString("ResetCmtForClass") : "";
                    final String piIsCommentForClass = jsonObj.has("IsCommentForClass") ? jsonObj.getString("IsCommentForClass") : "";
                    final String piSelectedStudentId = jsonObj.has("StudentID") ? jsonObj.getString("StudentID") : "0";
                    final String pdRatingScore = jsonObj.has("StarCount") ? jsonObj.getString("StarCount") : "";
                    final String buzzComment = jsonObj.has("CMTForBuzz") ? jsonObj.getString("CMTForBuzz")
                            .replace("\\", "\\\\") : "";

                    final CallWebAPI call = new CallWebAPI(myApp);
                    call.SetBuzzComment(this, new DoWork() {

                        @Override
                        public void PostdoWork(Object result) {
                            if (ilitwebView != null) {
                                ilitwebView.loadUrl("javascript:SetBuzzCommentCallback('" + ((String) result).replace("'", "&#39;") + "')");
                            }
                        }

                        @Override
                        public void PostFailureWork(Object result) {

                        }

                    }, piResetforWholeClass, piIsCommentForClass, piSelectedStudentId, pdRatingScore, buzzComment);
                } catch (Exception e) {
                }
            } else if (method.equalsIgnoreCase("GetPollInfo")) {
                try {
                    final String pollId = jsonObj.has("PollID") ? jsonObj.getString("PollID") : "";

                    final CallWebAPI call = new CallWebAPI(myApp);
                    call.GetPollInfo(this, new DoWork() {

                        @Override
                        public void PostdoWork(Object result) {
                            if (ilitwebView != null) {
                                ilitwebView.loadUrl("javascript:GetPollInfoCallback('" + ((String) result).replace("'", "&#39;") + "')");
                            }
                        }

                        @Override
                        public void PostFailureWork(Object result) {

                        }

                    }, pollId);
                } catch (Exception e) {
                }
            } else if (method.equalsIgnoreCase("UpdatePoll")) {
                try {
                    final String PollID = jsonObj.has("PollID") ? jsonObj.getString("PollID") : "";
                    final String PollTitle = jsonObj.has("PollTitle") ? jsonObj.getString("PollTitle") : "";
                    final String PollQuestion = jsonObj.has("PollQuestion") ? jsonObj.getString("PollQuestion") : "";
                    final String PollChoices = jsonObj.has("PollChoices") ? jsonObj.getString("PollChoices") : "";
                    final String DeletePoll = jsonObj.has("DeletePoll") ? jsonObj.getString("DeletePoll") : "";

                    final CallWebAPI call = new CallWebAPI(myApp);
                    call.UpdatePoll(this, new DoWork() {

                        @Override
                        public void PostdoWork(Object result) {
                            if (ilitwebView != null) {
                                ilitwebView.loadUrl("javascript:UpdatePollCallback('" + ((String) result).replace("'", "&#39;") + "')");
                            }
                        }

                        @Override
                        public void PostFailureWork(Object result) {

                        }

                    }, PollID, PollTitle, PollQuestion, PollChoices, DeletePoll);
                } catch (Exception e) {
                }
            } else if (method.equalsIgnoreCase("GetPollList")) {
                try {
                    final CallWebAPI call = new CallWebAPI(myApp);
                    call.GetPollList(this, new DoWork() {

                        @Override
                        public void PostdoWork(Object result) {
                            if (ilitwebView != null) {
                                ilitwebView.loadUrl("javascript:GetPollListCallback('" + ((String) result).replace("'", "&#39;") + "')");
                            }
                        }

                        @Override
                        public void PostFailureWork(Object result) {

                        }

                    });
                } catch (Exception e) {
                }
            } else if (method.equalsIgnoreCase("CheckAssignAutoScoreGradeableItems")) {
                callForCheckAndAssignGradeableItems(true);
            } else if (method.equalsIgnoreCase("GetCurrentWeekForClass")) {
                try {
                    final CallWebAPI call = new CallWebAPI(myApp);
                    call.GetCurrentWeekForClass(this,
                            new DoWork() {

                                @Override
                                public void PostdoWork(Object result) {
                                    ILITUtility.log(TAG, "GetCurrentWeekForClass Response: " + result.toString());
                                    if (ilitwebView != null) {
                                        ilitwebView.loadUrl("javascript:GetCurrentWeekForClassCallback('" + (String) result + "')");
                                    }

                                    try {
                                        JSONObject json = new JSONObject(result.toString());
                                        if (json.has("Status") && json.getInt("Status") == 200) {
                                            JSONObject content = json.getJSONObject("Content");
                                            weekNo = content.getInt("WeekNo");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void PostFailureWork(Object result) {
                                    ILITUtility.log(TAG, "GetCurrentWeekForClass : " + result.toString());
                                    if (ilitwebView != null) {
                                        ilitwebView.loadUrl("javascript:GetCurrentWeekForClassCallback('" + (String) result + "')");
                                    }
                                }
                            }
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (method.equalsIgnoreCase("SetCurrentWeekForClass")) {
                final String WeekNo = jsonObj.has("WeekNo") ? jsonObj.getString("WeekNo") : "";

                if (weekNo != Integer.parseInt(WeekNo)) {

                    final CallWebAPI call = new CallWebAPI(myApp);
                    call.SetCurrentWeekForClass(this,
                            new DoWork() {

                                @Override
                                public void PostdoWork(Object result) {
                                    ILITUtility.log(TAG, "SetCurrentWeekForClass : " + result.toString());
                                    if (ilitwebView != null) {
                                        ilitwebView.loadUrl("javascript:SetCurrentWeekForClassCallback('" + (String) result + "')");
                                    }
                                    try {
                                        if (new JSONObject(result.toString()).getInt("Status") == 200)
                                            weekNo = Integer.parseInt(WeekNo);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void PostFailureWork(Object result) {
                                    ILITUtility.log(TAG, "SetCurrentWeekForClass : " + result.toString());
                                    if (ilitwebView != null) {
                                        ilitwebView.loadUrl("javascript:SetCurrentWeekForClassCallback('" + (String) result + "')");
                                    }
                                }
                            },
                            WeekNo
                    );
                }
            } else if (method.equalsIgnoreCase("GetClassSettings")) {
                getClassSettings(true);

            } else if (method.equalsIgnoreCase("SaveClassSettings")) {
                try {
                    final String sASM = jsonObj.has("sASM") ? jsonObj.getString("sASM") : "";
                    final String sAOFS = jsonObj.has("sAOFS") ? jsonObj.getString("sAOFS") : "";
                    final String sSCR = jsonObj.has("sSCR") ? jsonObj.getString("sSCR") : "";
                    final String sCGN = jsonObj.has("sCGN") ? jsonObj.getString("sCGN") : "";
                    final String sSDS = jsonObj.has("sSDS") ? jsonObj.getString("sSDS") : "";
                    final String sPS = jsonObj.has("sPS") ? jsonObj.getString("sPS") : "";
                    final String saveGlobally = jsonObj.has("saveGlobally") ? jsonObj.getString("saveGlobally") : "";
                    final String sALRS = jsonObj.has("sALRS") ? jsonObj.getString("sALRS") : "";
                    final String sANERS = jsonObj.has("sANERS") ? jsonObj.getString("sANERS") : "";

                    final CallWebAPI call = new CallWebAPI(myApp);
                    call.SaveClassSettings(this, new DoWork() {

                        @Override
                        public void PostdoWork(Object result) {
                            if (result != null) {
                                if (ilitwebView != null) {
                                    ilitwebView.loadUrl("javascript:SaveClassSettingsCallback('" + result.toString() + "')");
                                }
                            }
                        }

                        @Override
                        public void PostFailureWork(Object result) {
                            if (result != null) {
                                if (ilitwebView != null) {
                                    ilitwebView.loadUrl("javascript:SaveClassSettingsCallback('" + result.toString() + "')");
                                }
                            }
                        }

                    }, sASM, sAOFS, sSCR, sCGN, sSDS, sPS, saveGlobally, sALRS, sANERS);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (method.equalsIgnoreCase("SaveClassCalendarSettings")) {
                final String sACJ = jsonObj.has("sACJ") ? jsonObj.getString("sACJ") : "";
                final String saveGlobally = jsonObj.has("saveGlobally") ? jsonObj.getString("saveGlobally") : "";

                try {
                    CallWebAPI call = new CallWebAPI(myApp);
                    call.SaveClassCalendarSettings(this,
                            new DoWork() {

                                @Override
                                public void PostdoWork(Object result) {
                                    ILITUtility.log(TAG, "SaveClassCalenderSettings => " + result.toString());
                                    if (result != null) {
                                        if (ilitwebView != null) {
                                            ilitwebView.loadUrl("javascript:SaveClassCalendarSettingsCallback('" + result.toString() + "')");
                                        }
                                    }

                                }

                                @Override
                                public void PostFailureWork(Object result) {
                                    if (result != null) {
                                        if (ilitwebView != null) {
                                            ilitwebView.loadUrl("javascript:SaveClassCalendarSettingsCallback('" + result.toString() + "')");
                                        }
                                    }
                                }
                            },

                            sACJ, saveGlobally
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (method.equalsIgnoreCase("GetPerformanceInfo")) {
                if (ilitwebView != null) {
                    String gradeinfo = ILITMessagePackets.getPerformancePacket(myApp, currentUnitNumber, currentWeekNumber);
                    ILITUtility.log(TAG, "GetPerformanceInfo : " + gradeinfo);
                    ilitwebView.loadUrl("javascript:GetPerformanceInfoCallback('" + gradeinfo.replace("\\\"", "\\\\\"") + "')");
                }
            } else if (method.equalsIgnoreCase("SetExpandImage")) {
                isExpandImage = true;
                imageURL = jsonObj.getString("mediaid");

                File imgFile = new File(imageURL);

                int height = getTopBottomMargin();

                if (imgFile.exists() && (null != sketchView)) {
                    ILITUtility.log(TAG, "bottomBarLayout : " + bottomBarTabLayout.getHeight());
                    SetScribbleToolButtonState(false);
                    SetUndoButtonState(false);
                    SetRedoButtonState(false);
                    SetDeleteButtonState(false);
                    sketchView.resetAllData("");
                    Bitmap img = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    sketchView.SetSketchImage(img, imageURL, imageFatcher, sketchImageView, sketchHandler, new ArrayList<>(), height);
                    /**
                     * Set default color and width
                     */
                    ILITColorObject colorObject = ILITUtility.getColorObject("Red");
                    SetSketchColorAndSize(colorObject, 3.0F, null);
                    sketchView.setVisibility(View.VISIBLE);
                    scribbleContainer.setVisibility(View.VISIBLE);
                    scribbleContainer.startAnimation(inAnimation);
                    sketchToolHandleButton.setVisibility(View.VISIBLE);
                    sketchToolHandleButton.bringToFront();
                }
            } else if (method.equalsIgnoreCase("ShowWebView")) {
                showHideBottomBar(false);
                webViewMainView.setVisibility(View.INVISIBLE);
                webViewIFrame.setVisibility(View.VISIBLE);
                ilitwebView = webViewIFrame;
                String path = jsonObj.getString("pageUrl");
                ilitwebView.loadUrl("file:///" + myApp.appConstants.location + "/" + myApp.appConstants.APP + "/" + path);
            } else if (method.equalsIgnoreCase("CloseWebView")) {
                if (ilitwebView == webViewIFrame) {
                    ilitwebView.clearWebViewCache();
                }
                webViewMainView.setVisibility(View.VISIBLE);
                webViewIFrame.setVisibility(View.INVISIBLE);
                ilitwebView = webViewMainView;
                showHideBottomBar(true);
            } else if (method.equalsIgnoreCase("GetItemSkillMapping")) {
                callForGetItemSkillMapping();
            } else if (method.equalsIgnoreCase("onPageLoadComplete")) {
                String page = jsonObj.getString("type");
                ILITUtility.log(TAG, "onPageLoadComplete : " + page);
                long endDateTime = System.currentTimeMillis();
                if (page.equalsIgnoreCase("Assignment_Instructor")) {
                    tab = "T-ATO";
                    ILITEventLogger.getInstance(myApp).setLRSLogPacket("T-ATO", "", "", assignmentStartTime, endDateTime);
                    setGoogleAnalyticsEvent("T-ATO", "");
                    if (myApp.appConstants.selectedClass.getProductCode().toLowerCase().startsWith("ilit20")) {
                        callForCheckAndAssignGradeableItems(false);
                    }
                } else if (page.equalsIgnoreCase("AssignmentSlide")) {

                    tab = "T-ATO";

                    ILITEventLogger.getInstance(myApp).setLRSLogPacket("IL", currentItemId, "", assignmentStartTime, endDateTime);
                    String str = "Assignment:-";
                    try {
                        str += DBHelper.getInstance(myApp, getApplicationContext()).getPGIValue("ITEM_DISPLAY_NAME", currentItemId, myApp.appConstants.gradeinfo.GradeCode, myApp.appConstants.selectedClass.getProductCode(), myApp.appConstants.selectedClass.getProductGradeID());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setGoogleAnalyticsForItemLaunch(str);

                } else if (page.equalsIgnoreCase("Library")) {
                    tab = "T-LBTO";
                    ILITEventLogger.getInstance(myApp).setLRSLogPacket("T-LBTO", "", "", libraryStartTime, endDateTime);
                    setGoogleAnalyticsEvent("T-LBTO", "");
                } else if (page.equalsIgnoreCase("Planner")) {
                    tab = "T-PTO";
                    ILITEventLogger.getInstance(myApp).setLRSLogPacket("T-PTO", "", "", plannerStartTime, endDateTime);
                    setGoogleAnalyticsEvent("T-PTO", "");
                } else if (page.equalsIgnoreCase("Lesson")) {
                    tab = "T-LTO";
                    ILITEventLogger.getInstance(myApp).setLRSLogPacket("IL", currentItemId, "", lessonStartTime, endDateTime);

                    setGoogleAnalyticsEvent("T-LTO", currentItemId);

                    String str = "Lesson:-";
                    try {
                        str += DBHelper.getInstance(myApp, getApplicationContext()).getPGIValue("ITEM_DISPLAY_NAME", currentItemId, myApp.appConstants.gradeinfo.GradeCode, myApp.appConstants.selectedClass.getProductCode(), myApp.appConstants.selectedClass.getProductGradeID());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setGoogleAnalyticsForItemLaunch(str);
                } else if (page.equalsIgnoreCase("Ebook")) {
                    ILITEventLogger.getInstance(myApp).setLRSLogPacket("IL", currentEbookId, "", ebookStartTime, endDateTime);

                    String str = "Book:-";
                    try {
                        str += DBHelper.getInstance(myApp, getApplicationContext()).getPGIValue("ITEM_DISPLAY_NAME", currentEbookId, myApp.appConstants.gradeinfo.GradeCode, myApp.appConstants.selectedClass.getProductCode(), myApp.appConstants.selectedClass.getProductGradeID());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setGoogleAnalyticsForItemLaunch(str);
                } else if (page.equalsIgnoreCase("Instructor_Message")) {
                    tab = "T-MTO";
                    ILITEventLogger.getInstance(myApp).setLRSLogPacket("T-MTO", "", "", msgStartTime, endDateTime);
                    setGoogleAnalyticsEvent("T-MTO", "");
                } else if (page.equalsIgnoreCase("performance")) {
                    tab = "T-PRTO";
                    ILITEventLogger.getInstance(myApp).setLRSLogPacket("T-PRTO", "", "", perfStartTime, endDateTime);
                    setGoogleAnalyticsEvent("T-PRTO", "");
                } else if (page.equalsIgnoreCase("Organizer")) {

                    if (myApp.appConstants.selectedClass.getProductCode().toLowerCase().startsWith("ilit20")) {
                        callForCheckAndAssignGradeableItems(false);
                    }
                }

                ILITUtility.SavePrference(myApp, "CURRENT", tab);

                tab = "";
            } else if (method.equalsIgnoreCase("updateLibraryView")) {
                LastView = jsonObj.getString("view");
            } else if (method.equalsIgnoreCase("GetRelativePath")) {
            } else if (method.equalsIgnoreCase("SetSurvey")) {
                try {
                    QuestionID = jsonObj.getString("qid");
                    Action = jsonObj.getString("action");
                    String surveyType = jsonObj.getString("surveyType");

                    if (Action.equalsIgnoreCase("start")) {
                        showHideBottomBar(false);
                    } else if (Action.equalsIgnoreCase("stop")) {
                        showHideBottomBar(true);
                    }

                    String answersJsonStr = jsonObj.getString("questionInfo");
                    answersJsonStr = parseQuestionInfo(answersJsonStr);

                    try {
                        CallWebAPI call = new CallWebAPI(myApp);
                        call.SetSurvey(this,
                                new DoWork() {

                                    @Override
                                    public void PostdoWork(Object result) {
                                        if (result != null) {
                                            ILITUtility.log(TAG, "SetSurvey Response: " + result.toString());
                                            callSurveyResults();
                                        }
                                    }

                                    @Override
                                    public void PostFailureWork(Object result) {

                                    }
                                },
                                ILITMessagePackets.getSurveyPacket(myApp, answersJsonStr, QuestionID, Action, surveyType)
                        );
                    } catch (Exception exception) {
                        showAlert(exception.getMessage(), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
                    }
                } catch (Exception e) {
                    showAlert(getString(R.string.alert_invalid_response), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
                }
            } else if (method.equalsIgnoreCase("SetProjectSlide")) {
                try {
                    currentProjectedItem = null;
                    currentProjectedItem = getCurrentProjectedSessionItem(jsonObj);
                    if (currentProjectedItem.getMediaAction().equalsIgnoreCase("start")) {
                        currentProjectedItem.setProjecting(true);
                    } else {
                        currentProjectedItem.setProjecting(false);
                    }

                    final CallWebAPI call = new CallWebAPI(myApp);
                    call.SetProjection(this,
                            new DoWork() {

                                @Override
                                public void PostdoWork(Object result) {
                                    ilitwebView.loadUrl("javascript:SetProjectSlideCallback('" + result.toString() + "')");

                                    if (currentProjectedItem != null) {
                                        setProjectionStatus(currentProjectedItem.isProjecting());
                                    }
                                    if (result != null) {
                                        ILITUtility.log(TAG, "SetProjection  Response : " + result.toString());
                                    }
                                }

                                @Override
                                public void PostFailureWork(Object result) {

                                }
                            },
                            ILITMessagePackets.getProjectionPacket(myApp, currentProjectedItem)
                    );

                } catch (Exception exception) {
                    showAlert(exception.getMessage(), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
                }


            } else if (method.equalsIgnoreCase("SetBroadcastSlide")) {
                try {
                    currentBroadcastItem = null;
                    currentBroadcastItem = getCurrentBroadcastItem(jsonObj);
                    if (currentBroadcastItem.getMediaAction().equalsIgnoreCase("start")
                            && (!currentBroadcastItem.getMediaType().equalsIgnoreCase("Buzz")
                            && !currentBroadcastItem.getMediaType().equalsIgnoreCase("poll"))) {
                        currentBroadcastItem.setBroadcasting(true);
                        pdfView.onBroadcastStart();
                    } else {
                        currentBroadcastItem.setBroadcasting(false);
                        pdfView.onBroadcastStop();
                    }

                    CallWebAPI call = new CallWebAPI(myApp);
                    call.SetBroadcast(this,
                            new DoWork() {

                                @Override
                                public void PostdoWork(Object result) {
                                    ILITUtility.log(TAG, "SetBroadcast response:" + result.toString());
                                    setBroadcastStatus(currentBroadcastItem.isBroadcasting());
                                }

                                @Override
                                public void PostFailureWork(Object result) {
                                    ILITUtility.log(TAG, "response: FAILED");
                                }
                            },
                            ILITMessagePackets.getBroadcastPacket(myApp, currentBroadcastItem)
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (method.equalsIgnoreCase("GetUnitDetails")) {
                JSONObject obj = new JSONObject();
                obj.put("gradeCode", myApp.appConstants.gradeinfo.GradeCode);
                obj.put("totalUnits", myApp.appConstants.gradeinfo.TotalUnits);
                obj.put("totalWeeks", myApp.appConstants.gradeinfo.TotalWeeksWithInGrade);
                obj.put("totalLessons", myApp.appConstants.gradeinfo.TotalLessonsWithInGrade);
                obj.put("unitsWeeksDetails", myApp.appConstants.gradeinfo.UnitsWeeksDetails);
                obj.put("currentVersion", myApp.versionName);
                obj.put("appPlatform", myApp.appConstants.PLATEFORM);
                obj.put("serviceVersion", "v2");
                obj.put("userSettingEnabled", "1");
                obj.put("productCode", myApp.appConstants.selectedClass.getProductCode());
                obj.put("targetGradeCode", myApp.appConstants.selectedClass.getTargetGradeCode());
                obj.put("isAutoCompleteGradeAssessment", myApp.appConstants.userInfo.IsAutoCompleteGradeAssessment);
                obj.put("isAutoReadBook", myApp.appConstants.userInfo.IsAutoReadBook);
                obj.put("classStartDate", myApp.appConstants.selectedClass.getClassStartDate());
                obj.put("gradeItemsInfoJSPath", getJSFilePath("grade_items_info"));
                obj.put("gradeInfoDetailJSPath", getJSFilePath("grade_info_detail"));
                obj.put("ShowOfflineAlert", myApp.appConstants.userInfo.getShowOfflineAlert());
                obj.put("userRoleInClass", myApp.appConstants.selectedClass.userRoleInClass);
                if (ilitwebView != null) {
                    ilitwebView.loadUrl("javascript:GetUnitDetailsCallback('" + obj.toString().replace("\\\"", "\\\\\"") + "')");
                }

                ILITUtility.log(TAG, "GetUnitDetailsCallback Response : " + obj.toString());
            } else if (method.equalsIgnoreCase("GetBookPageContent")) {
                try {
                    String bookid = jsonObj.getString("bookid");
                    String pageid = jsonObj.getString("pageid");
                    String bookPageData = ILITUtility.getEbookContent(myApp, bookid, pageid);
                    if (ilitwebView != null) {
                        ilitwebView.loadUrl("javascript:GetBookPageContentCallback('" + bookPageData + "')");
                    }
                } catch (JSONException e) {
                    showAlert(getString(R.string.alert_invalid_response), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
                }
            } else if (method.equalsIgnoreCase("GetBookFileContent")) {
                try {
                    String bookid = jsonObj.getString("bookid");
                    String pageid = jsonObj.getString("pageid");
                    String bookPageData = ILITUtility.getEbookContent(myApp, bookid, pageid);
                    if (ilitwebView != null) {
                        ilitwebView.loadUrl("javascript:GetBookFileContentCallback('" + bookPageData + "')");
                    }
                } catch (JSONException e) {
                    showAlert(getString(R.string.alert_invalid_response), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
                }
            } else if (method.equalsIgnoreCase("LaunchGradeItem")) {
                try {
                    String itemtype = jsonObj.getString("itemType");
                    currentItemId = jsonObj.getString("itemId");
                    currentWeekNumber = jsonObj.getString("weekNumber");
                    currentUnitNumber = jsonObj.getString("unitNumber");
                    isPreviewMode = jsonObj.getString("previewLesson");
                    String rataBookID = null;
                    if (jsonObj.has("rataBookId"))
                        rataBookID = jsonObj.getString("rataBookId");
                    teachFrom = jsonObj.has("teachFrom") ? jsonObj.getString("teachFrom") : "";

                    if (isPreviewMode.equalsIgnoreCase("0") && teachFrom.equalsIgnoreCase("lesson")) {
                        String servItemLesson = DBHelper.getInstance(myApp, myApp.getApplicationContext()).CMStoServItemID(currentItemId);
                        setCurrentLessonForClass(servItemLesson);
                    }
                    if (rataBookID != null && !rataBookID.equalsIgnoreCase("") && isPreviewMode.equalsIgnoreCase("0") && teachFrom.equalsIgnoreCase("lesson")) {
                        assignBookForClass(rataBookID);
                    } else if (rataBookID != null && !rataBookID.equalsIgnoreCase("") && isPreviewMode.equalsIgnoreCase("0") && teachFrom.equalsIgnoreCase("supplementalrata")) {
                        assignBookForClass(rataBookID);
                    } else if (!teachFrom.equalsIgnoreCase("supplementalrata") && !teachFrom.equalsIgnoreCase("lesson") && ILITUtility.ReadPrference(myApp, keyRATA).trim().length() > 0) {
                        assignBookForClass(ILITUtility.ReadPrference(myApp, keyRATA));
                    }
                    if (teachFrom.equals("lesson")) {
                        ILITUtility.SavePrference(myApp, "CURRENT_ITEMID", currentItemId);
                        ILITUtility.SavePrference(myApp, "CURRENT_WEEK", currentWeekNumber);
                        ILITUtility.SavePrference(myApp, "CURRENT_UNIT", currentUnitNumber);
                    }
                    if (itemtype.equalsIgnoreCase("lesson")) {
                        launchLesson();
                        if (isLessonContentExists()) {
                            ILITUtility.log(TAG, "isLessonContentExists : true");
                            downloadNextLessonContent(currentItemId);
                        } else {
                            getLessonContentOnDevice();
                        }
                    }

                } catch (JSONException e) {
                    showAlert(getString(R.string.alert_invalid_response), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
                }
            } else if (method.equalsIgnoreCase("GetGradeInfo")) {
                if (myApp.appConstants.gradeinfo != null) {
                    if (ilitwebView != null) {
                        ilitwebView.loadUrl("javascript:GetGradeInfoCallback('" + myApp.appConstants.gradeinfo.GradeCode + "')");
                    }
                }
            } else if (method.equalsIgnoreCase("GetClassUserLevel")) {
                final CallWebAPI call = new CallWebAPI(myApp);
                call.GetClassUserLevel(this, new DoWork() {

                    @Override
                    public void PostdoWork(Object result) {
                        if (ilitwebView != null) {
                            ilitwebView.loadUrl("javascript:GetClassUserLevelCallback('" + result.toString().replace("\\", "\\\\") + "')");
                        }
                    }

                    @Override
                    public void PostFailureWork(Object result) {

                    }
                });
            } else if (method.equalsIgnoreCase("GetPlannerInfo")) {
                if (currentItemId == null || currentItemId.length() == 0 || !currentItemId.equals(prevItemID)) {
                    getCurrentLessonForClass(false);
                } else {
                    String gradeinfo = ILITMessagePackets.getPlannerInfo(myApp, currentItemId, currentUnitNumber, currentWeekNumber, myApp.versionName);
                    ILITUtility.log(TAG, "plannerInfo : " + gradeinfo);
                    if (ilitwebView != null) {
                        ilitwebView.loadUrl("javascript:GetPlannerInfoCallback('" + gradeinfo + "')");
                    }
                }

            } else if (method.equalsIgnoreCase("GetLessonInfo")) {
                String gradeinfo = ILITMessagePackets.getLessonInfoPacket(myApp, currentItemId, isPreviewMode, currentUnitNumber, currentWeekNumber, teachFrom);

                ILITUtility.log(TAG, "lessonInfo : " + gradeinfo);
                if (ilitwebView != null) {
                    ilitwebView.loadUrl("javascript:GetLessonInfoCallback('" + gradeinfo.replace("\\\"", "\\\\\"") + "')");
                }
            } else if (method.equalsIgnoreCase("GetLibraryInfo")) {
                libraryStartTime = System.currentTimeMillis();
                String gradeinfo = ILITMessagePackets.getLibraryInfo(myApp, LastView);
                ILITUtility.log(TAG, "libraryInfo : " + gradeinfo);
                if (ilitwebView != null) {
                    ilitwebView.loadUrl("javascript:GetLibraryInfoCallback('" + gradeinfo + "')");
                }
                if (webViewIFrame.getVisibility() != View.VISIBLE) {
                    showHideBottomBar(true);
                }
            } else if (method.equalsIgnoreCase("GetEbookInfo")) {
                currentEbookId = jsonObj.getString("bookId");
                ILITUtility.SavePrference(myApp, "CURRENT_BOOKID", currentEbookId);

                isPDF = false;
                showHideBottomBar(false);
                if (isEBookContentExists()) {
                    launchEbook(false);
                } else {

                    getEbookContentOnDevice();

                }
            } else if (method.equalsIgnoreCase("GetPDFInfo")) {
                currentEbookId = jsonObj.getString("BookID");
                currentEbookName = jsonObj.getString("BookTitle");
                currentEbookType = jsonObj.getString("BookType");
                wordCount = jsonObj.getInt("WordCount");
                currentEbookNumPage = jsonObj.getInt("BookNumPage");
                lexileLevel = jsonObj.has("bookLexileLevel") ? jsonObj.getString("bookLexileLevel") : "";

                ILITUtility.SavePrference(myApp, "CURRENT_BOOKID", currentEbookId);

                isPDF = true;

                if (pdfView != null) {
                    pdfView.resetTitle();
                    pdfView.setVisibility(View.VISIBLE);
                }
                if (isEBookContentExists()) {
                    launchEbook(false);
                } else {

                    showProgressDialog();
                    getEbookContentOnDevice();

                }
            } else if (method.equalsIgnoreCase("GetStudentListInfo")) {
                if (ilitwebView != null && rosterResponse != null) {
                    JSONObject data = new JSONObject(rosterResponse);
                    data.put("userRoleInClass", myApp.appConstants.selectedClass.userRoleInClass);
                    ILITUtility.log(TAG, "GetStudentListInfo :: " + data.toString());
                    ilitwebView.loadUrl("javascript:GetStudentListInfoCallback('" + data.toString().replace("'", "&#39;") + "')");

                } else {
                    final CallWebAPI call = new CallWebAPI(myApp);
                    call.GetClassUserDetails(this,
                            new DoWork() {

                                @Override
                                public void PostdoWork(Object result) {
                                    String resultJSON = result.toString();
                                    if (resultJSON != null) {
                                        try {
                                            JSONObject json = new JSONObject(resultJSON);
                                            if (json.getInt("Status") == 200) {

                                                JSONArray dataArray = json.getJSONArray("Content");
                                                myApp.appConstants.idMap = new HashMap<String, String>(dataArray.length());
                                                for (int i = 0; i < dataArray.length(); i++) {
                                                    JSONObject data = null;
                                                    try {

                                                        data = dataArray.getJSONObject(i);
                                                        myApp.appConstants.idMap.put(data.getString("UserID"), data.getString("UserDisplayName"));

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                getRosterForClass();
                                            } else {
                                                showAlert("Error in class user information", ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                }

                                @Override
                                public void PostFailureWork(Object result) {

                                }
                            }
                    );
                }
            } else if (method.equalsIgnoreCase("GetAssignmentListInfo")) {
                try {
                    String unitnumber = jsonObj.getString("unitNumber");
                    getAssignmentListInfo(unitnumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (method.equalsIgnoreCase("GetClassUserLevel")) {

            } else if (method.equalsIgnoreCase("GetUnitWeekDetails")) {
                String unitDetail = ILITMessagePackets.getUnitDetailsPacket(myApp, currentUnitNumber, currentWeekNumber, currentItemId);
                if (ilitwebView != null) {
                    ilitwebView.loadUrl("javascript:GetUnitWeekDetailsCallback('" + unitDetail + "')");
                }
            } else if (method.equalsIgnoreCase("GetGradebookForInstructorV2")) {
                GradebookForInstructorV2();
            } else if (method.equalsIgnoreCase("GetGradebookAttemptData")) {
                try {
                    String attemptinfo = jsonObj.getString("attemptIdInfo");
                    JSONArray attempInfoObj = new JSONArray(attemptinfo);
                    checkIfAttemptIDExistsInDB(attempInfoObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (method.equalsIgnoreCase("AssignGradeableItem")) {
                JSONObject assignInfoObj;
                JSONArray studentItemsArray = null;
                try {
                    assignInfoObj = new JSONObject(jsonObj.getString("assignInfo"));
                    JSONArray studentItemsArrayWebview = assignInfoObj.getJSONArray("studentItems");
                    studentItemsArray = convert.ConvertForAssignGradable(studentItemsArrayWebview);
                } catch (Exception e) {
                    e.printStackTrace();
                    showAlert(getString(R.string.alert_invalid_response), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
                    return;
                }

                try {
                    final CallWebAPI call = new CallWebAPI(myApp);
                    call.AssignGradeableItem(this, new DoWork() {

                                @Override
                                public void PostdoWork(Object object) {
                                    if (ilitwebView != null) {
                                        ilitwebView.loadUrl("javascript:AssignGradeableItemCallback('" + ((String) object).replace("'", "&#39;") + "')");
                                    }
                                }

                                @Override
                                public void PostFailureWork(Object object) {

                                }
                            }, ILITMessagePackets.getAssignGradableItemPacket(myApp, studentItemsArray.toString())
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                    showAlert(e.getMessage(), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
                }
            } else if (method.equalsIgnoreCase("RemoveGradeableItem")) {
                JSONObject assignInfoObj;
                try {
                    assignInfoObj = new JSONObject(jsonObj.getString("assignInfo"));
                    String returnObjStr = assignInfoObj.has("ItemAttemptIds") ? assignInfoObj.getString("ItemAttemptIds") : "0";
                    try {
                        CallWebAPI call = new CallWebAPI(myApp);
                        call.RemoveGradeableItem(this, new DoWork() {

                                    @Override
                                    public void PostdoWork(Object object) {
                                        if (ilitwebView != null) {
                                            ilitwebView.loadUrl("javascript:RemoveGradeableItemCallback('" + ((String) object).replace("'", "&#39;") + "')");
                                        }

                                    }

                                    @Override
                                    public void PostFailureWork(Object object) {

                                    }
                                }, ILITMessagePackets.getRemoveGradeableItemPacket(myApp, returnObjStr)
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                        showAlert(e.getMessage(), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (method.equalsIgnoreCase("GetMessageList")) {
                try {
                    CallWebAPI call = new CallWebAPI(myApp);
                    call.GetMessageList(this, new DoWork() {

                                @Override
                                public void PostdoWork(Object object) {
                                    JSONObject responseJson = null;
                                    try {
                                        responseJson = new JSONObject(object.toString());
                                        checkAppUpdateVersion(responseJson);
                                        responseJson.put("canShow", canShowDYKPopup);
                                        responseJson.put("currentVersion", myApp.versionName);
                                        responseJson.put("appPlatform", myApp.appConstants.PLATEFORM);
                                        responseJson.put("userRoleInClass", myApp.appConstants.selectedClass.userRoleInClass);
                                        if (ilitwebView != null) {
                                            if (responseJson != null) {
                                                ilitwebView.loadUrl("javascript:GetMessageListCallback('" + responseJson.toString().replace("'", "&#39;") + "')");
                                                ILITUtility.log(TAG, "MESSAGE CALLBACk: " + responseJson.toString());
                                            }

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    canShowDYKPopup = false;
                                }

                                @Override
                                public void PostFailureWork(Object object) {

                                }
                            }, ILITMessagePackets.getMessageListPacket(myApp)
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                    showAlert(e.getMessage(), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
                }
            } else if (method.equalsIgnoreCase("GetAssignmentSlidesInfo")) {
                try {
                    GetAssignmentSlidesInfo = true;
                    String itemId = jsonObj.getString("itemId");
                    currentItemId = null;
                    currentItemId = itemId;
                    if (isAssignmentContentExists()) {
                        createAssignmentLaunchPacket();
                    } else {
                        getAssignmentContentOnDevice();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    if (ilitwebView != null) {
                        ilitwebView.loadUrl(myApp.appConstants.assignmentURL);
                    }
                }

            } else if (method.equalsIgnoreCase("SaveAttemptDataForGradeableItem")) {
                try {
                    String aID = DBHelper.getInstance(myApp, myApp.getApplicationContext()).CMStoServItemID(jsonObj.getString("itemId"));
                    String sData = jsonObj.getString("studentAttemptData");
                    String sSummary = jsonObj.getString("StudentAttemptSummary");
                    String sSystemScore = jsonObj.getString("systemScore");
                    String sFinalScore = jsonObj.getString("finalScore");
                    String itemComplete = jsonObj.getString("itemComplete");

                    String packet = ILITMessagePackets.getSaveAttemptDataPacket(myApp, aID, sData, sSummary, sSystemScore, sFinalScore, itemComplete);

                    showProgressDialog();
                    saveAttemptDataForGradeableItem(packet);

                } catch (Exception e) {
                    hideProgressDialog();
                    showAlert(e.getMessage(), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
                }

            } else if (method.equalsIgnoreCase("GetAttemptDataForGradeableItem")) {

                if (!GetAttempt) {
                    String itemAttemptId = jsonObj.getString("itemAttemptId");
                    GetAttempt = true;
                    String attemptPacket = ILITMessagePackets.getAttempDataPacket(myApp, itemAttemptId);
                    getAttemptDataForGradeableItem(attemptPacket);
                }
            } else if (method.equalsIgnoreCase("ReAssignGradableItem")) {
                String itemAttemptId = "";
                String comment = "";
                String PKTOralFluencyResults = "";
                if (jsonObj.has("itemAttemptId"))
                    itemAttemptId = jsonObj.getString("itemAttemptId");
                if (jsonObj.has("comment"))
                    comment = jsonObj.getString("comment");
                if (jsonObj.has("PKTOralFluencyResults") && !jsonObj.isNull("PKTOralFluencyResults"))
                    PKTOralFluencyResults = jsonObj.getString("PKTOralFluencyResults");
                String packet = ILITMessagePackets.getReassignGradeableItemPacket(myApp, itemAttemptId, comment, PKTOralFluencyResults);
                reAssignGradeableItem(packet);
            } else if (method.equalsIgnoreCase("SetScoreForGradeableItem")) {
                String itemAttemptId = jsonObj.getString("itemAttemptId");
                String setScoreData = jsonObj.getString("instScoreData");
                String finalScore = jsonObj.getString("finalScore");
                String comment = jsonObj.getString("comment");
                String rubricScoreData = jsonObj.getString("InstructorScoreRubric");
                String wordCount = jsonObj.getString("wordCount");
                String PKTOralFluencyResults = jsonObj.getString("PKTOralFluencyResults");
                String packet = ILITMessagePackets.getSetScoreGradeableItemPacket(myApp, itemAttemptId, setScoreData, finalScore, comment, wordCount, rubricScoreData, PKTOralFluencyResults);
                setScoreForGradeableItem(packet);
            } else if (method.equalsIgnoreCase("GetData")) {
                String key = jsonObj.getString("key");
                key += "_" + myApp.appConstants.gradeinfo.GradeCode;
                String value = ILITUtility.ReadPrference(myApp, key);
                ILITUtility.log(TAG, "GETDATA VALUE : " + value);
                if (ilitwebView != null) {
                    ilitwebView.loadUrl("javascript:GetDataCallback('" + value + "')");
                }
            } else if (method.equalsIgnoreCase("SaveData")) {
                String key = jsonObj.getString("key");
                String value = jsonObj.getString("value");
                key += "_" + myApp.appConstants.gradeinfo.GradeCode;
                ILITUtility.SavePrference(myApp, key, value);

            } else if (method.equalsIgnoreCase("SetGoogleAnalytic")) {
                String verbid = jsonObj.getString("verbid");
                String itemID = jsonObj.getString("itemId");
                setGoogleAnalyticsEvent(verbid, itemID);
                ILITEventLogger.getInstance(myApp).setLRSLogPacket(verbid, itemID, "", 0L, 0L);
            } else if (method.equalsIgnoreCase("SaveNote")) {
                try {
                    String notetype, noteRefID, noteTitle, noteText, itemID, noteID = "";
                    String refUnitNumber = "", refOtherData = "", callerType = "", ShortNoteText = "";

                    noteID = jsonObj.getString("noteId").equalsIgnoreCase("null") ? "" : jsonObj.getString("noteId");
                    notetype = jsonObj.getString("noteType");
                    noteTitle = jsonObj.getString("noteTitle");
                    noteText = jsonObj.getString("noteText");
                    noteRefID = jsonObj.has("noteRefId") ? jsonObj.getString("noteRefId") : "";
                    refUnitNumber = jsonObj.has("refUnitNumber") ? jsonObj.getString("refUnitNumber") : "";
                    refOtherData = jsonObj.has("refOtherData") ? jsonObj.getString("refOtherData") : "";
                    itemID = "";
                    callerType = jsonObj.has("callerType") ? jsonObj.getString("callerType") : "";
                    ShortNoteText = jsonObj.has("ShortNoteText") ? jsonObj.getString("ShortNoteText") : "";
                    if (noteRefID != null && !noteRefID.equals(""))
                        itemID = DBHelper.getInstance(myApp, getApplicationContext()).CMStoServItemID(noteRefID);
                    saveNoteList(noteID, notetype, noteTitle, noteText, itemID, refUnitNumber, refOtherData, callerType, ShortNoteText);
                } catch (Exception e) {
                    showAlert(getString(R.string.alert_invalid_response), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
                }
            } else if (method.equalsIgnoreCase("GetNotelistV2") || method.equalsIgnoreCase("GetNotelistForInstructorV2")) {
                try {
                    String noteType, noteRefID;
                    String studentID;

                    noteType = jsonObj.has("noteType") ? jsonObj.getString("noteType") : "";
                    noteRefID = jsonObj.has("noteRefId") ? jsonObj.getString("noteRefId") : "";
                    studentID = jsonObj.has("studentid") ? jsonObj.getString("studentid") : myApp.appConstants.userInfo.getUserID();
                    String itemID = "";
                    if (noteRefID != null && !noteRefID.equals(""))
                        itemID = DBHelper.getInstance(myApp, getApplicationContext()).CMStoServItemID(noteRefID);

                    if (method.equalsIgnoreCase("GetNoteListV2"))
                        getNoteList(studentID, noteType, itemID, "GetNotelistV2Callback");
                    else if (method.equalsIgnoreCase("GetNotelistForInstructorV2"))
                        getNoteList(studentID, noteType, itemID, "GetNotelistForInstructorV2Callback");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (method.equalsIgnoreCase("GetNotelist") || method.equalsIgnoreCase("GetNotelistForInstructor")) {
                try {
                    String noteType, noteRefID;
                    String studentID;

                    noteType = jsonObj.has("noteType") ? jsonObj.getString("noteType") : "";
                    noteRefID = jsonObj.has("noteRefId") ? jsonObj.getString("noteRefId") : "";
                    studentID = jsonObj.has("studentid") ? jsonObj.getString("studentid") : myApp.appConstants.userInfo.getUserID();
                    String itemID = "";
                    if (noteRefID != null && !noteRefID.equals(""))
                        itemID = DBHelper.getInstance(myApp, getApplicationContext()).CMStoServItemID(noteRefID);

                    if (method.equalsIgnoreCase("GetNoteList"))
                        getNoteList(studentID, noteType, itemID, "GetNotelistCallback");
                    else if (method.equalsIgnoreCase("GetNotelistForInstructor"))
                        getNoteList(studentID, noteType, itemID, "GetNotelistForInstructorCallback");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (method.equalsIgnoreCase("GetNoteInfo")) {
                try {
                    final String noteID = jsonObj.getString("noteID");
                    try {
                        final CallWebAPI call = new CallWebAPI(myApp);
                        call.GetNoteInfo(this, new DoWork() {

                                    @Override
                                    public void PostdoWork(Object object) {
                                        if (ilitwebView != null) {
                                            if (object != null) {

                                                ilitwebView.loadUrl(
                                                        "javascript:GetNoteInfoCallback('" +
                                                                object.toString()
                                                                        .replace("'", "&#39;")
                                                                        .replace("\\\"", "\\\\\"")
                                                                        .replace("\\n", "\\\\n")
                                                                        .replace("\\t", "\\\\t") + "')");
                                            }
                                        }

                                    }

                                    @Override
                                    public void PostFailureWork(Object object) {

                                    }
                                }, myApp.appConstants.userInfo.getUserID(), noteID
                        );
                    } catch (Exception e) {
                        showAlert(e.getMessage(), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (method.equalsIgnoreCase("GetListOfConferenceStudentData")) {
                String studentID = jsonObj.getString("studentId");
                String conferenceType = jsonObj.getString("conferenceType");
                getListOfConferenceStudentData(studentID, conferenceType);
            } else if (method.equalsIgnoreCase("GetConferenceStudentData")) {

                String studentID = jsonObj.has("studentId") ? jsonObj.getString("studentId") : "";
                String itemID = DBHelper.getInstance(myApp, getApplicationContext()).CMStoServItemID((jsonObj.has("itemId")) ? jsonObj.getString("itemId") : "");
                String conferenceType = jsonObj.has("conferenceType") ? jsonObj.getString("conferenceType") : "";
                getConferenceStudentData(studentID, itemID, conferenceType);
            } else if (method.equalsIgnoreCase("SaveConferenceStudentData")) {

                String studentID = jsonObj.has("studentId") ? jsonObj.getString("studentId") : "";
                String itemID = jsonObj.has("itemId") ? jsonObj.getString("itemId") : "";
                String FinalScore = jsonObj.has("finalScore") ? jsonObj.getString("finalScore") : "";
                String conferenceData = jsonObj.has("conferenceData") ? jsonObj.getString("conferenceData") : "";
                String conferenceTitle = jsonObj.has("conferenceTitle") ? jsonObj.getString("conferenceTitle") : "";
                saveConferenceStudentData(studentID, itemID, FinalScore, conferenceData, conferenceTitle, jsonObj.has("conferenceType") ? jsonObj.getString("conferenceType") : "");
            } else if (method.equalsIgnoreCase("GetLibraryProgress")) {
                String studentid = jsonObj.getString("studentId");
                if (!studentid.equals("")) {
                    studentid = jsonObj.getString("studentId");
                } else {
                    studentid = myApp.appConstants.userInfo.getUserID();
                }
                String bookId = jsonObj.getString("itemId");
                String itemID = DBHelper.getInstance(myApp, getApplicationContext()).CMStoServItemID(bookId);
                getLibraryProgress(studentid, itemID);
            } else if (method.equalsIgnoreCase("GetLibraryProgressForClass")) {
                String bookId = jsonObj.getString("itemId");
                String itemID = DBHelper.getInstance(myApp, getApplicationContext()).CMStoServItemID(bookId);
                getLibraryProgressForClass(itemID);
            } else if (method.equalsIgnoreCase("SaveLibraryProgress")) {
                String itemID;
                String bookID = jsonObj.getString("itemId");
                bookID = DBHelper.getInstance(myApp, myApp.getApplicationContext()).CMStoServItemID(bookID);
                String studentid = myApp.appConstants.userInfo.getUserID();
                String progressDataSummary = jsonObj.getString("progressDataSummary");
                String progressDataDetails = jsonObj.getString("progressDataDetails");
                String numberOfWordsRead = jsonObj.getString("numberOfWordsRead");
                itemID = bookID;
                String totalNumberOfSecondsSpent = jsonObj.getString("totNumberOfSecondsSpent");
                String bookLexileLevel = jsonObj.getString("bookLexileLevel");
                saveLibraryProgress(studentid, itemID, progressDataSummary, progressDataDetails, numberOfWordsRead, totalNumberOfSecondsSpent, bookLexileLevel);
            } else if (method.equalsIgnoreCase("GetCurrentBookForStudent")) {
                String studentid = myApp.appConstants.userInfo.getUserID();
                getCurrentBookForStudent(studentid);
            } else if (method.equalsIgnoreCase("SetCurrentBookForStudent")) {
                String studentid = myApp.appConstants.userInfo.getUserID();
                String itemId = jsonObj.getString("ItemID");
                setCurrentBookForStudent(studentid, itemId);
            } else if (method.equalsIgnoreCase("SetUserLevel")) {
                String studentId = jsonObj.getString("StudentID");
                String lexileLevel = jsonObj.getString("LexileLevel");
                String readingLevel = jsonObj.getString("ReadingLevel");
                String userlexileleveldetails = jsonObj.getString("UserLexileLevelDetails");
                String userreadingleveldetails = jsonObj.getString("UserReadingLevelDetails");
                setUserLevel(studentId, lexileLevel, readingLevel, userlexileleveldetails, userreadingleveldetails);
            } else if (method.equalsIgnoreCase("GetUserLevel")) {
                String studentId = jsonObj.getString("studentId");
                getUserLevel(studentId);
            } else if (method.equalsIgnoreCase("GetUserSettings")) {
                getUserSettings();
            } else if (method.equalsIgnoreCase("SaveUserSettings")) {
                String personalsettings = jsonObj.getString("personalSettings");
                saveUserSettings(personalsettings);
            } else if (method.equalsIgnoreCase("HasKitkat")) {

                boolean is_kitkat = ILITUtility.isKitkat();
                ILITUtility.log(TAG, "is_kitkat : " + is_kitkat);
                if (ilitwebView != null) {
                    ilitwebView.loadUrl("javascript:HasKitkatCallback(" + String.valueOf(is_kitkat) + ")");
                }
            } else if (method.equalsIgnoreCase("disableNativeBottomBar")) {
                ILITUtility.log(TAG, "DisableNativeBottomBar");
                try {
                    boolean status = jsonObj.getBoolean("status");
                    enableDisableBottomBar(status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (method.equalsIgnoreCase("HideNativeBottomBar")) {
                boolean status = jsonObj.getBoolean("status");
                showHideBottomBar(!status);
            } else if (method.equalsIgnoreCase("GetLibraryProgressSummary")) {
                String studentid = jsonObj.has("studentID") ? jsonObj.getString("studentID") : "";
                if (studentid.trim().length() == 0)
                    studentid = myApp.appConstants.userInfo.getUserID();

                CallWebAPI call = new CallWebAPI(myApp);
                call.GetLibraryProgressSummary(this, new DoWork() {

                            @Override
                            public void PostdoWork(Object object) {
                                try {
                                    JSONObject objectobj = new JSONObject((String) object);
                                    ILITUtility.log(TAG, "GetLibraryProgressSummary : " + object.toString());
                                    if (ilitwebView != null) {
                                        if (objectobj != null) {
                                            String convertstr = convert.convertBookItemIDS(objectobj.toString());
                                            ilitwebView.loadUrl(
                                                    "javascript:GetLibraryProgressSummaryCallback('" +
                                                            convertstr.replace("\\\"", "\\\\\"") + "')");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void PostFailureWork(Object object) {

                            }
                        },
                        studentid
                );
            } else if (method.equalsIgnoreCase("GetAppInfo")) {

                JSONObject obj = new JSONObject();
                obj.put("currentVersion", myApp.versionName);
                obj.put("appPlatform", myApp.appConstants.PLATEFORM);

                ilitwebView.loadUrl("javascript:GetAppInfoCallback('" + obj.toString() + "')");

            } else if (method.equalsIgnoreCase("GetSkillBasedReportDataByWeekRange")) {
                ILITUtility.log(TAG, "GetSkillBasedReportDataByWeekRange");

                CallWebAPI call = new CallWebAPI(myApp);
                call.GetskillbasedreportdatabyWeekRange(this,
                        new DoWork() {

                            @Override
                            public void PostdoWork(Object object) {
                                if (ilitwebView != null) {
                                    if (object != null) {
                                        String result = convert.ConvertGetskillbasedreportdatabyWeekRange(object.toString());
                                        ILITUtility.log("TAG", "GetskillbasedreportdatabyWeekRange Response: " + result);
                                        try {
                                            ilitwebView.loadUrl(
                                                    "javascript:GetSkillBasedReportDataByWeekRangeCallback('" + URLEncoder.encode(result, "UTF-8") + "')");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                            }

                            @Override
                            public void PostFailureWork(Object object) {

                            }
                        });

            } else if (method.equalsIgnoreCase("GetSkillTaxonomyInformation")) {
                ILITUtility.log(TAG, "GetSkillTaxonomyInformation");

                CallWebAPI call = new CallWebAPI(myApp);
                call.GetSkillTaxonomyInformation(this,
                        new DoWork() {

                            @Override
                            public void PostdoWork(Object object) {
                                if (ilitwebView != null) {
                                    if (object != null) {
                                        ILITUtility.log(TAG, "GetSkillTaxonomyInformation response: " + object.toString());
                                        try {
                                            ilitwebView.loadUrl(
                                                    "javascript:GetSkillTaxonomyInformationCallback('" + URLEncoder.encode(object.toString(), "UTF-8") + "')");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                            }

                            @Override
                            public void PostFailureWork(Object object) {

                            }
                        });

            } else if (method.equalsIgnoreCase("GetLibraryProgressDetailForClass")) {
                ILITUtility.log(TAG, "GetLibraryProgressDetailForClass");

                CallWebAPI call = new CallWebAPI(myApp);
                call.GetLibraryProgressDetailForClass(this,
                        new DoWork() {

                            @Override
                            public void PostdoWork(Object object) {
                                if (ilitwebView != null) {
                                    if (object != null) {
                                        ILITUtility.log(TAG, "GetLibraryProgressDetailForClassCallback  response: " + object.toString());
                                        try {
                                            String convertstr = convert.convertLibraryProgressDetail(object.toString());
                                            ilitwebView.loadUrl(
                                                    "javascript:GetLibraryProgressDetailForClassCallback('" + convertstr.replace("\\\"", "\\\\\"") + "')");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                            }

                            @Override
                            public void PostFailureWork(Object object) {

                            }
                        });

            } else if (method.equalsIgnoreCase("GetUserFeedbackforAllBooks")) {
                String key = myApp.appConstants.selectedClass.getClassID() + "_BOOKFEEDBACKALLBOOKS";
                GetUserFeedbackforAllBooks();

            } else if (method.equalsIgnoreCase("GetRecommendedBooks")) {
                String userID;
                if (jsonObj.has("studentID") && !jsonObj.isNull("studentID") && !jsonObj.get("studentID").equals("")) {
                    userID = jsonObj.getString("studentID");
                } else {
                    userID = myApp.appConstants.userInfo.getUserID();
                }
                try {
                    CallWebAPI call = new CallWebAPI(myApp);
                    call.GetRecommendedBooks(this, new DoWork() {
                                @Override
                                public void PostdoWork(Object object) {

                                    try {

                                        if (ilitwebView != null) {
                                            ilitwebView.loadUrl("javascript:GetRecommendedBooksCallback('" + object.toString() + "')");
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void PostFailureWork(Object object) {

                                }
                            }, userID
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (method.equalsIgnoreCase("getCurrentDeviceTimestamp")) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                JSONObject obj = new JSONObject();
                obj.put("currentDeviceTimestamp", dateFormat.format(new Date()));
                ilitwebView.loadUrl("javascript:getCurrentDeviceTimestampCallback('" + obj.toString() + "')");
            } else if (method.equalsIgnoreCase("GetInterestInventory")) {
                String userID;
                if (jsonObj.has("studentID") && !jsonObj.isNull("studentID") && !jsonObj.get("studentID").equals("")) {
                    userID = jsonObj.getString("studentID");
                } else {
                    userID = myApp.appConstants.userInfo.getUserID();
                }
                try {
                    CallWebAPI call = new CallWebAPI(myApp);
                    call.GetInterestInventory(this, new DoWork() {
                        @Override
                        public void PostdoWork(Object object) {
                            try {

                                if (ilitwebView != null) {
                                    ilitwebView.loadUrl("javascript:GetInterestInventoryCallback('" + object.toString().replace("\\\"", "\\\\\"") + "')");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void PostFailureWork(Object object) {
                            if (ilitwebView != null) {
                                ilitwebView.loadUrl("javascript:GetInterestInventoryCallback('" + object.toString() + "')");
                            }
                        }
                    }, userID);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (method.equalsIgnoreCase("GetBookReviewFeedback")) {

                final String userID;
                if (jsonObj.has("studentID") && !jsonObj.isNull("studentID") && !jsonObj.get("studentID").equals("")) {
                    userID = jsonObj.getString("studentID");
                } else {
                    userID = myApp.appConstants.userInfo.getUserID();
                }
                String itemids = jsonObj.getString("ItemIDs");
                String[] separated = itemids.split(",");
                String itemID = "";
                StringBuilder cmsItemIDs = new StringBuilder();
                for (int i = 0, len = separated.length; i < len; i++) {
                    itemID = DBHelper.getInstance(myApp, getApplicationContext()).CMStoServItemID(separated[i]);
                    if (itemID.trim().length() > 0) {
                        if (cmsItemIDs.length() == 0)
                            cmsItemIDs.append(itemID);
                        else
                            cmsItemIDs.append("," + itemID);
                    }
                }

                CallWebAPI call = new CallWebAPI(myApp);
                call.GetBookReviewFeedback(this, new DoWork() {
                    @Override
                    public void PostdoWork(Object object) {

                        try {
                            JSONObject objectJson = new JSONObject(object.toString());
                            if (objectJson.has("Status") && objectJson.getString("Status").equalsIgnoreCase("200")) {
                                if (ilitwebView != null) {
                                    String result = convert.convertBookItemIDsToCMSItemIDs((String) object)
                                            .replace("'", "&#39;")
                                            .replace("\\\"", "\\\\\"");
                                    ilitwebView.loadUrl("javascript:GetBookReviewFeedbackCallback('" + result + "')");

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void PostFailureWork(Object object) {
                        if (ilitwebView != null) {
                            ilitwebView.loadUrl("javascript:GetBookReviewFeedbackCallback('" + object.toString() + "')");
                        }
                    }
                }, cmsItemIDs.toString(), userID);
            } else if (method.equalsIgnoreCase("GetAppProductDetailsInfo")) {
                JSONObject obj = new JSONObject();
                obj.put("productCode", myApp.appConstants.selectedClass.getProductCode());
                obj.put("productType", "ilit");

                if (ILITUtility.isDEV(myApp)) {
                    obj.put("environment", "D");
                } else if (ILITUtility.isQAAPI(myApp)) {
                    obj.put("environment", "Q");
                } else if (ILITUtility.isProd(myApp)) {
                    obj.put("environment", "P");
                } else {
                    obj.put("environment", "S");
                }
                obj.put("userRoleInClass", myApp.appConstants.selectedClass.userRoleInClass);
                ILITUtility.log(TAG, "GetAppProductDetailsInfo :: " + obj.toString());
                ilitwebView.loadUrl("javascript:GetAppProductDetailsInfoCallback('" + obj.toString() + "')");
            } else if (method.equalsIgnoreCase("SaveClassPreferences")) {
                String ClassStateStandardCode = jsonObj.has("stateStandardCode") ? jsonObj.getString("stateStandardCode") : "";
                JSONArray classPreferenceSet = new JSONArray();

                try {
                    JSONObject jsonobj = new JSONObject();
                    jsonobj.put("ClassID", myApp.appConstants.selectedClass.getClassID());
                    jsonobj.put("ClassStateStandardCode", ClassStateStandardCode);
                    jsonobj.put("ClassName ", "");
                    jsonobj.put("HideClassFromListing", "");
                    jsonobj.put("DisplayOrderNo", "");
                    classPreferenceSet.put(jsonobj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ILITUtility.log(TAG, "SaveClassPreferences");

                CallWebAPI call = new CallWebAPI(myApp);
                call.SaveClassesPreferencesForSS(this, new DoWork() {

                    @Override
                    public void PostdoWork(Object result) {
                        if (ilitwebView != null && result != null) {
                            ILITUtility.log(TAG, "SaveClassesPreferences  response: " + result.toString());
                            try {
                                ilitwebView.loadUrl(
                                        "javascript:SaveClassPreferencesCallback('" + result.toString() + "')");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void PostFailureWork(Object result) {

                    }
                }, classPreferenceSet.toString());

            } else if (method.equalsIgnoreCase("GetClassPreferences")) {

                ILITUtility.log(TAG, "GetClassPreferences");

                CallWebAPI call = new CallWebAPI(myApp);
                call.GetClassesPreferences(this, new DoWork() {

                    @Override
                    public void PostdoWork(Object result) {
                        if (ilitwebView != null && result != null) {
                            ILITUtility.log(TAG, "GetClassPreferences  response: " + result.toString());
                            try {
                                ilitwebView.loadUrl(
                                        "javascript:GetClassPreferencesCallback('" + result.toString() + "')");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void PostFailureWork(Object result) {

                    }
                });
            }
        } catch (JSONException e) {
            ILITUtility.log(TAG, "ParseJsonParameter JSONException " + e);
        } catch (Exception e) {
            ILITUtility.log(TAG, "ParseJsonParameter Exception " + e);
        }

    }

    private void GradebookForInstructorV2(){
        try {
            // The highest cached revision for the class is sent with the request.
            String maxCacheRevisionID = DBHelper.getInstance(myApp,myApp.getApplicationContext()).getMaxUAIcache(myApp.appConstants.selectedClass.getClassID());
            CallWebAPI webAPI = new CallWebAPI(myApp);
            webAPI.GetGradebookForInstructor(this, new DoWork() {
                @Override
                public void PostdoWork(Object obj) {
                    Log.d(TAG,"GradebookForInstructorV2 Response : "+obj.toString());
                    try {
                        JSONObject jobj = new JSONObject(obj.toString());
                        // maxCacheRevision is replaced only on a 200 status. The response is still
                        // converted and forwarded to the page even if parsing fails.
                        if(jobj.getInt("Status") == 200){
                            maxCacheRevision = null;
                            maxCacheRevision = jobj.getJSONObject("Content").getString("MaxRevisionNumber");
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if(ilitwebView != null && obj != null){
                        String obj1 = convert.ConvertGradeBookResponse((String) obj);
                        // JSONObject.quote turns the response into a JS string literal, so quotes
                        // and newlines cannot break the javascript: URL.
                        ilitwebView.loadUrl("javascript:GetGradebookForInstructorV2Callback("+ JSONObject.quote(obj1.toString()) + ")");
                    }
                }
                @Override
                public void PostFailureWork(Object obj) {
                }
            },maxCacheRevisionID);
        } catch (Exception e) {
            showAlert(e.getMessage(),ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
        }
    }

    private void GetUserFeedbackforAllBooks(){
        CallWebAPI webAPI = new CallWebAPI(myApp);
        webAPI.GetUserFeedbackforAllBooks(this, new DoWork() {
            @Override
            public void PostdoWork(Object obj) {
                if(ilitwebView != null)
                    ilitwebView.loadUrl("javascript:GetUserFeedbackforAllBooksCallback("+ JSONObject.quote(obj.toString()) + ")");
            }
            @Override
            public void PostFailureWork(Object obj) {
                // On failure, the cached copy is sent to the same JS callback, so the page handles
                // both cases alike.
                sendLibraryCacheDataToHTML(myApp.appConstants.selectedClass.getClassID()+"_BOOKFEEDBACKALLBOOKS");
            }
        });
    }

    private  void sendLibraryCacheDataToHTML(String keyID){
        JSONObject cacheData = DBHelper.getInstance(myApp,getApplicationContext()).getCacheGenDataForKeyID(keyID);
        // With no cached row, the page gets no callback at all.
        if(cacheData != null){
            try {
                String keydata = cacheData.getString("key_data");
                if(ilitwebView != null){
                    ilitwebView.loadUrl("javascript:GetUserFeedbackforAllBooksCallback("+ JSONObject.quote(keydata) + ")");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void getClassSettings(final boolean isJSCallback){
        try {
            CallWebAPI webAPI = new CallWebAPI(myApp);
            webAPI.GetClassSettings(this, new DoWork() {
                @Override
                public void PostdoWork(Object obj) {
                    classSettings = null;
                    classSettings = obj.toString();
                    // With isJSCallback false this is the startup path. The tab bar setup and the
                    // user details fetch run after success and failure alike, so startup goes on
                    // without settings.
                    if(isJSCallback){
                        if(obj != null && ilitwebView != null){
                            ilitwebView.loadUrl("javascript:GetClassSettingsCallback("+ JSONObject.quote(obj.toString()) + ")");
                        }
                    }else{
                        manageTabBarItemProductWise();
                        getClassUserDetails();
                    }
                }

                @Override
                public void PostFailureWork(Object obj) {
                    if(isJSCallback){
                        if (obj != null && ilitwebView != null) {
                            ilitwebView.loadUrl("javascript:GetClassSettingsCallback("+ JSONObject.quote(obj.toString()) + ")");
                        }
                    }else{
                        manageTabBarItemProductWise();
                        getClassUserDetails();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkAppUpdateVersion(JSONObject messageObj){
        ILITUtility.log(TAG,"checkAppUpdateVersion ");
        try {
            if(messageObj.has("Content")){
                JSONArray contentArr = messageObj.getJSONArray("Content");
                for(int i=0; i<contentArr.length();i++){
                    JSONObject mJSONObj = contentArr.getJSONObject(i);
                    // Only AppUpdate entries are compared, and the loop stops at the first newer
                    // version. A missing MessageType or AppVersion throws and ends the whole scan.
                    if(mJSONObj.getString("MessageType").equalsIgnoreCase("AppUpdate")){
                        String appVersion =  mJSONObj.getString("AppVersion");
                        if(compareAppUpdateVersions(appVersion)){
                            notificationView.setVisibility(View.VISIBLE);
                            notificationView.setText("!");
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Compares the version parts in turn as numbers (missing ones as 0) and checks whether v1 is newer than the installed version.
    private boolean compareAppUpdateVersions(String v1) {
        boolean found = false;
        ILITUtility.log(TAG,"compareAppUpdateVersions : v1 "+v1);
        // An empty AppVersion returns false without comparing anything.
        if(!v1.equalsIgnoreCase("")){
            String[] values1 = v1.split("\\.");
            String[] values2 = myApp.versionName.split("\\.");
            int counter;
            if (values1.length > values2.length) {
                counter = values1.length;
            }else{
                counter = values2.length;
            }
            try {
                for (int i = 0; i < counter; i++) {
                    // The first part that differs decides, and a missing part counts as 0.
                    // Example: v1 "3.10" against installed "3.9.5" compares 3 with 3, then 10
                    // with 9, so it returns true.
                    int val1 = i < values1.length ? Integer.parseInt(values1[i]) : 0;
                    int val2 = i < values2.length ? Integer.parseInt(values2[i]) : 0;
                    if (val1 != val2) {
                        found = val1 > val2;
                        break;
                    }
                }
            } catch (NumberFormatException e) {
                // A part that is not a plain number (e.g. "1b") gives no version to compare, so
                // no update is reported.
                e.printStackTrace();
            }
        }
        return found;
    }

    private void setCurrentLessonForClass(String itemID){
        CallWebAPI webAPI = new CallWebAPI(myApp);
        // The response is only logged, and a failure is ignored.
        webAPI.SetCurrentLessonForClass(this, new DoWork() {
            @Override
            public void PostdoWork(Object obj) {
                ILITUtility.log(TAG,"SetCurrentLessonForClass response : "+obj.toString());
            }
            @Override
            public void PostFailureWork(Object obj) {

            }
        }, ILITMessagePackets.getSaveCurrentLessonPacket(myApp,itemID));
    }

    private void getCurrentLessonForClass(final boolean isLessonTabhit){
        if(!isLessonTabhit){
            CallWebAPI webAPI = new CallWebAPI(myApp);
            // With isLessonTabhit false the lesson comes from the server. Otherwise the saved
            // lesson is launched.
            webAPI.GetCurrentLessonForClass(this, new DoWork() {
                @Override
                public void PostdoWork(Object obj) {
                    ILITUtility.log(TAG,"GetCurrentLessonForClass response : "+obj.toString());
                    try {
                        JSONObject jsonObj = new JSONObject(obj.toString());
                        if(!jsonObj.isNull("Content")){
                            JSONObject contentObj = jsonObj.getJSONObject("Content");
                            // Server item ids are mapped to CMS ids before use. assignBookForClass
                            // maps them back with CMStoServItemID before sending.
                            String itemID =  DBHelper.getInstance(myApp,myApp.getApplicationContext()).ServtoCMSItemID(contentObj.getString("ItemID"));
                            String s = "";
                            if(contentObj.has("RATA_ItemID")){
                              s =  DBHelper.getInstance(myApp,myApp.getApplicationContext()).ServtoCMSItemID(contentObj.getString("RATA_ItemID"));
                            }
                            ILITUtility.SavePrference(myApp,keyRATA,s);
                            int unitNumber = contentObj.getInt("UNIT_NUMBER");
                            int weekNumber = contentObj.getInt("WEEK_NUMBER");
                            // Preferences are written only when the mapped id is non-empty, so an
                            // unmapped id keeps the previous saved lesson.
                            if (itemID != null && !itemID.equalsIgnoreCase("")) {
                                currentItemId = itemID;
                                prevItemID = currentItemId;
                                currentUnitNumber = String.valueOf(unitNumber);
                                currentWeekNumber = String.valueOf(weekNumber);
                                ILITUtility.SavePrference(myApp, "CURRENT_ITEMID", currentItemId);
                                ILITUtility.SavePrference(myApp, "CURRENT_WEEK", currentWeekNumber);
                                ILITUtility.SavePrference(myApp, "CURRENT_UNIT", currentUnitNumber);
                            }
                        }else{
                            // A null Content clears the in-memory fields but leaves the saved
                            // preferences as they were.
                            currentItemId = null;
                            currentUnitNumber = null;
                            currentWeekNumber = null;
                        }
                        // This only enables the button. Disabling happens on a Lessons tab hit
                        // with no current item.
                        if (currentItemId != null && !currentItemId.equals("")) {
                            lessonsButton.setEnabled(true);
                        }
                        // Planner info is sent even when the ids are null, so the page always gets
                        // its callback after a successful response.
                        String plannerInfo = ILITMessagePackets.getPlannerInfo(myApp, currentItemId, currentUnitNumber, currentWeekNumber, myApp.versionName);
                        ILITUtility.log(TAG, "plannerInfo : " + plannerInfo);
                        if(ilitwebView != null){
                            ilitwebView.loadUrl("javascript:GetPlannerInfoCallback(" + JSONObject.quote(plannerInfo) + ")");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void PostFailureWork(Object obj) {
                }
            }, ILITMessagePackets.getCurrentClassPacket(myApp));
        }else{
            // The in-memory id only gates this branch. The id, week and unit that are used are
            // reloaded from preferences, as last saved by the server fetch.
            if (currentItemId != null && currentItemId.trim().length() != 0) {
                teachFrom = "lesson";
                currentItemId = ILITUtility.ReadPrference(myApp,"CURRENT_ITEMID");
                currentWeekNumber = ILITUtility.ReadPrference(myApp,"CURRENT_WEEK");
                currentUnitNumber = ILITUtility.ReadPrference(myApp,"CURRENT_UNIT");
                if (currentItemId != null && currentItemId.trim().length() > 0) {
                    launchLesson();
                    // Existing content gets the next lesson downloaded. Missing content is fetched
                    // to the device first.
                    if (isLessonContentExists()) {
                        ILITUtility.log(TAG, "isLessonContentExists : true");
                        downloadNextLessonContent(currentItemId);
                    }else{
                        getLessonContentOnDevice();
                    }
                }
                // A stored RATA id is assigned on every Lessons tab hit. It is cleared to "" when
                // the server response has no RATA_ItemID.
                if(ILITUtility.ReadPrference(myApp,keyRATA).trim().length() > 0){
                    assignBookForClass(ILITUtility.ReadPrference(myApp,keyRATA));
                }
            } else {
                lessonsButton.setEnabled(false);
            }
        }
    }

    private void assignBookForClass(String itemID){
        CallWebAPI webAPI = new CallWebAPI(myApp);
        webAPI.AssignBookForClass(this, new DoWork() {
            @Override
            public void PostdoWork(Object obj) {
                ILITUtility.log(TAG,"AssignBookForClass  : Response"+obj.toString());
            }

            @Override
            public void PostFailureWork(Object obj) {

            }
        }, ILITMessagePackets.getAssignBookPacket(myApp, DBHelper.getInstance(myApp, getApplicationContext()).CMStoServItemID(itemID)));
    }

    protected void createAssignmentLaunchPacket(){
        ILITUtility.log(TAG, "createAssignmentLaunchPacket");
        JSONObject jobj = new JSONObject();
        String assgnInfo = "";
        // A failing put skips the remaining fields. Everything put before it stays, and the packet
        // is still sent.
        try {
            jobj.put("rootFolderPath", myApp.appConstants.location + File.separator + myApp.appConstants.productAssignmentFolderPath + currentItemId);
            jobj.put("gradeId", myApp.appConstants.gradeinfo.GradeCode);
            jobj.put("mediaPath",ILITMessagePackets.getMediaPath(myApp,"assignment",currentItemId));
            jobj.put("jsPath", getJSFilePath("assignment"));
            jobj.put("gradeScoreJSPath",getJSFilePath("assessment_score"));
            jobj.put("libraryJSPath",getJSFilePath("library"));
            jobj.put("videoPath", myApp.getAssignmentVideoPath(currentItemId));
            jobj.put("currentVersion", myApp.versionName);
            jobj.put("appPlatform", "andrd");
            jobj.put("targetGradeCode",myApp.appConstants.selectedClass.getTargetGradeCode());
            jobj.put("productCode",myApp.appConstants.selectedClass.getProductCode());
            jobj.put("isAutoCompleteGradeAssessment",myApp.appConstants.userInfo.IsAutoCompleteGradeAssessment);
            jobj.put("isAutoReadBook",myApp.appConstants.userInfo.IsAutoReadBook);
            jobj.put("classStartDate",myApp.appConstants.selectedClass.getClassStartDate());
            jobj.put("ShowOfflineAlert", myApp.appConstants.userInfo.getShowOfflineAlert());
            jobj.put("userRoleInClass",myApp.appConstants.selectedClass.userRoleInClass);
        } catch (Exception e) {
        }
        assgnInfo = jobj.toString();
        ILITUtility.log(TAG, "assgnInfo:" + assgnInfo);
        if(ilitwebView != null){
            ilitwebView.loadUrl("javascript:GetAssignmentSlidesInfoCallback(" + JSONObject.quote(assgnInfo) + ")");
        }
    }

    private String getJSFilePath(String whichFile) {
        String filepath = null;
        // "assignment" and "assesment" share one path, <location>/<assignment
        // folder><grade>/<item>/<item>.js. An unknown name returns null.
        if (whichFile.equalsIgnoreCase("assignment") || whichFile.equalsIgnoreCase("assesment")) {
            filepath = myApp.appConstants.location + File.separator + myApp.appConstants.productAssignmentFolderPath + myApp.appConstants.gradeinfo.GradeCode + File.separator + currentItemId + File.separator + currentItemId + ".js";
        } else if (whichFile.equalsIgnoreCase("library")) {
            filepath = myApp.appConstants.location + File.separator + myApp.appConstants.productLibraryFolderPath + myApp.appConstants.gradeinfo.GradeCode + "_library.js";
        } else if (whichFile.equalsIgnoreCase("assessment_score")) {
            filepath = myApp.appConstants.location + File.separator + myApp.appConstants.productAssignmentFolderPath + myApp.appConstants.gradeinfo.GradeCode + File.separator + "grade_assessment_score.js";
        }else if(whichFile.equalsIgnoreCase("grade_items_info")){
            filepath = myApp.appConstants.location + "/" + myApp.appConstants.productAssignmentFolderPath + "/"+myApp.appConstants.gradeinfo.GradeCode+"/"+"grade_items_info.js";
        }else if (whichFile.equalsIgnoreCase("grade_info_detail")) {
            filepath = myApp.appConstants.location + "/" + myApp.appConstants.productAssignmentFolderPath + "/"+myApp.appConstants.gradeinfo.GradeCode+"/"+"grade_info_detail.js";
        }
        return filepath;
    }

    private int getTopBottomMargin() {
        // getHeight returns 0 until the bar has been laid out.
        return bottomBarTabLayout.getHeight() + ILITUtility.GetStatusBarHeight(this);
    }

    private boolean isEBookContentExists() {
        boolean flag = false;
        if (isJSONExists(currentEbookId) && isMediaExists(currentEbookId)) {
             flag = true;
        }
        return flag;
    }

    private boolean isLessonContentExists() {
        boolean flag = false;
        if (isJSONExists(currentItemId) && isMediaExists(currentItemId)) {
            flag = true;
            // This checks and fetches as a side effect. Audio is requested before video, and at
            // most one of them per call.
            if (!(isAudioExists(currentItemId))){
                getAudioOnDevice(CONTENT_TYPE_AUDIO);
            } else if (!(isVideoExists(currentItemId))) {
                bdStartTime = System.currentTimeMillis();
                getVideoOnDevice(CONTENT_TYPE_VIDEO);
            }
        }
        String filePath = myApp.contentCacheManager.getJSONPath(currentItemId);
        File f = new File(filePath);
        // Besides the download flags, the item's JSON path must be an existing directory.
        return f.isDirectory() && f.exists() && flag;
    }

    private boolean isAssignmentContentExists() {
        ILITUtility.log(TAG,"isAssignmentContentExists : ");
        boolean flag = false;
        if (isJSONExists(currentItemId) && isMediaExists(currentItemId)) {
            flag = true;
            if (!(isAudioExists(currentItemId))){
                getAudioOnDevice(CONTENT_TYPE_AUDIO_ASSIGNMENT);
            } else if(!(isVideoExists(currentItemId))){
                getVideoOnDevice(CONTENT_TYPE_VIDEO_ASSIGNMENT);
            }
        }
        String filePath = myApp.contentCacheManager.getJSONPath(currentItemId);
        File f = new File(filePath);
        return f.isDirectory() && f.exists() && flag;
    }

    private boolean isMediaExists(String itemID) {
        boolean isExists = false;
        String valImage = DBHelper.getInstance(myApp,getApplicationContext()).getPGIValue("IS_IMAGE_DOWNLOADED", itemID, myApp.appConstants.gradeinfo.GradeCode,  myApp.appConstants.selectedClass.getProductCode(), myApp.appConstants.selectedClass.getProductGradeID());
        // The flag is looked up by item, grade code, product code and product grade ID of the
        // selected class.
        if(valImage != null){
            // Only the stored value "1" counts as downloaded. A null or any other value means
            // false.
            isExists = valImage.equals("1");
        }
        return  isExists;
    }

    private boolean isJSONExists(String itemID) {
        boolean isExists = false;
        String valJson = DBHelper.getInstance(myApp,getApplicationContext()).getPGIValue("IS_JSON_DOWNLOADED", itemID, myApp.appConstants.gradeinfo.GradeCode,  myApp.appConstants.selectedClass.getProductCode(), myApp.appConstants.selectedClass.getProductGradeID());
        if(valJson != null){
            isExists  = valJson.equals("1");
        }
        return isExists;
    }

    private boolean isAudioExists(String itemID) {
        boolean isExists = false;
        String valAudio = DBHelper.getInstance(myApp,getApplicationContext()).getPGIValue("IS_AUDIO_DOWNLOADED", itemID, myApp.appConstants.gradeinfo.GradeCode,  myApp.appConstants.selectedClass.getProductCode(), myApp.appConstants.selectedClass.getProductGradeID());
        if(valAudio != null){
            isExists = valAudio.equals("1");
        }
        return isExists;
    }

    private boolean isVideoExists(String itemID) {
        boolean isExists = false;
        String valVideo = DBHelper.getInstance(myApp,getApplicationContext()).getPGIValue("IS_VIDEO_DOWNLOADED", itemID, myApp.appConstants.gradeinfo.GradeCode,  myApp.appConstants.selectedClass.getProductCode(), myApp.appConstants.selectedClass.getProductGradeID());
        if(valVideo != null){
            isExists = valVideo.equals("1");
        }
        return isExists;
    }

    private boolean isThumbnailsExists(int index) {
        boolean isExists = false;
        String thumbValue = DBHelper.getInstance(myApp,getApplicationContext()).getThumbainsDownloadStatus(ILITUtility.getLibZipFileName(myApp,index), "isThumbnailZipDownload", myApp.appConstants.selectedClass.getProductCode());
        if(thumbValue != null){
            // The status is keyed by the library zip file name for this index and the product
            // code.
            isExists = thumbValue.equals("1");
            ILITUtility.log(TAG,"isThumbnailsExists :"+isExists+" :index: "+index);
        }
        return isExists;
    }

	/**
	 * Creates the item folder and its /media subfolder before downloading type 32 JSON, then
	 * starts the fd timer.
	 */
	private void getAssignmentContentOnDevice() {
		ILITUtility.log(TAG, "getAssignmentContentOnDevice : ");
		String filePath = myApp.contentCacheManager.getJSONPath(currentItemId);
		File assgn = new File(filePath);
		if (!assgn.isDirectory()) {
			ILITUtility.log(TAG, "Making FOLDER: " + filePath);
			assgn.mkdirs();
			ILITUtility.makeDir("/media", filePath);
		}
		String download_url = myApp.contentCacheManager.getJSONContentUrl(
				currentItemId, CONTENT_TYPE_JSON_ASSIGNMENT, false);
		ILITOnDemandDownload downloadTask = new ILITOnDemandDownload(myApp);
		downloadTask.setDownloadType(CONTENT_TYPE_JSON_ASSIGNMENT);
		downloadTask.setDownloadHandler(OnDemandHandler);
		downloadTask.execute(download_url, filePath);
		fdStartTime = System.currentTimeMillis();
	}

	private void getLessonContentOnDevice() {
		ILITUtility.log(TAG, "getLessonContentOnDevice : ");
		String filePath = myApp.contentCacheManager.getJSONPath(currentItemId);
		ILITUtility.log(TAG, "lessonDir : " + filePath);
		File lesson = new File(filePath);
		// mkdirs and the media folder are only attempted when the lesson folder is not already a
		// directory.
		if (!lesson.isDirectory()) {
			ILITUtility.log(TAG, "Making FOLDER: " + filePath);
			lesson.mkdirs();
			ILITUtility.makeDir("/media", filePath);
		}
		String download_url = myApp.contentCacheManager.getJSONContentUrl(
				currentItemId, CONTENT_TYPE_JSON, false);
		ILITOnDemandDownload downloadTask = new ILITOnDemandDownload(myApp);
		currentAsync = downloadTask;
		downloadTask.setDownloadType(CONTENT_TYPE_JSON);
		downloadTask.setDownloadHandler(OnDemandHandler);
		downloadTask.setItemID(currentItemId);
		downloadTask.execute(download_url, filePath);
		fdStartTime = System.currentTimeMillis();
	}

	/**
	 * Each type reads its own cache URL and path; the true flag asks for the cloud URL. Types 5, 7
	 * and 8 also restart the timer for that kind of download (fd, ebook, bd).
	 */
	private void getContentFromCloud(int downloadType) {
		ILITUtility.log(TAG, "getContentFromCloud > " + downloadType);
		String downloadUrl = null, filePath = null;
		switch (downloadType) {
			case CONTENT_TYPE_JSON :
				downloadUrl = myApp.contentCacheManager.getJSONContentUrl(currentItemId,
						downloadType, true);
				filePath = myApp.contentCacheManager.getJSONPath(currentItemId);
				fdStartTime = System.currentTimeMillis();
				break;
			case CONTENT_TYPE_MEDIA :
				downloadUrl = myApp.contentCacheManager.getMediaContentUrl(
						currentItemId, downloadType, true);
				filePath = myApp.contentCacheManager.getMediaPath(currentItemId);
				break;
			case CONTENT_TYPE_EBOOK :
				downloadUrl = myApp.contentCacheManager.getEbookContentUrl(
						currentEbookId, true);
				filePath = myApp.contentCacheManager.getEbookJSONPath(currentEbookId);
				ebookStartTime = System.currentTimeMillis();
				break;
			case CONTENT_TYPE_AUDIO :
				downloadUrl = myApp.contentCacheManager.getAudioContentUrl(
						currentItemId, downloadType, true);
				filePath = myApp.contentCacheManager.getMediaPath(currentItemId);
				bdStartTime = System.currentTimeMillis();
				break;
			case CONTENT_TYPE_VIDEO :
				downloadUrl = myApp.contentCacheManager.getVideoContentUrl(
						currentItemId, downloadType, true);
				filePath = myApp.contentCacheManager.getMediaPath(currentItemId);
				break;
			case CONTENT_TYPE_EBOOK_MEDIA :
				downloadUrl = myApp.contentCacheManager.getEbookMediaUrl(
						currentEbookId, true);
				filePath = myApp.contentCacheManager.getEbookMediaPath(currentEbookId);
				break;
			default :
				break;
		}

		ILITOnDemandDownload downloadTask = new ILITOnDemandDownload(myApp);
		// Kept so the running task can be reached later; it is replaced by each new download
		// started here.
		currentAsync = downloadTask;
		downloadTask.setDownloadType(downloadType);
		downloadTask.setDownloadHandler(OnDemandHandler);
		downloadTask.setItemID(currentItemId);

		// From Honeycomb on, execute() runs tasks one at a time, so a long audio or video download
		// would hold back the JSON and ebook downloads; the thread pool lets these two run
		// alongside them.
		if (	(downloadType == CONTENT_TYPE_AUDIO) ||
				(downloadType == CONTENT_TYPE_VIDEO)) {
			// Audio and video run on the thread pool executor
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new String[] { downloadUrl, filePath });
			} else {
				downloadTask.execute(downloadUrl, filePath);
			}
		} else {
			downloadTask.execute(downloadUrl, filePath);
		}
	}

	private void getMediaOnDevice(int type) {
		ILITUtility.log(TAG, "getMediaOnDevice : ");
		String download_url = myApp.contentCacheManager.getMediaContentUrl(
				currentItemId, type, false);
		String filePath = myApp.contentCacheManager.getMediaPath(currentItemId);
		ILITOnDemandDownload downloadTask = new ILITOnDemandDownload(myApp);
		currentAsync = downloadTask;
		downloadTask.setDownloadType(type);
		downloadTask.setDownloadHandler(OnDemandHandler);
		downloadTask.setItemID(currentItemId);
		downloadTask.execute(download_url, filePath);
		// The URL is recorded after the task starts, so it names the most recent download only.
		currentDownloadURL = null;
		currentDownloadURL = download_url;
	}

	private void getAudioOnDevice(int type) {
		ILITUtility.log(TAG, "getAudioOnDevice : ");
		String download_url = myApp.contentCacheManager.getAudioContentUrl(
				currentItemId, type, false);
		String filePath = myApp.contentCacheManager.getMediaPath(currentItemId);
		ILITOnDemandDownload downloadTask = new ILITOnDemandDownload(myApp);
		currentAsync = downloadTask;
		downloadTask.setDownloadType(type);
		downloadTask.setDownloadHandler(OnDemandHandler);
		downloadTask.setItemID(currentItemId);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { download_url, filePath });
		} else {
			downloadTask.execute(download_url, filePath);
		}
		currentDownloadURL = null;
		currentDownloadURL = download_url;
		showBackgroundProgress();
		// Started after the task is queued, matching the bd timer used for type 8 in
		// getContentFromCloud.
		bdStartTime = System.currentTimeMillis();
	}

	private void getVideoOnDevice(int type) {
		ILITUtility.log(TAG, "getVideoOnDevice : ");
		String download_url = myApp.contentCacheManager.getVideoContentUrl(
				currentItemId, type, false);
		String filePath = myApp.contentCacheManager.getMediaPath(currentItemId);
		ILITOnDemandDownload downloadTask = new ILITOnDemandDownload(myApp);
		currentAsync = downloadTask;
		downloadTask.setDownloadType(type);
		downloadTask.setDownloadHandler(OnDemandHandler);
		downloadTask.setItemID(currentItemId);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { download_url, filePath });
		} else {
			downloadTask.execute(download_url, filePath);
		}
		currentDownloadURL = null;
		currentDownloadURL = download_url;
		showBackgroundProgress();
	}

	private void getEbookContentOnDevice() {
		ILITUtility.log(TAG, "getEbookContentOnDevice : ");
		String filePath = myApp.contentCacheManager.getEbookJSONPath(currentEbookId);
		ILITUtility.makeDir("/media", filePath);
		String download_url = myApp.contentCacheManager.getEbookContentUrl(
				currentEbookId, false);
		ILITOnDemandDownload downloadTask = new ILITOnDemandDownload(myApp);
		downloadTask.setDownloadType(CONTENT_TYPE_EBOOK);
		downloadTask.setDownloadHandler(OnDemandHandler);
		downloadTask.setItemID(currentEbookId);
		downloadTask.execute(download_url, filePath);
		ebookStartTime = System.currentTimeMillis();
		currentDownloadURL = null;
		currentDownloadURL = download_url;
		showBackgroundProgress();
	}

	private void getEbookMediaOnDevice() {
		ILITUtility.log(TAG, "getEbookMediaOnDevice : ");
		String download_url = myApp.contentCacheManager.getEbookMediaUrl(
				currentEbookId, false);
		String filePath = myApp.contentCacheManager.getEbookMediaPath(currentEbookId);
		ILITOnDemandDownload downloadTask = new ILITOnDemandDownload(myApp);
		downloadTask.setDownloadType(CONTENT_TYPE_EBOOK_MEDIA);
		downloadTask.setDownloadHandler(OnDemandHandler);
		downloadTask.setItemID(currentEbookId);
		downloadTask.execute(download_url, filePath);
		currentDownloadURL = null;
		currentDownloadURL = download_url;
		showBackgroundProgress();
	}

	/**
	 * Server type names are mapped to the names used locally; an unlisted type is kept as
	 * received. Only TextNAudio keeps questionInfo as the raw string without a JSON round trip.
	 */
	private ILITSessionItem getCurrentProjectedSessionItem(JSONObject jsonObj) {
		ILITSessionItem sessionItem = new ILITSessionItem();
		try {
			String mediaType = jsonObj.getString("type");
			if (mediaType.equalsIgnoreCase("survey")) {
				mediaType = "Question";
				sessionItem.setQuestionData(parseQuestionInfo(jsonObj
						.getString("questionInfo")));
				sessionItem.setScribbleData("");
			} else if (mediaType.equalsIgnoreCase("image")) {
				mediaType = "Image";
				sessionItem.setScribbleData("");
			} else if (mediaType.equalsIgnoreCase("video")) {
				mediaType = "Video";
				sessionItem.setScribbleData("");
			} else if (mediaType.equalsIgnoreCase("buzz")) {
				mediaType = "Buzz";
				sessionItem.setQuestionData(parseQuestionInfo(jsonObj
						.getString("questionInfo")));
				sessionItem.setScribbleData("");
			}
			else if (mediaType.equalsIgnoreCase("AdHocPoll")) {
				mediaType = "AdHocPoll";
				sessionItem.setQuestionData(parseQuestionInfo(jsonObj
						.getString("questionInfo")));
				sessionItem.setScribbleData("");
			}
			else if (mediaType.equalsIgnoreCase("TextNAudio")) {
				String questionInfo = jsonObj.getString("questionInfo");
				sessionItem.setQuestionData(questionInfo);
				sessionItem.setScribbleData("");
			}
			sessionItem.setMediaType(mediaType);
			sessionItem.setMediaAction(jsonObj.getString("action"));
			sessionItem.setMediaActionType(jsonObj.getString("mediaActionType"));
			sessionItem.setMediaID(jsonObj.getString("mediaid"));
			// The URL is the part after the last "/", e.g. "a/b/c.png" gives "c.png"; an id with
			// no "/" is used whole, since lastIndexOf returns -1.
			sessionItem.setMediaURL(sessionItem.getMediaID().substring(
					sessionItem.getMediaID().lastIndexOf("/") + 1));
			sessionItem.setProjectItemType(mediaType);
		} catch (JSONException e) {
			showAlert(getString(R.string.alert_invalid_response), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
		}
		return sessionItem;
	}

	/**
	 * Does nothing unless an item is projecting. The flag is cleared before the request, so the
	 * callback reports "not projecting" to setProjectionStatus.
	 */
	private void stopCurrentProjection() {
		if (currentProjectedItem != null && currentProjectedItem.isProjecting()) {
			currentProjectedItem.setProjecting(false);
			currentProjectedItem.setMediaAction("Stop");

			// TextNAudio items are only marked stopped locally; no SetProjection call is sent for
			// them.
			if (!currentProjectedItem.getMediaType().equalsIgnoreCase("TextNAudio")) {
				try {
					CallWebAPI webAPI = new CallWebAPI(myApp);
					webAPI.SetProjection(this, new DoWork() {
						@Override
						public void PostdoWork(Object result) {
							// The callback runs later, so the fields are checked for null again
							// here.
							if (currentProjectedItem != null)
								setProjectionStatus(currentProjectedItem.isProjecting());
							if (ilitwebView != null)
								ilitwebView.loadUrl("javascript:resetPBCaption('project')");
							if (result != null) {
								ILITUtility.log(TAG, "SetProjection  Response : "
										+ result.toString());
							}
						}

						@Override
						public void PostFailureWork(Object result) {

						}
					}, ILITMessagePackets.getProjectionPacket(myApp, currentProjectedItem));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	private void stopCurrentBroadcast() {
		if (currentBroadcastItem != null && currentBroadcastItem.isBroadcasting()) {
			currentBroadcastItem.setBroadcasting(false);
			pdfView.onBroadcastStop();
			currentBroadcastItem.setMediaAction("Stop");
			// A missing media type still sends the stop request; only ebook broadcasts are stopped
			// locally without one.
			if (currentBroadcastItem.getMediaType() == null ||
					!currentBroadcastItem.getMediaType().equalsIgnoreCase("ebook")) {
				try {
					CallWebAPI webAPI = new CallWebAPI(myApp);
					webAPI.SetBroadcast(this, new DoWork() {
						@Override
						public void PostdoWork(Object result) {
							ILITUtility.log(TAG, "response:" + result.toString());
							setBroadcastStatus(currentBroadcastItem.isBroadcasting());
							if (ilitwebView != null)
								ilitwebView.loadUrl("javascript:resetPBCaption('broadcast')");
						}

						@Override
						public void PostFailureWork(
								Object result) {
							ILITUtility.log(TAG, "response: FAILED");
						}
					}, ILITMessagePackets.getBroadcastPacket(myApp, currentBroadcastItem));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * type, action, mediaid, mediaFullURL, questionInfo and mediaActionType must be present or
	 * getString throws; studentIDs and screenMetadata fall back to "".
	 */
	private ILITBroadcastItem getCurrentBroadcastItem(JSONObject jsonObj) {
		ILITBroadcastItem broadcastItem = new ILITBroadcastItem();
		try {
			String type = jsonObj.getString("type");
			String action = jsonObj.getString("action");
			String mediaPath = jsonObj.getString("mediaid");
			String mediaID = mediaPath.substring(mediaPath.lastIndexOf("/") + 1);
			String mediaURL = mediaID;
			String mediaFullURL = jsonObj.getString("mediaFullURL");

			String StudentIDs;
			if (jsonObj.has("studentIDs"))
				StudentIDs = jsonObj.getString("studentIDs");
			else
				StudentIDs = "";

			String screenMetaData;
			if (jsonObj.has("screenMetadata"))
			    screenMetaData = jsonObj.getJSONObject("screenMetadata").toString();
			else
			    screenMetaData = "";

			broadcastItem.setMediaID(mediaPath);
			broadcastItem.setMediaType(type);
			broadcastItem.setMediaAction(action);
			broadcastItem.setMediaURL(mediaURL);
			broadcastItem.setScribbleData("");
			broadcastItem.setQuestionData(jsonObj.getString("questionInfo"));
			broadcastItem.setMediaActionType(jsonObj.getString("mediaActionType"));
			broadcastItem.setStudentIDs(StudentIDs);
			broadcastItem.setScreenMetadata(screenMetaData);

			// For eBook and AssignmentOrAssessment the full URL replaces the short one set above.
			if (type.equalsIgnoreCase("eBook")) {
				broadcastItem.setMediaURL(mediaFullURL);
				// The file type is the last "|||" segment, e.g. "book|||page|||pdf" gives "pdf"; a
				// URL with no separator is taken whole as the type.
				String[] path = mediaFullURL.split("\\|\\|\\|");
				String fileType = path[path.length - 1];
				broadcastItem.setMediaFileType(fileType);
			} else if (type.equalsIgnoreCase("AssignmentOrAssessment")) {
				broadcastItem.setMediaURL(mediaFullURL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return broadcastItem;
	}

	/**
	 * Synchronized so a start and a stop cannot interleave on surveyResThread. "start" schedules
	 * one result request after a 3 s delay; any other Action interrupts the pending thread.
	 */
	private synchronized void callSurveyResults() {
		ILITUtility.log(TAG, "CallForSurveyResults action : " + Action);
		if (Action.equalsIgnoreCase("start")) {
			try {
				// A request still waiting is dropped, so only one polls and stop reaches it.
				if (surveyResThread != null)
					surveyResThread.interrupt();
				surveyResThread = new Thread() {
					@Override
					public void run() {
						try {
							// An interrupt during this wait skips the request entirely; once the
							// post has begun, interrupt() no longer stops it.
							sleep(3000);
							ILITUtility.log(TAG, "Calling GetSurveyResult");
							ILITHttpConnection connection = new ILITHttpConnection(
									surveyResponseHandler);
							// QuestionID is read when the thread wakes, so a change made during
							// the 3 s wait is what gets sent.
							String urlwithcredential = myApp.appConstants.BASE_URL
									+ "GetSurveyResult";
							connection.post(urlwithcredential, ILITMessagePackets
									.getSurveyResultPacket(myApp, QuestionID));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
				surveyResThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (surveyResThread != null)
				surveyResThread.interrupt();
		}
	}

	/**
	 * Valid JSON is re-serialized through JSONObject; invalid input is logged and returned
	 * unchanged.
	 */
	private String parseQuestionInfo(String questionInfo) {
		try {
			JSONObject obj = new JSONObject(questionInfo);
			questionInfo = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ILITUtility.log(TAG, "questinInfo STR : " + questionInfo);
		return questionInfo;
	}

	/**
	 * With no scribble data the passed color is replaced by Red and applied to the canvas with the
	 * given width; otherwise only the toolbar and color bar are updated.
	 */
	private void SetSketchColorAndSize(ILITColorObject object,
			float StrokeWidth, ILITScribbleData sketchObj) {
		try {
			if (sketchObj == null) {
				object = ILITUtility.getColorObject("Red");
				if (sketchView != null) {
					sketchView.setCurrentColor(object);
					sketchView.setCurrentStrokeWidth(StrokeWidth);
				}
			}

			if (object != null) {
				if (this.sketchColorbarView != null) {
					this.sketchColorbarView.setSelectedColor(object.getColorName());
				}

				if (sketchToolbarView != null) {
					sketchToolbarView.setColorButtonBGColor(object.getColor());
				}

				if (this.sketchColorbarView != null) {
					// The color bar width is always 3, whatever StrokeWidth was passed.
					this.sketchColorbarView.setStrokeWidth(3);
				}
			}
		} catch (Exception e) {
			ILITUtility.log(TAG, "SetSketchColorAndSize " + e);
		}
	}

	/**
	 * On first launch ebookStartTime keeps the value set when the ebook download started; later
	 * launches restart the timer. PDFs go through the PDF view instead.
	 */
	private void launchEbook(boolean isFirstLaunch) {
		if (!isPDF) {

			if(!isFirstLaunch)
				ebookStartTime = System.currentTimeMillis();

			String libraryInfo = ILITMessagePackets.getEbookInfo(myApp, currentEbookId,
					currentUnitNumber, currentWeekNumber, "");

			ILITUtility.log(ILITInstructorSessionActivity.TAG, "libraryInfo : "
					+ libraryInfo);
			if (ilitwebView != null)
				ilitwebView
						.loadUrl("javascript:GetEbookInfoCallback('" + libraryInfo + "')");
		} else {
			openPDFBook();
		}
	}

	private void openPDFBook() {
		String pdfPath;
		hideProgressDialog();
		pdfPath = myApp.appConstants.location + File.separator + myApp.appConstants.productLibraryFolderPath + currentEbookId + File.separator + currentEbookId + ".pdf";

		File pdfFile = new File(pdfPath);
		if (pdfFile.exists()) {

			if (doc == null)
				doc = new Document();

			if (stream == null)
				stream = new PDFFileStream();

			if (m_vPDF == null)
				m_vPDF = new ReaderController(this);

			stream.open(pdfPath);
			int ret = doc.OpenStream(stream, null);
			switch (ret) {
				case -10:
					finish();
					break;
				case -3:
					finish();
					break;
				case -2:
					finish();
					break;
				case -1:
					finish();
					break;
				case 0:
					break;
				default:
					finish();
					break;
			}
			// A document that did not open is neither shown nor logged: the screen is closing.
			if (ret != 0)
				return;
			m_vPDF.open(doc);

			if (pdfView != null && m_vPDF != null) {
				pdfView.attachPDFView(m_vPDF, currentEbookName);
				pdfView.setVisibility(View.VISIBLE);
				pdfView.bringToFront();
			}
			ILITEventLogger.getInstance(myApp).setLRSLogPacket("IL", currentEbookId, "", ebookStartTime, System.currentTimeMillis());
			String label = "Book:-";

			try {
				String itemDisplay = DBHelper.getInstance(myApp, getApplicationContext()).getPGIValue("ITEM_DISPLAY_NAME", currentEbookId, myApp.appConstants.gradeinfo.GradeCode,
						myApp.appConstants.selectedClass.getProductCode(), myApp.appConstants.selectedClass.getProductGradeID());
				label += itemDisplay;
			} catch (Exception e) {
				e.printStackTrace();
			}
			setGoogleAnalyticsForItemLaunch(label);
		} else {

			this.showAlert(getString(R.string.alert_msg_file_not_found), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);

		}
	}

	private void enqueueBackgroundDownloads() {
		checkThumbnailsStatus();
	}

	private boolean checkIfContentDownloaded(String itemid) {

		ILITUtility.log(TAG, "isJSON : " + isJSONExists(itemid) + " isMEDIA : " + isMediaExists(itemid) + " isAUDIO : " + isAudioExists(itemid) + " isVideo : " + isVideoExists(itemid));
		if (isJSONExists(itemid) && isMediaExists(itemid))
			return true;
		return false;
	}

	// Products other than ILIT 2.0 start the first lesson download in the background
	private void checkThumbnailsStatus() {
		if (!myApp.appConstants.selectedClass.getProductCode().toLowerCase().startsWith("ilit20"))
			downloadFirstLessonContent();

	}

	private void downloadNextLessonContent(String itemID) {
		try {
			itemID = myApp.contentCacheManager.getNextLessonItemID(itemID);
			if (checkIfContentDownloaded(itemID))
				return;
			myApp.contentCacheManager.downloadLessonContentInBackground(queueManager, itemID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void downloadFirstLessonContent() {
		if (checkIfContentDownloaded(firstLessonItemID))
			return;
		myApp.contentCacheManager.downloadLessonContentInBackground(queueManager, firstLessonItemID);

	}

	@Override
	public void handleQueueUpdate(String itemID, int downloadType, boolean isSuccess, String downloadURL) {
		ILITUtility.log(TAG, "handleQueueUpdate: " + itemID + " : " + downloadType + " isSuccess : " + isSuccess);
		if (isSuccess) {
			switch (downloadType) {

			case THUMBNAIL_ONE:
				DBHelper.getInstance(myApp, getApplicationContext()).updateThumbnailValues(ILITUtility.getLibZipFileName(myApp, downloadType), "isThumbnailZipDownload", true);
				bgURL = bgURL + downloadURL + ",";
				break;
			case THUMBNAIL_TWO:
				DBHelper.getInstance(myApp, getApplicationContext()).updateThumbnailValues(ILITUtility.getLibZipFileName(myApp, downloadType), "isThumbnailZipDownload", true);
				bgURL = bgURL + downloadURL + ",";
				break;
			case THUMBNAIL_THREE:
				DBHelper.getInstance(myApp, getApplicationContext()).updateThumbnailValues(ILITUtility.getLibZipFileName(myApp, downloadType), "isThumbnailZipDownload", true);
				bgURL = bgURL + downloadURL;
				ILITEventLogger.getInstance(myApp).setSysLogPacket("CD-BGD", "", thumbBgStartTime, System.currentTimeMillis(), bgURL);
				bgURL = "";
				break;
			case CONTENT_TYPE_JSON:
				ILITUtility.log(TAG, "current datee : " + ILITUtility.getCurrentTimestamp());
				fgURL = fgURL + downloadURL + ",";
				DBHelper.getInstance(myApp, getApplicationContext()).updateValue(itemID, myApp.appConstants.selectedClass.productCode, "IS_JSON_DOWNLOADED", true);
				break;
			case CONTENT_TYPE_MEDIA:
				DBHelper.getInstance(myApp, getApplicationContext()).updateValue(itemID, myApp.appConstants.selectedClass.productCode, "IS_IMAGE_DOWNLOADED", true);
				fgURL = fgURL + downloadURL;
				ILITEventLogger.getInstance(myApp).setSysLogPacket("CD-FGD", itemID, fdStartTime, System.currentTimeMillis(), fgURL);
				fgURL = "";
				break;
			case CONTENT_TYPE_AUDIO:
				bgURL = bgURL + downloadURL + ",";
				DBHelper.getInstance(myApp, getApplicationContext()).updateValue(itemID, myApp.appConstants.selectedClass.productCode, "IS_AUDIO_DOWNLOADED", true);
				break;
			case CONTENT_TYPE_VIDEO:
				DBHelper.getInstance(myApp, getApplicationContext()).updateValue(itemID, myApp.appConstants.selectedClass.productCode, "IS_VIDEO_DOWNLOADED", true);
				bgURL = bgURL + downloadURL;
				ILITEventLogger.getInstance(myApp).setSysLogPacket("CD-BGD", itemID, bdStartTime, System.currentTimeMillis(), bgURL);
				bgURL = "";
				break;
			default:
				break;

			}

		}
	}

	@Override
	public void handleQueueTaskStart(String itemID, int type, String downloadURL) {
		ILITUtility.log(TAG, "handleQueueTaskStart : " + downloadURL);
		currentDownloadURL = downloadURL;
		switch (type) {
		case CONTENT_TYPE_JSON:
			fdStartTime = System.currentTimeMillis();
			break;
		case CONTENT_TYPE_AUDIO:
			bdStartTime = System.currentTimeMillis();
			break;
		default:
			break;
		}

	}

	@SuppressLint("DefaultLocale")
	public void notifyDownloadFailure(String itemID, String fileName, String downloadLocation, int type, String downloadURL) {
		ILITUtility.log(TAG, "notifyDownloadFailure ? fileName ?" + fileName);
		if (!downloadURL.startsWith(myApp.appConstants.CLOUD_URL)) {
			myApp.contentCacheManager.downloadFromCloud(queueManager, itemID, fileName, downloadLocation, type);
		} else {
			this.showAlert(getString(R.string.alert_msg_download_error), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
		}

	}

	public void showAlert(String msg, int callType) {
		if (alertDialog == null)
			alertDialog = new ILITCustomDialogError(this, R.style.CustomDialogWhiteError, this);

		alertDialog.setDialogText(getString(R.string.alert_msg_title), msg, callType);
		alertDialog.show();
	}

	 public void ShowHideProgress(boolean isShow) {
	  try {
	   if(prg_lay!=null) {
	    prg_lay.setVisibility(View.INVISIBLE);    
	    if(isShow)
	     prg_lay.setVisibility(View.VISIBLE);
	    
	   }
	  } 
	  catch (Exception ex) {
	   ex.printStackTrace();
	  }
	 }
	 
	private void showHideBottomBar(boolean isShow){
		if(isShow){
			footerBarContainer.setVisibility(View.VISIBLE);
		}else{
			footerBarContainer.setVisibility(View.GONE);
		}
	}

	private void setProjectionStatus(boolean isProjected){
		if(isProjected){
			projectStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_online, 0, 0, 0);
		}else{
			projectStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_offline, 0, 0, 0);
		}
	}

	private void setBroadcastStatus(boolean isBroadcast){
		if(isBroadcast){
			broadcastStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_online, 0, 0, 0);
		}else{
			broadcastStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_offline, 0, 0, 0);
		}
	}
	private void cancelCurrentDownloadTask() {
		if (currentAsync != null) {
			currentAsync.cancel(true);
			currentAsync = null;
		}
	}

	private void setGoogleAnalyticsEvent(String verbID, String itemID) {

		String eventName = GoogleAnalyticEvents.getInstance().getEventName(verbID);
		String actionName = GoogleAnalyticEvents.getInstance().getActionName(verbID);
		String optionalName = "";
		if (itemID != null && !itemID.isEmpty()) {
			try {
				String itemDisplay = DBHelper.getInstance(myApp, getApplicationContext()).getPGIValue("ITEM_DISPLAY_NAME", itemID, myApp.appConstants.gradeinfo.GradeCode,
						myApp.appConstants.selectedClass.getProductCode(), myApp.appConstants.selectedClass.getProductGradeID());
				optionalName = itemDisplay;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			optionalName = myApp.appConstants.selectedClass.getClassName();
		}
		ILITInstructorApplication.getGATracker().send(MapBuilder.createEvent(eventName, actionName, optionalName, null).build());

	}

	private static String escapeForJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\x3C"); break;
			case '%': sb.append("\\x25"); break;
			case 0x2028: sb.append("\\u2028"); break;
			case 0x2029: sb.append("\\u2029"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	private void setGoogleAnalyticsForItemLaunch(String label) {
		String eventName = "Item Launched";
		ILITInstructorApplication.getGATracker().send(MapBuilder.createEvent(eventName, eventName, label, null).build());
	}

	////*******************************************************************************//
	/*********************************** Web API section ***************************************/
	////*******************************************************************************//

	// Student Progress Service Section

	private void getListOfConferenceStudentData(String studentID, String conferenceType) {

		CallWebAPI callWebAPI = new CallWebAPI(myApp);
		callWebAPI.GetListOfConferenceStudentData(ILITInstructorSessionActivity.this, new DoWork() {

			@Override
			public void PostdoWork(Object result) {

				ILITUtility.log(ILITInstructorSessionActivity.TAG, "GetListOfConferenceData Response : " + result.toString());

				if (null != ilitwebView && null != result) {
					String responce = convert.ConvertGetListOfConferenceStudentData((String) result).replace("'", "&#39;").replace("\\\"", "\\\\\"");
					ilitwebView.loadUrl("javascript:GetListOfConferenceStudentDataCallback('" + responce + "')");
				}
			}

			@Override
			public void PostFailureWork(Object result) {

			}
		}, studentID, conferenceType);
	}

	private void getConferenceStudentData(String studentID, String itemID, String conferenceType) {
		try {
			CallWebAPI callWebAPI = new CallWebAPI(myApp);
			callWebAPI.GetConferenceStudentData(ILITInstructorSessionActivity.this, new DoWork() {

				@Override
				public void PostdoWork(Object result) {

					ILITUtility.log(ILITInstructorSessionActivity.TAG, "GetConferenceStudetnData Response : " + result.toString());

					if (null != ilitwebView && null != result) {
						String responce = convert.convertStudentConferenceData((String) result).replace("'", "&#39;").replace("\\\"", "\\\\\"");
						ilitwebView.loadUrl("javascript:GetConferenceStudentDataCallback('" + responce + "')");
					}

				}

				@Override
				public void PostFailureWork(Object result) {

				}
			}, itemID, studentID, conferenceType);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void saveConferenceStudentData(String studentID, String itemID, String score, String conferenceData, String conferenceTitle, String conferenceType) {
		try {
			CallWebAPI callWebAPI = new CallWebAPI(myApp);
			callWebAPI.SaveConferenceStudentData(ILITInstructorSessionActivity.this, new DoWork() {

				@Override
				public void PostdoWork(Object result) {
					ILITUtility.log(ILITInstructorSessionActivity.TAG, "SaveConferenceStudentData Responce : " + result.toString());
					if (null != ilitwebView && null != result)
						ilitwebView.loadUrl("javascript:GetSaveConferenceStudentDataCallback('" + escapeForJsString(result.toString()) + "')");

				}

				@Override
				public void PostFailureWork(Object result) {

				}
			}, ILITMessagePackets.getSaveConferenceDataPacket(myApp, itemID, studentID, score, conferenceData, conferenceTitle, conferenceType));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getLibraryProgress(String studentID, String itemID) {
		try {

			CallWebAPI callWebAPI = new CallWebAPI(myApp);
			callWebAPI.GetLibraryProgress(ILITInstructorSessionActivity.this, new DoWork() {

				@Override
				public void PostdoWork(Object result) {

					ILITUtility.log(ILITInstructorSessionActivity.TAG, "GetLibraryProgress Responce : " + result.toString());

					if (null != ilitwebView && null != result) {
						String responce = (String) result;		
						try {
							responce = convert.convertLibraryProgress(responce);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ilitwebView.loadUrl("javascript:GetLibraryProgressCallback('" + toJsStringContent(responce) + "')");
					}
				}

				@Override
				public void PostFailureWork(Object result) {

				}
			}, itemID, studentID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getLibraryProgressForClass(String itemID) {
		try {
			CallWebAPI callWebAPI = new CallWebAPI(myApp);
			callWebAPI.GetLibraryProgressForClass(ILITInstructorSessionActivity.this, new DoWork() {

				@Override
				public void PostdoWork(Object result) {

					ILITUtility.log(ILITInstructorSessionActivity.TAG, "GetLibraryProgressForClass Responce : " + result.toString());

					if (null != ilitwebView && null != result) {
						String responce = toJsStringContent((String) result);
						ilitwebView.loadUrl("javascript:GetLibraryProgressForClassCallback('" + responce + "')");
					}

				}

				@Override
				public void PostFailureWork(Object result) {

				}
			}, itemID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveLibraryProgress(String studentID, String itemID, String progressSummary, String progressData, String wordsRead, String timeSpent, String lexile) {
		try {
			CallWebAPI callWebAPI = new CallWebAPI(myApp);
			callWebAPI.SaveLibraryProgress(ILITInstructorSessionActivity.this, new DoWork() {

				@Override
				public void PostdoWork(Object result) {
					ILITUtility.log(ILITInstructorSessionActivity.TAG, "SaveLibraryProgress Responce : " + result.toString());
					if (null != ilitwebView && null != result)
						ilitwebView.loadUrl("javascript:GetSaveLibraryProgressCallback('" + escapeForJsString(result.toString()) + "')");

				}

				@Override
				public void PostFailureWork(Object result) {

				}
			}, ILITMessagePackets.getSaveLibraryProgressPacket(myApp, itemID, studentID, progressSummary, progressData, wordsRead, timeSpent, lexile));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getCurrentBookForStudent(String studentID) {
		try {
			CallWebAPI callWebAPI = new CallWebAPI(myApp);
			callWebAPI.GetCurrentBookForStudent(ILITInstructorSessionActivity.this, new DoWork() {

				@Override
				public void PostdoWork(Object result) {

					try {
						ILITUtility.log(ILITInstructorSessionActivity.TAG, "getCurrentBookForStudent Responce : " + convert.convertGradeBookToCMSItemID(result.toString()));
						if (null != ilitwebView && null != result)
							ilitwebView.loadUrl("javascript:GetCurrentBookForStudentCallback('" + escapeForJsString(convert.convertGradeBookToCMSItemID(result.toString())) + "')");
					} catch (Exception e) {
					}
				}

				@Override
				public void PostFailureWork(Object result) {

				}
			}, studentID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setCurrentBookForStudent(String studentID, String itemID) {
		try {
			CallWebAPI callWebAPI = new CallWebAPI(myApp);
			callWebAPI.SetCurrentBookForStudent(ILITInstructorSessionActivity.this, new DoWork() {

				@Override
				public void PostdoWork(Object result) {
					ILITUtility.log(ILITInstructorSessionActivity.TAG, "setCurrentBookForStudent Responce : " + result.toString());

					if (null != ilitwebView && null != result)
						ilitwebView.loadUrl("javascript:SetCurrentBookForStudentCallback('" + escapeForJsString(result.toString()) + "')");

				}

				@Override
				public void PostFailureWork(Object result) {

				}
			}, itemID, studentID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// ------------------------------------------- webview js calls --------------------------------------------
	/**
	 * To set the user level for the perticuler student.
	 * 
	 * @param studentID
	 * @param lexileLevel
	 * @param readingLevel
	 */
	private void setUserLevel(String studentID, String lexileLevel, String readingLevel, String userlexileleveldetails,String userreadingleveldetails) {
		CallWebAPI callService = new CallWebAPI(myApp);

		callService.SetUserLevel(this,
				new DoWork() {

					@Override
					public void PostdoWork(Object pvalue) {

						ILITUtility.log(TAG, "SetUserLEvel Response : "+ pvalue.toString());

						String data = (String) pvalue;
						if(ilitwebView != null && pvalue != null){
							data = data.replace("'", "&#39;");
							ilitwebView.loadUrl("javascript:SetUserLevelCallback('"+data+"')");
						}
						
						if(myApp.appConstants.selectedClass.getProductCode().toLowerCase().startsWith("ilit20")){
							callForCheckAndAssignGradeableItems(false);
						}
					}

					@Override
					public void PostFailureWork(Object pvalue) {

						
						String data = (String) pvalue;
						if(ilitwebView != null && pvalue != null){
							data = data.replace("'", "&#39;");
							ilitwebView.loadUrl("javascript:SetUserLevelCallback('"+data+"')");
						}
					}

				},
				ILITMessagePackets.getSetUserLevelPacket(myApp, studentID,lexileLevel, readingLevel, userlexileleveldetails, userreadingleveldetails));
	}

	/**
	 * To retrieve the previously saved reading and lexile levels for the user
	 * 
	 * @param studentID
	 */
	private void getUserLevel(String studentID) {
		CallWebAPI callService = new CallWebAPI(myApp);

		callService.GetUserLevel(this,
				new DoWork() {

					@Override
					public void PostdoWork(Object pvalue) {

						ILITUtility.log(TAG, "GetUserLEvel Responce : "+ pvalue.toString());

						String data = (String) pvalue;
						if(ilitwebView != null && pvalue != null){
							data = data.replace("'", "&#39;").replace("\\", "\\\\");
							ilitwebView.loadUrl("javascript:GetUserLevelCallback('"+data+"')");
						}
					}

					@Override
					public void PostFailureWork(Object pvalue) {
					}

				},
				ILITMessagePackets.getUserLevelPacket(myApp, studentID));

	}

	private void getUserSettings() {
		CallWebAPI callService = new CallWebAPI(myApp);

		callService.GetUserSettings(this,
				new DoWork() {

					@Override
					public void PostdoWork(Object pvalue) {

						ILITUtility.log(TAG, "GetUserSettings Responce : "+ pvalue.toString());


						String data = (String) pvalue;
						if(ilitwebView != null && pvalue != null){
							data = data.replace("'", "&#39;").replace("\\", "\\\\");
							ilitwebView.loadUrl("javascript:GetUserSettingsCallback('"+data+"')");
						}
					}

					@Override
					public void PostFailureWork(Object pvalue) {
					}

				},
				ILITMessagePackets.getCurrentClassPacket(myApp));

	}

	private void saveUserSettings(String userPreferenceInfo) {
		CallWebAPI callService = new CallWebAPI(myApp);
		callService.SaveUserSettings(this,
				new DoWork() {

					@Override
					public void PostdoWork(Object pvalue) {

						ILITUtility.log(TAG, "SaveUserSettings Responce : "+ pvalue.toString());

						String data = pvalue.toString();
						if(ilitwebView != null && pvalue != null){
							data = data.replace("'", "&#39;");
							ilitwebView.loadUrl("javascript:SaveUserSettingsCallback('"+data+"')");
						}
					}

					@Override
					public void PostFailureWork(Object pvalue) {
						if(ilitwebView != null){
							ilitwebView.loadUrl("javascript:SaveUserSettingsCallback('')");
						}

					}

				},
				ILITMessagePackets.getSaveUserSettingsPacket(myApp, userPreferenceInfo));

	}
	
	private void getAssignmentListInfo(String passparameters) {
		GetGradeableItemsForInstructor gradebleItem = new GetGradeableItemsForInstructor(myApp);
		JSONObject localObject = new JSONObject();
		if(myApp.appConstants.selectedClass.getProductCode().toLowerCase().startsWith("ilit20")){
			String query = " where (ITEM_TYPE= 'assignment' OR (ITEM_TYPE='assessment' and  Item_SUB_Type != 'grade' OR (Item_Sub_Type='grade' and TARGET_GRADE_CODE='"+myApp.appConstants.selectedClass.getTargetGradeCode()+"'))) and PRODUCT_GRADE_ID='"+myApp.appConstants.selectedClass.getProductGradeID()+"' and UNIT_NUMBER in ("+passparameters+")";
			localObject = gradebleItem.getGradebleItem(query);
		}else{
			String query = " where ITEM_TYPE in ('assignment','assessment') and UNIT_NUMBER in ("+passparameters+") and PRODUCT_GRADE_ID='"+myApp.appConstants.selectedClass.getProductGradeID()+"'";
			localObject = gradebleItem.getGradebleItem(query);
		}
		
		if(ilitwebView != null && localObject != null){
			String data = localObject.toString();
			data = data.replace("'", "&#39;");
			ilitwebView.loadUrl("javascript:GetAssignmentListInfoCallback('"+data+"')");
		}
	}
	
	/**
	 * To get all Attempt Data using Attempt IDs
	 * 
	 * 
	 * @param passparameters
	 */
	private void getGradeBookAttempDataByAttemptID(String passparameters) {

		try {
			CallWebAPI callService = new CallWebAPI(myApp);

			callService.GetGradebookAttemptData(this,
					new DoWork() {

						@Override
						public void PostdoWork(Object pvalue) {
							JSONArray jTotalData = null;
							try {
								jTotalData = DBHelper.getInstance(myApp,getApplicationContext()).getAllAttemptedIDWithARID("IAID,ARID", myApp.appConstants.selectedClass.getClassID());
								if(jTotalData.length() == 0 ){
									DBHelper.getInstance(myApp,getApplicationContext()).updateCacheTimeStampInCacheStatus(System.currentTimeMillis()+"");
								}
								JSONObject jObj = new JSONObject(pvalue.toString());
								updateUserAttemptDB(jObj);
							} 
							catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void PostFailureWork(Object pvalue) {
						}

					},
					passparameters);

		} catch (Exception e) {
			showAlert(e.getMessage(), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
		}

	}
	/**
	 * To update the user attempts in DB
	 * 
	 * 
	 * @param jObj
	 */
	private void updateUserAttemptDB(JSONObject jObj) {
		JSONArray updateRecordsObj = new JSONArray();
		JSONArray insertRecordsObj = new JSONArray();
		try {
			if (jObj.has("Status") && jObj.getString("Status").equalsIgnoreCase("200") && jObj.has("Content")) {
				JSONArray jObjtemp = jObj.getJSONArray("Content");

				for (int i = 0; i < jObjtemp.length(); i++) {
					if(updateIDs.contains(((JSONObject)jObjtemp.get(i)).getString("IAID"))){
						updateRecordsObj.put(jObjtemp.get(i));
					}else{
						insertRecordsObj.put(jObjtemp.get(i));
					}
				}
				DBHelper dbHelper = DBHelper.getInstance(myApp,getApplicationContext());
				dbHelper.insertUserAttempt(insertRecordsObj);
				dbHelper.updateUserAttempt(updateRecordsObj);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		sendGradeBookDataFromCache();
		
		if(maxCacheRevision != null && maxCacheRevision.trim().length()>0){
			DBHelper.getInstance(myApp,getApplicationContext()).updateMaxCacheStatus(myApp.appConstants.selectedClass.getClassID(),maxCacheRevision);
		}
	
	}
	/**
	 * To check item IDs prior to get the values
	 * 
	 * @param jRoaster
	 */
	
	private void checkIfAttemptIDExistsInDB(JSONArray jRoaster) {
		StringBuilder attemptIDs = new StringBuilder("");		
		updateIDs = new ArrayList<String>();
		totalAttemptIDs = "";
		long revID;
		String IAID;
		DBHelper dbHelper = DBHelper.getInstance(myApp,getApplicationContext());
		JSONArray jTotalData = dbHelper.getAllAttemptedIDWithARID("IAID,ARID", myApp.appConstants.selectedClass.getClassID());
		
		for (int i = 0; i < jRoaster.length(); i++) {
			
			try {
					IAID = ((JSONObject) jRoaster.get(i)).getString("IAID");
					IAID = IAID.replace(IAID.split("_")[2], DBHelper.getInstance(myApp,getApplicationContext()).CMStoServItemID(IAID.split("_")[2]));
					revID = ((JSONObject) jRoaster.get(i)).getLong("ARID");
					if(totalAttemptIDs.equalsIgnoreCase("")){
						totalAttemptIDs += IAID;
					}
					else{
						totalAttemptIDs += "," + IAID;
					}
					if(!checkIfRecordExistsInDB(IAID, revID, jTotalData, attemptIDs)){
						if (attemptIDs.toString().equals("")) {
							attemptIDs.append(IAID);
						} else {
							attemptIDs.append("," + IAID);
						}	
					}		
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(!attemptIDs.toString().equalsIgnoreCase("")){
			getGradeBookAttempDataByAttemptID(attemptIDs.toString());	
		}	
		else{
			sendGradeBookDataFromCache();
		}

	}
	/**
	 * 
	 * To check whether IAID and Revision exists in DB 
	 * @param IAID
	 * @param revID
	 * @param jTotalData
	 * @param attemptIDs
	 * @return
	 */
	private boolean checkIfRecordExistsInDB(String IAID, long revID, JSONArray jTotalData, StringBuilder attemptIDs) {
		boolean flag = false;
		long DBrevID;
		String DBIAID;
		for (int j = 0; !flag && j < jTotalData.length(); j++) {
			try {
				
				DBIAID = ((JSONObject) jTotalData.get(j)).getString("IAID");
				DBrevID = ((JSONObject) jTotalData.get(j)).getLong("ARID");
				
				if(DBIAID.equalsIgnoreCase(IAID)){
					if(revID != DBrevID){
						if (attemptIDs.toString().equals("")) {
							updateIDs.add(IAID);
							attemptIDs.append(IAID);
						} else {
							updateIDs.add(IAID);
							attemptIDs.append("," + IAID);
						}
					}	
					flag = true;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
	
	private void sendGradeBookDataFromCache(){
		String encodestrtemp;
		DBHelper dbHelper = DBHelper.getInstance(myApp,getApplicationContext());
		ArrayList<String> jdata = dbHelper.getUserAttemptsByIAID("JSON_DATA", myApp.appConstants.selectedClass.getClassID());
		JSONObject respObj = new JSONObject();
		JSONArray contentArr = new JSONArray();
		for(int i=0;i<jdata.size();i++){
			try {
				contentArr.put(new JSONObject(jdata.get(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			respObj.put("Status", "200");
			respObj.put("Error", "");
			respObj.put("Content", convert.ConvertJSONArrayToCMS(contentArr, "IID"));
			encodestrtemp = URLEncoder.encode(respObj.toString(), "UTF-8");
			if(ilitwebView != null && respObj != null){
				ilitwebView.loadUrl("javascript:GetGradebookAttemptDataCallback('"+encodestrtemp+"')");
			}	
			totalAttemptIDs = "";
		} 
		catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	/** This method is calld to get the list of item notes. */
	private void getNoteList(String userId, String curRefid, String type, final String strCallBack) {

		try {
			// Creating service handler class instance
			CallWebAPI callService = new CallWebAPI(myApp);

			// Make a request to url and get response
			callService.GetNoteList(this, new DoWork() {

				@Override
				public void PostdoWork(Object pvalue) {
					if(ilitwebView != null && pvalue != null){
						ILITUtility.log(TAG, "GetNoteListV2 response : "+ pvalue.toString());
						
						String note = pvalue.toString();
						note = note.replace("'", "&#39;").replace("\\\"", "\\\\\"").replace("\\n", "\\\\n").replace("\\t", "\\\\t");
						
						ilitwebView.loadUrl("javascript:"+strCallBack+"('"+note+"')");
					}
				}

				@Override
				public void PostFailureWork(Object pvalue) {
				}

			}, userId, curRefid, type);

		} catch (Exception e) {
			showAlert(e.getMessage(), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
		}

	}
	
	/** This method is call to save the note. */
	private void saveNoteList(String noteID, String noteType, String noteTitle, String noteText, String itemID, String refUnitNumber, String refOtherData, final String callerType, String shortNoteText) {
		
		try {
			CallWebAPI callService = new CallWebAPI(myApp);
			callService.SaveNote(this, new DoWork() {
				
				@Override
				public void PostdoWork(Object pvalue) {
					if(ilitwebView != null && pvalue != null){
						ilitwebView.loadUrl("javascript:GetSaveNoteCallback('"+((String) pvalue).replace("'", "&#39;")+"', '"+callerType+"')");
						ILITUtility.log(TAG, "SaveNote Response : "+ ((String) pvalue));
					}
				}

				@Override
				public void PostFailureWork(Object pvalue) {

				}

			}, noteID, noteType, noteTitle, noteText, itemID, refUnitNumber, refOtherData, shortNoteText);
		} 
		catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	private void setScoreForGradeableItem(String inputParams){
		CallWebAPI callService = new CallWebAPI(myApp);
		callService.SetScoreForGradeableItem(this, new DoWork() {

			@Override
			public void PostdoWork(Object pvalue) {

				ILITUtility.log(TAG, "SetScoreForGradeableItem RESPONSE : " + pvalue.toString());
				if(ilitwebView != null) {
					ilitwebView.loadUrl("javascript:SetScoreForGradeableItemCallback('"+((String) pvalue).replace("'", "&#39;")+"')");
				}
			}

			@Override
			public void PostFailureWork(Object pvalue) {
			}
		}, 
		inputParams);
	}
	
	private void reAssignGradeableItem(String inputParams){
		CallWebAPI callService = new CallWebAPI(myApp);
		callService.ReAssignGradableItem(this, new DoWork() {
			
			@Override
			public void PostdoWork(Object pvalue) {

				ILITUtility.log(TAG, "ReAssignGradableItem RESPONSE : " + pvalue.toString());
				if(ilitwebView != null) {
					ilitwebView.loadUrl("javascript:ReAssignGradableItemCallback('"+((String) pvalue).replace("'", "&#39;")+"')");
				}
			}

			@Override
			public void PostFailureWork(Object pvalue) {
			}
		}, 
		inputParams);

	}
	
	private void getAttemptDataForGradeableItem(String passparameter) {
		try {
			CallWebAPI callService = new CallWebAPI(myApp);

			callService.GetAttemptDataForGradeableItem(this,
					new DoWork() {

						@Override
						public void PostdoWork(Object pvalue) {
							try {
								JSONObject	jTotalData = new JSONObject((String) pvalue);
								if(ilitwebView != null) {
									String str = jTotalData.toString().replace("'", "&#39;").replace("?", "&#63;").replace("\\\"", "\\\\\"");
									ILITUtility.log(TAG, "Response in ATTEMPT DATA : "+ str);
									ilitwebView.loadUrl("javascript:GetAttemptDataCallback('"+str+"')");
								}
							} 
							catch(Exception e){
								return;
							}
							finally{
								GetAttempt = false;
							}
						}
						@Override
						public void PostFailureWork(Object pvalue) {
							GetAttempt = false;
						}

					},
					passparameter);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void saveAttemptDataForGradeableItem(String passparameter) {
		try {
			CallWebAPI callService = new CallWebAPI(myApp);

			callService.SaveAttemptDataForGradeableItem(this,
					new DoWork() {

						@Override
						public void PostdoWork(Object pvalue) {
							
							ILITUtility.log(TAG, "SaveAttemptDataForGradeableItem : "+ pvalue.toString());
							if(ilitwebView != null) {
							}
							hideProgressDialog();
						}

						@Override
						public void PostFailureWork(Object pvalue) {
						}

					},
					passparameter);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	// ------------------------------------------- webview js calls ends --------------------------------------------
	
	private boolean checkInvalidToken(String strResponse) {
		boolean isTimeout = false;
		try {
			JSONObject jResObj = new JSONObject(strResponse);

			if (!jResObj.isNull("Error")
					&& jResObj.getJSONObject("Error").getString("ErrorCode")
							.equalsIgnoreCase("U1065")) {
				isTimeout = true;

				showAlert(getString(R.string.alert_msg_timeout),
						ILITCustomDialogError.ALERT_SEESION_TIMEOUT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isTimeout;
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ilit_instructor_session_layout);
		currentDeploymentOption = getIntent().getStringExtra("currentDeploymentOption");
		userName = getIntent().getStringExtra("userName");
		SCREEN_WIDTH = myApp.appConstants.SCREEN_WIDTH;
		SCREEN_HEIGHT = myApp.appConstants.SCREEN_HEIGHT;
		WIDTH_RATIO = myApp.appConstants.WIDTH_RATIO;
		HEIGHT_RATIO = myApp.appConstants.HEIGHT_RATIO;

		plannerButton = (Button) findViewById(R.id.plannerButtonId);
		lessonsButton = (Button) findViewById(R.id.lessonsButtonId);
		assignmentButton = (Button) findViewById(R.id.assignmentButtonId);
		performanceButton = (Button) findViewById(R.id.performanceButtonId);
		bottomBarLibrary = (Button) findViewById(R.id.bottomBarLibrary);
		messagesButton = (Button) findViewById(R.id.bottomBarMessages);
		studentsButton = (Button) findViewById(R.id.studentsButtonId);
		connectbutton = (LinearLayout) findViewById(R.id.connectbutton);
		projectHitView = findViewById(R.id.projectionHitArea);
		broadcastHitView = findViewById(R.id.broadcastHitArea);
		broadcastStatusView = (TextView) findViewById(R.id.broadcastStatusLbl);
		projectStatusView = (TextView) findViewById(R.id.projectStatusLbl);
		notificationView = (TextView) findViewById(R.id.msg_notifications);
		backgroundProgress = (ProgressBar) findViewById(R.id.backgroundProgressBarId);
		footerBarContainer = (RelativeLayout) findViewById(R.id.inst_sessionBottomBarLayoutId);
		bottomBarTabLayout = (LinearLayout) findViewById(R.id.bottomBarTabContainer);
		baseRelativeLayout = (RelativeLayout) findViewById(R.id.inst_sessionRlViewId);
		containerLayout = (RelativeLayout) findViewById(R.id.inst_session_containerLLId);
		scribbleContainer = (RelativeLayout) findViewById(R.id.scribbleViewContainer);
		sketchToolHandleButton = (ImageView) findViewById(R.id.inst_session_scribleToolHandleButtonId);
		prg_lay = (FrameLayout) findViewById(R.id.prg_lay);
		prg_lay_downlaod = (FrameLayout) findViewById(R.id.prg_lay_downlaod);
		loadingscreen = (RelativeLayout) findViewById(R.id.loadingscreen);
		downloadprogress = (TextView) findViewById(R.id.downloadprogress);
		clschooser = (FrameLayout) findViewById(R.id.clschooser);
		class_prglay = (FrameLayout) findViewById(R.id.class_prglay);
		pendingClassContainer = (FrameLayout) findViewById(R.id.pendingClassLayoutContainerId);
		notificationContainer = (FrameLayout) findViewById(R.id.notificationContainer);
		selectClass = (LinearLayout) findViewById(R.id.selectClass);
		classheader1 = (TextView) findViewById(R.id.classheader1);
		classheader2 = (TextView) findViewById(R.id.classheader2);
		classheader3 = (TextView) findViewById(R.id.classheader3);
		pendingClassNotification = (TextView) findViewById(R.id.pending_notifications);
		currentClassesButton = (Button) findViewById(R.id.currentClassesButton);
		pendingClassesButton = (Button) findViewById(R.id.pendingClassesButton);
		unHideButton = (Button) findViewById(R.id.unhideButton);

		// clschooser and class_prglay take clicks only to keep them from the views beneath.
		for (View view : new View[] { currentClassesButton, pendingClassesButton, projectHitView, broadcastHitView,
				plannerButton, lessonsButton, assignmentButton, performanceButton, bottomBarLibrary, messagesButton,
				studentsButton, connectbutton, sketchToolHandleButton, clschooser, class_prglay,
				findViewById(R.id.debugButton), findViewById(R.id.appInfoButtonId),
				findViewById(R.id.backgroundDetailsContainer), scribbleContainer.findViewById(R.id.backButtonID) })
			view.setOnClickListener(this);

		convert = new Converter(myApp);
		myApp.contentCacheManager = ContentCacheManager.getInstance(this);
		myApp.contentCacheManager.init();
		queueManager = new DownloadQueueManager(this);
		queueManager.start();
		jsHandler = new jsHandler(this);
		OnDemandHandler = new OnDemandHandler(this);
		sketchHandler = new SketchHandler(this);
		surveyResponseHandler = new SurveyResponseHandler(this);
		getRosterForClassHandler = new GetRosterForClassHandler(this);
		logoutHandler = new LogoutHandler(this);

		plannerButton.setTag(new TabItem("Planner"));
		lessonsButton.setTag(new TabItem("Lessons"));
		messagesButton.setTag(new TabItem("Messages"));
		tabList = new ArrayList<Button>(Arrays.asList(plannerButton, lessonsButton, messagesButton));
		pendingClassesButton.setBackgroundColor(Color.parseColor("#D9D9D9"));
		currentClassesButton.setBackgroundResource(R.color.white);
		currentSelectedClassPopUpTab = "current";
		fgURL = bgURL = "";
		inAnimation = AnimationUtils.loadAnimation(this, R.anim.in_anim);
		outAnimation = AnimationUtils.loadAnimation(this, R.anim.out_anim);

		createWebView();
		CreateWebViewIFrame();
		CreatePDFView();
		createImageFatcher();
		createSketchView();
		createSketchToolbarView();
		createPollPopup();
		createAppInfoPopup();
		createStudentsPopup();
		createDebugInfo();
		createBgProgressInfo();
		getClassSettings(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(initialList == null) {
			initialList = new ArrayList<ILITClassInfo>();
		}
		startStopRosterCall(true);
		Log.d(TAG, " ::: onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, " ::: onStart");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		Log.d(TAG, " ::: onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		startStopRosterCall(false);
		
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		
		if (appInfoPopup != null) {
			appInfoPopup.dismiss();
		}
		if (studentsPopup != null) {
			studentsPopup.dismiss();
		}
		Log.d(TAG, " ::: onStop");
	}

	@Override
	protected void onDestroy() 
	{
		if ( queueManager != null ) 
			queueManager.requestStop();
		myApp.appConstants.ROBOTO_TYPE_FACE = null;
		if (myApp.appConstants.bitmap != null
				&& !myApp.appConstants.bitmap.isRecycled()) {
			myApp.appConstants.bitmap.recycle();
		}
		myApp.appConstants.bitmap = null;
		myApp.appConstants.userInfo = null;
		myApp.appConstants.selectedClass = null;
		myApp.appConstants.gradeinfo = null;
		myApp.appConstants.idMap = null;
		myApp.appConstants.responseRoaster = "";
		myApp.appConstants.mergedRosterResponse = "";
		
		clearViews();
		
		if (m_vPDF != null) {
			m_vPDF.close();
			m_vPDF = null;
		}
		if (doc != null) {
			doc.Close();
			doc = null;
		}
		if (stream != null) {
			stream.close();
			stream = null;
		}
		
		super.onDestroy();
		Log.i("InstructorSessonActivity :::", "onDestroy called");
	} 
	private void clearViews()
	{
		try 
		{
			if(ilitwebView != null)
				ilitwebView.clearWebViewCache();
			
			// Pending roster polls are removed while the handler reference still exists, before it
			// is set to null below.
			getRosterForClassHandler.removeCallbacks(this.mRunnable, null);   
			if(currentAsync != null)
			{
				currentAsync.cancel(true);
				currentAsync = null;  
			}
			if(queueManager != null)
				queueManager.requestStop();
			bottomBarLibrary = null;
			performanceButton = null;
			assignmentButton = null;
			lessonsButton = null;
			plannerButton = null;
			progressDialog = null;
			alertDialog = null;
			ilitwebView = null;
			sketchView  = null;
			sketchImageView  = null;
			sketchToolbarView = null;
			imageFatcher = null;
			sketchColorbarView = null;
			sketchToolHandleButton = null ;
			colorToolPopupWindow = null;
			backgroundProgress = null; 
			OnDemandHandler  = null;
			surveyResponseHandler  = null;
			sketchHandler = null;
			jsHandler = null; 
			getRosterForClassHandler = null;
			queueManager = null;
			mRunnable = null;
			baseRelativeLayout = null;
			containerLayout = null;
			bottomBarTabLayout = null;
			surveyResThread  = null;
			prg_lay = null;
			currentProjectedItem = null;
			 
			System.gc();
		}
		catch (Exception e) 
		{
			ILITUtility.log(TAG, "ClearViews " + e);
		}
		Log.d("SessionActivity ::: ","clearView from memory");
	}
//PDFListener 
	
	@Override
	public void onPDFShow() {
		// Totals and progress objects are reset here, before the server reply arrives. The total
		// stays -1 (unknown) until a reply is read; an empty one counts from zero.
		currentPDFopenTime = System.currentTimeMillis();
		String itemID = DBHelper.getInstance(myApp, getApplicationContext()).CMStoServItemID(currentEbookId);
		totalWordCount = -1;
		progressDetailsObj = new JSONObject();
		wordCountObj = new JSONObject();
		
		try{
			//get from server the saved library progress for this item
			CallWebAPI webAPI = new CallWebAPI(myApp);
				webAPI.GetLibraryProgress(this,new DoWork(){

					@Override
					public void PostdoWork(Object resp) {
						// ProgressDataDetails holds the word count object in string format
						
						ILITUtility.log(TAG, "GetLibraryProgress Responce : " + resp.toString());
						
						JSONObject jsonResp;
						try {
							jsonResp = new JSONObject(resp.toString());
								JSONArray content = jsonResp.getJSONArray("Content");
								// Only the first Content entry is used. A parse error part way
								// through can leave progressDetailsObj replaced while wordCountObj
								// and totalWordCount stay reset.
								if(content.length() > 0)
								{
									JSONObject progressData = content.getJSONObject(0);
									int numberOfWords = progressData.getInt("TotalNumberOfWordsRead");
									String wordcountStr = progressData.getString("ProgressDataDetails");
									
									progressDetailsObj = new JSONObject(wordcountStr);            
									if(progressDetailsObj.has("WordCountObj"))
									{
										wordcountStr = progressDetailsObj.getString("WordCountObj");
										wordCountObj = new JSONObject(wordcountStr);
										ILITUtility.log(TAG, "wordCountStr : "+wordcountStr);
										ILITUtility.log(TAG, "wordCountStr : "+wordCountObj.toString());
									} 
									
									totalWordCount = numberOfWords; 
								}
								else
									totalWordCount = 0;
						
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
	
					@Override
					public void PostFailureWork(Object resp) {
					}
			
				}, itemID, myApp.appConstants.userInfo.UserID);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPDFHide(boolean isStopped) 
	{
		if(ilitwebView != null)
				ilitwebView.loadWebPage(myApp.appConstants.libraryURL);

		long pdfCloseTime = System.currentTimeMillis();
		// Falls back to 150 words per page when the book's word or page count is unknown. For
		// example, 3000 words over 20 pages gives 150; the integer division drops remainders.
		int wordCountPageWise = 150;
		if(wordCount > 0 && currentEbookNumPage > 0)
			wordCountPageWise = Math.round(wordCount / currentEbookNumPage);
		
		// The long division truncates before rounding, so each full 30 seconds counts as one page
		// read. For example, 95 s gives 3, and 29 s gives 0.
		int timeFactor = Math.round((pdfCloseTime-currentPDFopenTime)/(30*1000));
		
		// Words read in this session never exceed the book length. For example, 3 pages at 150
		// gives 450, capped at wordCount.
		int numberOfWordsRead = Math.min(timeFactor*wordCountPageWise,wordCount); 
		
		// The saved total was not read (the reply failed or has not come): saving now would
		// overwrite it with this session's words alone, so nothing is saved.
		boolean totalRead = totalWordCount >= 0;
		// The running total is also capped at the book length. If wordCount is 0, both values
		// become 0.
		totalWordCount = Math.min(totalWordCount + numberOfWordsRead,wordCount);
		
		String progressSummary =  getProgressSummary();//create progress summary for the item
		
		String progressDetails = getProgressDetails(numberOfWordsRead);//create progress details for the item
		
		String itemID = currentEbookId;
		String userID = myApp.appConstants.userInfo.getUserID();
		
		if (totalRead)
			saveLibraryProgress(userID, itemID, progressSummary, progressDetails,totalWordCount+"","60",lexileLevel); 
		
		// Releases the reader view first, then the document, then the stream. Each reference is
		// set to null so a second hide does not close them again.
		if(m_vPDF != null)
		{
			m_vPDF.close();
			m_vPDF = null;
		}
		if( doc != null)
		{
			doc.Close(); 
			doc = null; 
		}	
		if( stream != null)
		{
			stream.close(); 
			stream = null;
		}
	}
	
	private String getProgressDetails(int numberOfWordsRead)
	{
		JSONObject wordCountDetails = getWordCountDetails(numberOfWordsRead); 
		
		JSONObject progressDetailsObj = new JSONObject(); 
		
		try {
			progressDetailsObj.put("bookType", "Time To Read");
			progressDetailsObj.put("mode", "landscape");
			progressDetailsObj.put("chapNo", 0);
			progressDetailsObj.put("sentNo", 0);
			progressDetailsObj.put("font-size", "");
			progressDetailsObj.put("WordCountObj", wordCountDetails);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return progressDetailsObj.toString();
	}
	
	private String getProgressSummary()
	{
		JSONObject progressSummaryObj = new JSONObject();
		
		try {
			progressSummaryObj.put("bookType", "Time To Read");
			progressSummaryObj.put("totalWords", wordCount);
			// When wordCount is 0, the book is always reported as completed.
			progressSummaryObj.put("bookCompleted", (totalWordCount >= wordCount)?true:false);
			// Only the unit is checked. An empty week with a set unit is sent as an empty string.
			if(currentUnitNumber == null || currentUnitNumber.equalsIgnoreCase("")){
				progressSummaryObj.put("currentUnit", "1");
				progressSummaryObj.put("currentWeek", "1");
			}else{
				progressSummaryObj.put("currentUnit", currentUnitNumber);
				progressSummaryObj.put("currentWeek", currentWeekNumber);
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}  
		
		return progressSummaryObj.toString();
	}
	
	/**
	 * Records words read under a unit.week.TTR key, or 1.1.TTR when no unit is set. This changes
	 * the shared wordCountObj.
	 */
	private JSONObject getWordCountDetails(int numberOfWordsRead)
	{ 
		String key;
		if(currentUnitNumber == null || currentUnitNumber.equalsIgnoreCase("")) 
			key = "1.1.TTR";
		else
			key = currentUnitNumber + "." + currentWeekNumber + ".TTR";   //1.2.TTR 
		
		try{
			if(wordCountObj != null)
			{
				// A key that is already stored receives the running total. A new key receives only
				// this session's count.
				if(wordCountObj.has(key))
					wordCountObj.put(key,totalWordCount);
				else 
					wordCountObj.put(key, numberOfWordsRead);
			}
			else
			{
				if(wordCountObj == null)
				wordCountObj = new JSONObject(); 
				wordCountObj.put(key, numberOfWordsRead);
			}
		}catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return wordCountObj;
 
	}
	 
	/**
	 * Note the inverted flag: true disables every bottom-bar control and false enables them. All
	 * of these views must already be set.
	 */
	private void enableDisableBottomBar(boolean status) 
	{
		if(status)
		{
			plannerButton.setEnabled(false);
			lessonsButton.setEnabled(false);
			assignmentButton.setEnabled(false);
			performanceButton.setEnabled(false);
			messagesButton.setEnabled(false);
			bottomBarLibrary.setEnabled(false);
			connectbutton.setEnabled(false);
			studentsButton.setEnabled(false);
			broadcastHitView.setEnabled(false);
			projectHitView.setEnabled(false);
		}
		else
		{
			plannerButton.setEnabled(true);
			lessonsButton.setEnabled(true);
			assignmentButton.setEnabled(true);
			performanceButton.setEnabled(true);
			messagesButton.setEnabled(true);
			bottomBarLibrary.setEnabled(true);
			connectbutton.setEnabled(true);
			studentsButton.setEnabled(true);
			broadcastHitView.setEnabled(true);
			projectHitView.setEnabled(true);
		}
	}
	private void startStopRosterCall(boolean isStart)
	{
		if(!isStart)
		{
			if(mRunnable != null && getRosterForClassHandler != null)
			{
				getRosterForClassHandler.removeCallbacks(mRunnable, null);       
				mRunnable = null;
			}
		}
		else
		{
			if(mRunnable == null)
			{
				mRunnable =  new Runnable()
				{
					public void run()
					{
						ILITHttpConnection connection = new ILITHttpConnection(getRosterForClassHandler);
						// Sends the request to BASE_URL on AWS, otherwise to the selected class's
						// local server.
						String serviceURL = "" + (ILITUtility.isAWS(myApp) ? (myApp.appConstants.BASE_URL) : (myApp.appConstants.selectedClass.getLocalServerAddress())) + "GetRosterForClass";
						connection.post(serviceURL,ILITMessagePackets.getRosterForClassPacket(myApp,myApp.appConstants.selectedClass.getClassID(),myApp.appConstants.userInfo.getUserID()));
					}
				};
			}
			// Posts a single run after 10 000 ms. Starting twice without stopping queues the same
			// runnable twice.
			if(mRunnable != null && getRosterForClassHandler != null)
				getRosterForClassHandler.postDelayed(mRunnable, 10*1000);
		}
	}
	private void AfterSelectClass()
	{
		
		clschooser.setVisibility(View.GONE);
		initialList = null;
		
		// A queue manager is replaced only if one already exists. If none exists, it stays null.
		if(queueManager != null)
		{
			queueManager = null;
			queueManager = new DownloadQueueManager(this);
			queueManager.start();
		}
		
		// The product code must be set before the class-selection task starts.
		myApp.appConstants.PRODUCT_CODE = myApp.appConstants.selectedClass.getProductCode();
		
		loadingscreen.setVisibility(View.VISIBLE);
		mPostClassSelectionTask = null;
		mPostClassSelectionTask = new PostClassSelectionTask(myApp, this, new PostClassSelectionTask.DoSwitchWork() {

			
			@Override
			public void onStartSession() 
			{
				if(alertDialog != null)
					alertDialog.dismiss();
				
				if(appInfoPopup != null)
					appInfoPopup.dismiss();
				
				if(studentsPopup != null)
					studentsPopup.dismiss();
			} 
 
		

			@Override
			public void onProgressUpdate(String msg) 
			{
				downloadprogress.setText(msg);
			}

			@Override
			public void onPostExecute() {
				
			}
			
			@Override
			public void onPostUnzipTaskJSONZipURL() 
			{
				
			}
 

			@Override
			public void onPostUnzipTask() 
			{
				
			}

			@Override
			public void onPostToc() 
			{
			 
			}

			@Override
			public void getTOCInfoAlert() 
			{
				showAlert(getResources().getString(R.string.alert_msg_appzip_error),ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
			}

			@Override
			public void downloadTaskonPreExecute() 
			{
				// mPostClassSelectionTask is assigned before compareClassCacheRevision runs, so it
				// is set by the time this callback fires.
				mPostClassSelectionTask.isDownloading = true;
				downloadprogress.setVisibility(View.VISIBLE);
				downloadprogress.setText("");
			}

			@Override
			public void UnzipTaskStart() 
			{
				downloadprogress.setText("Extracting");
			}

			@Override
			public void PostStartSession() 
			{
			}

			@Override
			public void PostDownloadContent() 
			{
				downloadprogress.setVisibility(View.INVISIBLE);
				// Keeps one cache-status row per class: it updates the existing row, or inserts
				// one the first time.
				if(DBHelper.getInstance(myApp, getApplicationContext()).hasRecordInCacheStatus(myApp.appConstants.selectedClass.getClassID()))
				{
					//update revision in database
					DBHelper.getInstance(myApp, getApplicationContext()).updateCacheStatusWithGradeRevision(myApp.appConstants.gradeinfo.RevisionNumber); 
				}
				else
				{
					DBHelper.getInstance(myApp, getApplicationContext()).insertGradeRevisionInCacheStatus(
							myApp.appConstants.selectedClass.getClassID(), 
							myApp.appConstants.gradeinfo.ProductGradeID, 
							myApp.appConstants.gradeinfo.RevisionNumber, 
							myApp.appConstants.selectedClass.classrevisionnumber);
				}
 				
				// This path and onRevisionExistInSession both log the class start and then load
				// class settings. Keep the two in step.
				ILITEventLogger.getInstance(myApp).setLRSLogPacket("CS", "", "", mPostClassSelectionTask.classStartDateTime ,System.currentTimeMillis());
				ILITInstructorApplication.getGATracker().send(MapBuilder.createEvent(
						"Class Started",
						"Class Started",
						myApp.appConstants.selectedClass.getClassName(),
						null).build());
			 			
				getClassSettings(false);
			}

			
			@Override
			public void PostGradeInfo() 
			{
				myApp.contentCacheManager.init();
			}

			@Override
			public void PostCompareClassCacheRevision() 
			{
				
				 
			}

			@Override
			public void ExceptionStartSession(String Error) 
			{
				showAlert(Error,ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
			}

			@Override
			public void onRevisionExistInSession() 
			{
				ILITEventLogger.getInstance(myApp).setLRSLogPacket("CS", "", "", mPostClassSelectionTask.classStartDateTime ,System.currentTimeMillis());
				ILITInstructorApplication.getGATracker().send(MapBuilder.createEvent(
						"Class Started",
						"Class Started",
						myApp.appConstants.selectedClass.getClassName(),
						null).build());
				
				getClassSettings(false);
			}
			
		});
		
		// Starts the revision check. It ends in either PostDownloadContent or
		// onRevisionExistInSession.
		mPostClassSelectionTask.compareClassCacheRevision();
	}
	
	private void callForCheckAndAssignGradeableItems(final boolean isHTMLCallback)
	{ 
		CallWebAPI webAPI = new CallWebAPI(myApp);
		// Success and failure both forward the raw response to the same JavaScript callback, and
		// only when the request came from HTML. The response is cast to String.
		webAPI.CheckAssignAutoScoreGradeableItems(this, new DoWork(){

			@Override
			public void PostdoWork(Object resp) 
			{
				ILITUtility.log(TAG, "CheckAssignAutoScoreGradeableItems : " + resp.toString());
				if(ilitwebView != null && isHTMLCallback)
					ilitwebView.loadUrl("javascript:CheckAssignAutoScoreGradeableItemsCallback("+toJsStringLiteral((String)resp)+")");
			}
			@Override
			public void PostFailureWork(Object resp) 
			{
				ILITUtility.log(TAG, "CheckAssignAutoScoreGradeableItems : " + resp.toString());
				if(ilitwebView != null && isHTMLCallback)
					ilitwebView.loadUrl("javascript:CheckAssignAutoScoreGradeableItemsCallback("+toJsStringLiteral((String)resp)+")");
			}
		});
	}
  
	private void callForGetItemSkillMapping()
	{
		try 
		{
			CallWebAPI callWebView = new CallWebAPI(myApp);
			callWebView.GetItemSkillMapping(this, new DoWork() 
			{
				@Override
				public void PostdoWork(Object resp) 
				{
					JSONObject jsonobject = null;
					try
					{
						jsonobject = new JSONObject(resp.toString());
						// Only a status of 200 has its Content converted, keyed by ItemID. Any
						// other status is passed to JavaScript unchanged.
						if(jsonobject.getInt("Status") == 200)
						{
							jsonobject.put("Content",convert.ConvertJSONArrayToCMS(jsonobject.getJSONArray("Content"), "ItemID"));
						}
					}
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
					// If the response is not valid JSON, jsonobject stays null and no callback is
					// made.
					if(jsonobject != null && ilitwebView != null)
						ilitwebView.loadUrl("javascript:GetItemSkillMappingCallback("+toJsStringLiteral(jsonobject.toString())+")");
				}
	
				@Override
				public void PostFailureWork(Object resp) 
				{
					if(resp != null && ilitwebView != null)
						ilitwebView.loadUrl("javascript:GetItemSkillMappingCallback("+toJsStringLiteral(resp.toString())+")");
				}
			});
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	private static String toJsStringLiteral(String value)
	{
		StringBuilder sb = new StringBuilder(value.length() + 2);
		sb.append('\'');
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		sb.append('\'');
		return sb.toString();
	}

    /**
     * Resets all per-lesson and per-ebook state before the planner tab is opened. performClick
     * runs the click handler at once, so the handler sees these fields already cleared.
     */
    private void loadPlannerPage() {
        currentItemId = null;
        currentWeekNumber = null;
        currentUnitNumber = null;
        currentEbookId = null;
        currentEbookName = null;
        currentEbookType = null;
        currentDownloadURL = null;
        currentEbookNumPage = 0;
        currentWeekNumber = null;
        currentUnitNumber = null;
        prevItemID = null;
        // The deployment option is copied only when a class-selection task exists. Otherwise the
        // previous value is kept.
        if (mPostClassSelectionTask != null)
            currentDeploymentOption = mPostClassSelectionTask.currentDeploymentOption;
        // Requires gradeinfo and selectedClass to be set. The first item is looked up by grade
        // code and the selected class's product code.
        firstLessonItemID = DBHelper.getInstance(myApp, getApplicationContext()).getFirstItemId(myApp.appConstants.gradeinfo.GradeCode,
                myApp.appConstants.selectedClass.getProductCode());

        enqueueBackgroundDownloads();
        // The loading screen is hidden only after background downloads are queued.
        loadingscreen.setVisibility(View.GONE);
        plannerButton.performClick();
    }

    /**
     * Same reset as loadPlannerPage, but firstLessonItemID is not looked up again, and the planner
     * tab is opened as well.
     */
    private void loadSnapshotPage() {
        currentItemId = null;
        currentWeekNumber = null;
        currentUnitNumber = null;
        currentEbookId = null;
        currentEbookName = null;
        currentEbookType = null;
        currentDownloadURL = null;
        currentEbookNumPage = 0;
        currentWeekNumber = null;
        currentUnitNumber = null;
        prevItemID = null;
        if (mPostClassSelectionTask != null)
            currentDeploymentOption = mPostClassSelectionTask.currentDeploymentOption;
        enqueueBackgroundDownloads();
        loadingscreen.setVisibility(View.GONE);
        plannerButton.performClick();
    }

    /**
     * Same reset, then the lessons tab is opened.
     */
    private void loadOrganizerPage() {
        currentItemId = null;
        currentWeekNumber = null;
        currentUnitNumber = null;
        currentEbookId = null;
        currentEbookName = null;
        currentEbookType = null;
        currentDownloadURL = null;
        currentEbookNumPage = 0;
        currentWeekNumber = null;
        currentUnitNumber = null;
        prevItemID = null;
        if (mPostClassSelectionTask != null)
            currentDeploymentOption = mPostClassSelectionTask.currentDeploymentOption;
        enqueueBackgroundDownloads();
        loadingscreen.setVisibility(View.GONE);
        lessonsButton.performClick();
    }

    /**
     * Same reset, then the messages tab is opened.
     */
    private void loadSettingsPage() {
        currentItemId = null;
        currentWeekNumber = null;
        currentUnitNumber = null;
        currentEbookId = null;
        currentEbookName = null;
        currentEbookType = null;
        currentDownloadURL = null;
        currentEbookNumPage = 0;
        currentWeekNumber = null;
        currentUnitNumber = null;
        prevItemID = null;
        if (mPostClassSelectionTask != null)
            currentDeploymentOption = mPostClassSelectionTask.currentDeploymentOption;
        enqueueBackgroundDownloads();
        loadingscreen.setVisibility(View.GONE);
        messagesButton.performClick();
    }

    private void saveClassPreferencesForInstructor() {
        JSONArray preferenceArray = new JSONArray();
        try {
            // One preference object is built per class, in initialList order. That order, with
            // DisplayOrderNo, is what gets saved.
            for (int i = 0; i < initialList.size(); i++) {
                JSONObject obj = new JSONObject();
                ILITClassInfo model = initialList.get(i);
                obj.put("ClassID", model.getClassID());
                // The state standard code is always sent blank.
                obj.put("ClassStateStandardCode", "");
                obj.put("ClassName ", model.getClassName());
                obj.put("HideClassFromListing", model.hideClassForDisplay);
                obj.put("DisplayOrderNo", model.displayOrder);
                preferenceArray.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ILITUtility.log(TAG, "saveClassPreferencesForInstructor");
        CallWebAPI webAPI = new CallWebAPI(myApp);
        // Both callbacks are empty, so the result of the save is never acted on.
        webAPI.SaveClassesPreferencesForClassList(this, new DoWork() {
            @Override
            public void PostdoWork(Object obj) {
            }

            @Override
            public void PostFailureWork(Object obj) {
            }
        }, preferenceArray.toString());
    }

    /**
     * Switches the shared chooser to pending-class mode. Headers are relabelled and the reorder,
     * unhide, cancel and select buttons are hidden.
     */
    private void getPendingClasses() {
        classheader1.setText("Section Name");
        classheader2.setText("Section PIF ID");
        classheader3.setText("Type");
        findViewById(R.id.unhideButton).setVisibility(View.INVISIBLE);
        findViewById(R.id.cancelButton).setVisibility(View.INVISIBLE);
        findViewById(R.id.selectButton).setVisibility(View.INVISIBLE);
        findViewById(R.id.up).setVisibility(View.INVISIBLE);
        findViewById(R.id.down).setVisibility(View.INVISIBLE);
        // Pending mode wraps content. Current-class mode uses a fixed height of 700. Both use a
        // top margin of 110 pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.topMargin = 110;
        selectClass.setLayoutParams(params);
        showPendingClassListPopUp();
    }

    /**
     * Switches the chooser back to current-class mode and shows the buttons again before the list
     * is requested.
     */
    private void getCurrentClasses() {
        classheader1.setText("Class Name");
        classheader2.setText("Class ID");
        classheader3.setText("Section Name");

        findViewById(R.id.unhideButton).setVisibility(View.VISIBLE);
        findViewById(R.id.cancelButton).setVisibility(View.VISIBLE);
        findViewById(R.id.selectButton).setVisibility(View.VISIBLE);
        findViewById(R.id.up).setVisibility(View.VISIBLE);
        findViewById(R.id.down).setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                700
        );
        params.topMargin = 110;
        selectClass.setLayoutParams(params);
        // The progress layout is hidden in both callbacks. On success that happens only after the
        // popup is shown.
        class_prglay.setVisibility(View.VISIBLE);

        CallWebAPI webAPI = new CallWebAPI(myApp);
        ILITUtility.log(TAG, "getClassList");
        webAPI.GetClassList(this, new DoWork() {
            @Override
            public void PostdoWork(Object obj) {
                ILITUtility.log(TAG, "GetClassList=>" + obj.toString());
                ArrayList<ILITClassInfo> classList = new ArrayList<>();
                try {
                    JSONObject responseObj = new JSONObject(obj.toString());
                    if (responseObj.has("Status") && responseObj.getInt("Status") == 200) {
                        JSONArray classInfoList = responseObj.getJSONArray("Content");
                        // Two passes over Content. This first one finds the highest non-blank
                        // DisplayOrder, so that blank entries can be numbered after every existing
                        // order. For example, orders "2", "", "5", "" give MAX_NUMBER 5, and the
                        // blanks become "6" and "7" in list order. If every order is blank, they
                        // become "1", "2", "3" and so on.
                        int MAX_NUMBER = 0;
                        //add check for blank _displayOrder
                        for (int i = 0; i < classInfoList.length(); i++) {
                            // An entry with no DisplayOrder key throws here, which ends parsing of
                            // the whole list and shows the failure alert.
                            if (!((JSONObject) classInfoList.get(i)).getString("DisplayOrder").equalsIgnoreCase("")) {
                                int displayOrder = ((JSONObject) classInfoList.get(i)).getInt("DisplayOrder");
                                if (MAX_NUMBER < displayOrder) {
                                    MAX_NUMBER = displayOrder;
                                }
                            }
                        }
                        // Optional fields each have their own try, so a missing key leaves that
                        // field unset and the entry is still added.
                        for (int i = 0; i < classInfoList.length(); i++) {
                            ILITClassInfo ci = new ILITClassInfo();
                            try {
                                ci.setClassID(((JSONObject) classInfoList.get(i)).getString("ClassID"));
                            } catch (Exception e) {
                            }
                            try {
                                ci.setProductGradeID(((JSONObject) classInfoList.get(i)).getString("ProductGradeID"));
                            } catch (Exception e) {
                            }
                            try {
                                ci.setClassName(((JSONObject) classInfoList.get(i)).getString("ClassName"));
                            } catch (Exception e) {
                            }
                            try {
                                ci.setLocalServerAddress(((JSONObject) classInfoList.get(i)).getString("LocalServerAddress"));
                            } catch (Exception e) {
                            }
                            try {
                                ci.setDeploymentOptionNumber(((JSONObject) classInfoList.get(i)).getString("DeploymentOptionNumber"));
                            } catch (Exception e) {
                            }
                            try {
                                ci.setProductCode(((JSONObject) classInfoList.get(i)).getString("ProductCode"));
                            } catch (Exception e) {
                            }
                            try {
                                ci.setCachedurationindays(((JSONObject) classInfoList.get(i)).getString("CacheDurationInDays"));
                            } catch (Exception e) {
                            }
                            try {
                                ci.setClassrevisionnumber(((JSONObject) classInfoList.get(i)).getString("ClassRevisionNumber"));
                            } catch (Exception e) {
                            }
                            try {
                                ci.setProductdisplaycode(((JSONObject) classInfoList.get(i)).getString("ProductDisplayCode"));
                            } catch (Exception e) {
                            }
                            try {
                                ci.setTargetGradeCode(((JSONObject) classInfoList.get(i)).getString("TargetGradeCode"));
                            } catch (Exception e) {
                            }
                            try {
                                ci.setClassStartDate(((JSONObject) classInfoList.get(i)).getString("ClassStartDate"));
                            } catch (Exception e) {
                            }
                            String classStateStandardCode;
                            // ClassStateStandardCode, SectionName and DisplayOrder are read
                            // outside any per-field try. A missing key in any entry aborts the
                            // whole parse, not just that field.
                            if (!((JSONObject) classInfoList.get(i)).getString("ClassStateStandardCode").equalsIgnoreCase("")) {
                                classStateStandardCode = ((JSONObject) classInfoList.get(i)).getString("ClassStateStandardCode");
                            } else {
                                classStateStandardCode = "";
                            }
                            ci.ClassStateStandardCode = classStateStandardCode;
                            String sectionName;
                            // A blank section name is shown as "N/A".
                            if (!((JSONObject) classInfoList.get(i)).getString("SectionName").equalsIgnoreCase("")) {
                                sectionName = ((JSONObject) classInfoList.get(i)).getString("SectionName");
                            } else {
                                sectionName = "N/A";
                            }
                            ci.sectionName = sectionName;

                            try {
                                ci.classDisplayCode = ((JSONObject) classInfoList.get(i)).getString("ClassDisplayCode");
                            } catch (Exception e) {
                            }
                            //add check for blank _displayOrder
                            String displayOrder;
                            if (!((JSONObject) classInfoList.get(i)).getString("DisplayOrder").equalsIgnoreCase("")) {
                                displayOrder = ((JSONObject) classInfoList.get(i)).getString("DisplayOrder");
                            } else {
                                // MAX_NUMBER keeps growing across blank entries, so each blank
                                // gets its own order above every explicit one.
                                MAX_NUMBER = MAX_NUMBER + 1;
                                displayOrder = MAX_NUMBER + "";
                            }

                            ci.displayOrder = displayOrder;
                            try {
                                ci.hideClassForDisplay = ((JSONObject) classInfoList.get(i)).getString("HideClassForDisplay");
                            } catch (Exception e) {
                            }
                            // The class already selected in this session is marked with visiblity
                            // "H".
                            if (myApp.appConstants.selectedClass.getClassID().equals(ci.getClassID())) {
                                ci.visiblity = "H";
                            }
                            try {
                                ci.userRoleInClass = ((JSONObject) classInfoList.get(i)).getString("UserRoleInClass");
                            } catch (Exception e) {
                            }
                            classList.add(ci);
                        }
                        // ClassInfo is replaced only when a Status 200 response parses completely.
                        // On any other outcome the previous list stays.
                        myApp.appConstants.userInfo.ClassInfo = null;
                        myApp.appConstants.userInfo.ClassInfo = classList;
                    } else if (responseObj.getInt("Status") != 200) {
                        throw new Exception(responseObj.getJSONObject("Error").getString("ErrorUserDescription"));
                    }
                } catch (Exception e) {
                    // A status or parse error ends as a failed call does, with no stale list shown.
                    e.printStackTrace();
                    PostFailureWork(obj);
                    return;
                }
                // This runs only after success.
                // pendingClassNotificationCount is whatever the last pending-class response set,
                // and it stays 0 until one arrives.
                showClassListPopup(myApp.appConstants.userInfo.getClassInfo(), pendingClassNotificationCount);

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

    /**
     * Requests the pending list for the current user. The chooser and the progress layout are
     * shown before the call returns.
     */
    private void showPendingClassListPopUp() {
        ILITUtility.log(TAG, "getPendingClassList");
        // initialList is emptied in place rather than replaced, so
        // saveClassPreferencesForInstructor sends an empty array until the list is filled again.
        if (initialList != null) {
            initialList.clear();
        } else {
            initialList = new ArrayList<>();
        }
        classListView = (ListView) findViewById(R.id.listview);
        // Rows are not clickable and get a transparent selector. Pending rows are opened through
        // the adapter's OnOpenListener instead.
        classListView.setClickable(false);
        classListView.setSelector(new ColorDrawable(0));

        class_prglay.setVisibility(View.VISIBLE);
        clschooser.setVisibility(View.VISIBLE);
        CallWebAPI webAPI = new CallWebAPI(myApp);
        webAPI.GetPendingClassList(this, new DoWork() {
            @Override
            public void PostdoWork(Object obj) {
                ILITUtility.log(TAG, "getPendingClassList=>" + obj.toString());
                ArrayList<ILITPendingClassInfo> pendingclassList = new ArrayList<>();
                try {
                    JSONObject responseObj = new JSONObject(obj.toString());
                    JSONObject responseObj1 = new JSONObject(responseObj.toString());
                    if (responseObj1.has("Status") && responseObj1.getInt("Status") == 200) {
                        JSONArray pendingClassInfoList = responseObj1.getJSONArray("Content");
                        // The badge count is the raw length of Content. It is set before the
                        // entries are parsed, so it keeps that value even if an entry later
                        // throws.
                        pendingClassNotificationCount = pendingClassInfoList.length();
                        for (int i = 0; i < pendingClassInfoList.length(); i++) {
                            ILITPendingClassInfo ci = new ILITPendingClassInfo();
                            // EdCloudSectionName is read outside the per-field try, so a missing
                            // key stops the loop and no adapter is set.
                            String sectionName = ((JSONObject) pendingClassInfoList.get(i)).getString("EdCloudSectionName");
                            try {
                                ci.edCloudSectionID = (!((JSONObject) pendingClassInfoList.get(i)).getString("EdCloudSectionID").equalsIgnoreCase("")) ? (((JSONObject) pendingClassInfoList.get(i)).getString("EdCloudSectionID")) : "";
                            } catch (Exception e) {
                            }
                            try {
                                // The string "null" is treated as blank too, because org.json
                                // returns "null" from getString for a JSON null.
                                ci.edCloudSectionName = (!sectionName.equalsIgnoreCase("") && !sectionName.equalsIgnoreCase("null")) ? (((JSONObject) pendingClassInfoList.get(i)).getString("EdCloudSectionName")) : "";
                            } catch (Exception e) {
                            }

                            try {
                                // A blank status is shown as "N/A".
                                ci.classStatus = (!(((JSONObject) pendingClassInfoList.get(i)).getString("ClassStatus").equalsIgnoreCase("")) ? (((JSONObject) pendingClassInfoList.get(i)).getString("ClassStatus")) : "N/A");
                            } catch (Exception e) {
                            }
                            pendingclassList.add(ci);
                        }
                        if (pendingClassNotificationCount > 0) {
                            notificationContainer.setVisibility(View.VISIBLE);
                            pendingClassNotification.setText("" + pendingClassNotificationCount);
                        } else {
                            notificationContainer.setVisibility(View.GONE);
                        }
                        pendingClassadapter = new PendingClassListAdapter(ILITInstructorSessionActivity.this, pendingclassList);
                        classListView.setAdapter(pendingClassadapter);
                        class_prglay.setVisibility(View.GONE);
                    } else if (responseObj1.getInt("Status") != 200) {
                        throw new Exception(responseObj1.getJSONObject("Error").getString("ErrorUserDescription"));
                    }
                } catch (Exception e) {
                    // A non-200 status or a parse exception ends as a failed call does.
                    e.printStackTrace();
                    PostFailureWork(obj);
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
     * The pending form container is shown before the class-info request, so the form exists when
     * the response fills it.
     */
    @Override
    public void onPendingClassesOpen(ILITPendingClassInfo model) {
        class_prglay.setVisibility(View.VISIBLE);
        CallWebAPI webAPI = new CallWebAPI(myApp);
        ILITUtility.log(TAG, "getClassInfo");
        pendingClassContainer.setVisibility(View.VISIBLE);
        displayPendingClassInfo();
        webAPI.GetClassInfo(this, new DoWork() {
            @Override
            public void PostdoWork(Object obj) {
                ILITUtility.log(TAG, "GetClassInfo=>" + obj.toString());
                try {
                    JSONObject responseObj = new JSONObject(obj.toString());
                    if (responseObj.has("Status") && responseObj.getInt("Status") == 200) {
                        // Content is read as a string and parsed again. This works whether the
                        // server sends it as an object or as a JSON string.
                        JSONObject content = new JSONObject(responseObj.getString("Content"));
                        JSONArray newProductsDetails = content.getJSONArray("NewProducts");
                        productListitem = new ArrayList<>();
                        for (int i = 0; i < newProductsDetails.length(); i++) {
                            ProductDetails item = new ProductDetails();
                            item.ProductID = ((JSONObject) newProductsDetails.get(i)).getString("ProductID");
                            item.ProductName = ((JSONObject) newProductsDetails.get(i)).getString("ProductName");
                            item.ProductCode = ((JSONObject) newProductsDetails.get(i)).getString("ProductCode");
                            productListitem.add(item);
                        }
                        // With exactly one product, it is chosen automatically and the grade list
                        // is loaded. With several or none, the form receives the full product list
                        // so the choice is made there.
                        if (productListitem.size() == 1) {
                            productCode = productListitem.get(0).ProductCode;
                            productID = productListitem.get(0).ProductID;
                            getProductGradeList(content);
                        } else if (productListitem.size() > 1) {
                            // findFragmentByTag returns null when no fragment with this tag is
                            // attached. The form has to be in place before this response arrives.
                            pendingForm = (PendingClassFormFragment) getSupportFragmentManager().findFragmentByTag("pendingClassFragment");
                            pendingForm.setData(content, null, null, productListitem);
                        } else {
                            pendingForm = (PendingClassFormFragment) getSupportFragmentManager().findFragmentByTag("pendingClassFragment");
                            pendingForm.setData(content, null, null, productListitem);
                        }

                    } else if (responseObj.getInt("Status") != 200) {
                        // On an error status, progress is hidden, the form is closed and the alert
                        // is shown before the throw. The throw is then only printed by the catch
                        // below.
                        JSONObject errorObj = new JSONObject(responseObj.getString("Error"));
                        class_prglay.setVisibility(View.GONE);
                        closePendingClassesPopUpForm();
                        showAlert(errorObj.getString("ErrorUserDescription"), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
                        throw new Exception(responseObj.getJSONObject("Error").getString("ErrorUserDescription"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void PostFailureWork(Object obj) {
                ILITUtility.log(TAG, "Failed: GetClassInfo");
                // On failure only the progress layout is hidden. The pending container stays
                // visible.
                class_prglay.setVisibility(View.GONE);

            }
        }, myApp.appConstants.userInfo.getUserID(), model.edCloudSectionID);
    }

    /**
     * Holds the activity weakly, so queued messages don't keep a destroyed activity alive.
     * Messages that arrive after it is collected are dropped.
     */
    private static class jsHandler extends Handler {
        private final WeakReference<ILITInstructorSessionActivity> activityWeakReference;

        public jsHandler(ILITInstructorSessionActivity activity) {
            activityWeakReference = new WeakReference<ILITInstructorSessionActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ILITInstructorSessionActivity instructorSessionActivity = activityWeakReference.get();
            if (instructorSessionActivity != null) {
                // Every message, whatever its code, hides the progress indicator first.
                instructorSessionActivity.ShowHideProgress(false);
                switch (msg.what) {
                    // Code 200 carries the JSON string posted by JavascriptBridge.call. Parsing it
                    // here moves the work off the WebView's bridge thread onto this handler's
                    // thread.
                    case SUCESS_MESSAGE:
                        if (msg != null) {
                            instructorSessionActivity.ParseJsonParameter(msg.obj.toString());
                        }
                        break;

                    // Only a request; the runtime is free to ignore it.
                    case MEMORY_WARING_MESSAGE:
                        ILITUtility.log(TAG, "MEMORY_WARING_MESSAGE");
                        System.gc();
                        Runtime.getRuntime().gc();
                        break;
                }
            }

        }
    }

    /**
     * Second step for ilit20 products. It hands the class info, product grades, grade list and
     * product list to the form registered under the tag "pendingClassFragment". If no fragment has
     * that tag, the exception is only printed and the form gets no data.
     */
    private void getGradeList(final JSONObject getClassInfo, final ArrayList<ProductGradeListItem> productGradeListItem) {
        try {
            CallWebAPI webAPI = new CallWebAPI(myApp);
            webAPI.GetGradeList(this, new DoWork() {

                @Override
                public void PostdoWork(Object argObject) {
                    ILITUtility.log(TAG, "getGradeList=>" + argObject.toString());
                    try {
                        // Parsing the string form gives setData a separate JSONObject from the one
                        // captured by this callback.
                        JSONObject getClassInfoObj = new JSONObject(getClassInfo.toString());
                        JSONObject responseObj = new JSONObject(argObject.toString());
                        // Status must be present and equal 200. A missing Status or a non-200
                        // reply ends in an exception that is only printed, so the form is left
                        // unchanged.
                        if (responseObj.has("Status") && responseObj.getInt("Status") == 200) {
                            JSONArray gradeList = responseObj.getJSONArray("Content");
                            GradeListItem item;
                            ArrayList<GradeListItem> gradeListitem = new ArrayList<GradeListItem>();
                            for (int i = 0; i < gradeList.length(); i++) {
                                item = new GradeListItem();
                                // Each entry needs GradeID, GradeName and GradeCode; getString
                                // throws on a missing key, and the whole list is then dropped.
                                item.GradeID = ((JSONObject) gradeList.get(i)).getString("GradeID");
                                item.GradeName = ((JSONObject) gradeList.get(i)).getString("GradeName");
                                item.GradeCode = ((JSONObject) gradeList.get(i)).getString("GradeCode");
                                gradeListitem.add(item);
                            }

                            pendingForm = (PendingClassFormFragment) getSupportFragmentManager()
                                    .findFragmentByTag("pendingClassFragment");
                            pendingForm.setData(getClassInfoObj, productGradeListItem, gradeListitem, productListitem);


                        } else {
                            if (responseObj.getInt("Status") != 200) {
                                throw new Exception(responseObj.getJSONObject("Error").getString("ErrorUserDescription"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void PostFailureWork(Object argObject) {
                    ILITUtility.log(TAG, "Failed: getGradeList");
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * First step of filling the pending class form: fetches the product grades for productID, then
     * either fetches the grade list as well or hands the result straight to the form.
     */
    private void getProductGradeList(final JSONObject getClassInfo) {
        try {
            CallWebAPI webAPI = new CallWebAPI(myApp);
            webAPI.GetProductGradeList(this, new DoWork() {

                @Override
                public void PostdoWork(Object argObject) {
                    ILITUtility.log(TAG, "getProductGradeList=>" + argObject.toString());
                    try {
                        JSONObject getClassInfoObj = new JSONObject(getClassInfo.toString());
                        JSONObject responseObj = new JSONObject(argObject.toString());
                        if (responseObj.has("Status") && responseObj.getInt("Status") == 200) {
                            JSONArray gradeList = responseObj.getJSONArray("Content");
                            ProductGradeListItem item;
                            ArrayList<ProductGradeListItem> gradeListitem = new ArrayList<ProductGradeListItem>();
                            for (int i = 0; i < gradeList.length(); i++) {
                                item = new ProductGradeListItem();
                                item.ProductGradeID = ((JSONObject) gradeList.get(i)).getString("ProductGradeID");
                                item.GradeID = ((JSONObject) gradeList.get(i)).getString("GradeID");
                                item.GradeName = ((JSONObject) gradeList.get(i)).getString("GradeName");
                                item.GradeCode = ((JSONObject) gradeList.get(i)).getString("GradeCode");
                                item.GradeDescription = ((JSONObject) gradeList.get(i)).getString("GradeDescription");
                                item.ProductID = ((JSONObject) gradeList.get(i)).getString("ProductID");
                                item.ProductCode = ((JSONObject) gradeList.get(i)).getString("ProductCode");
                                item.ProductName = ((JSONObject) gradeList.get(i)).getString("ProductName");
                                item.GradeItemInfoPath = ((JSONObject) gradeList.get(i)).getString("GradeItemInfoPath");
                                item.DisplayName = ((JSONObject) gradeList.get(i)).getString("DisplayName");
                                item.RevisionNumber = ((JSONObject) gradeList.get(i)).getString("RevisionNumber");
                                item.TotalUnits = ((JSONObject) gradeList.get(i)).getString("TotalUnits");
                                item.TotalWeeksWithInGrade = ((JSONObject) gradeList.get(i)).getString("TotalWeeksWithInGrade");
                                item.TotalLessonsWithInGrade = ((JSONObject) gradeList.get(i)).getString("TotalLessonsWithInGrade");
                                item.StateStandards = ((JSONObject) gradeList.get(i)).getString("StateStandards");
                                gradeListitem.add(item);
                            }

                            // productCode must be non-null. The match ignores case, so "ILIT20"
                            // and "iLit20" both chain on to getGradeList. Any other code fills the
                            // form at once with a null grade list.
                            if (productCode.toLowerCase().startsWith("ilit20")) {
                                getGradeList(getClassInfo, gradeListitem);
                            } else {
                                pendingForm = (PendingClassFormFragment) getSupportFragmentManager()
                                        .findFragmentByTag("pendingClassFragment");
                                pendingForm.setData(getClassInfoObj, gradeListitem, null, productListitem);
                            }
                        } else {
                            if (responseObj.getInt("Status") != 200) {
                                throw new Exception(responseObj.getJSONObject("Error").getString("ErrorUserDescription"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void PostFailureWork(Object argObject) {
                    ILITUtility.log(TAG, "Failed: getProductGradeList");
                }
            }, productID);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * An existing form instance is reused. commit is asynchronous, so a lookup by this tag made
     * right after may not find the fragment until the transaction has run.
     */
    private void displayPendingClassInfo() {
        if (pendingForm == null) {
            pendingForm = new PendingClassFormFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.pendingClassLayoutContainerId, pendingForm, "pendingClassFragment");
        ft.commit();
    }

    /**
     * Saves the pending class form. After a 200 reply, the data set is reset only for a
     * single-product class that has started and whose product id changed. Every other case closes
     * the form and shows the list again.
     */
    @Override
    public void onPendingClassSave(final JSONObject selectedData) {
        ILITUtility.log(TAG, "data received=>" + selectedData.toString());
        try {
            CallWebAPI webAPI = new CallWebAPI(myApp);
            webAPI.UpdateClassForEasyBridgeLinkedClass(this, new DoWork() {

                @Override
                public void PostdoWork(Object argObject) {
                    ILITUtility.log(TAG, "UpdateClassForEasyBridgeLinkedClass=>" + argObject.toString());
                    try {
                        JSONObject responseObj = new JSONObject(argObject.toString());
                        if (responseObj.has("Status") && responseObj.getInt("Status") == 200) {
                            if (selectedData.getInt("NumberOfProduct") == 1) {
                                // && binds tighter than ||, so this reads as (Active and started)
                                // or (Inactive and started). Any other status falls through to
                                // closing the form.
                                if (selectedData.getString("Status").equalsIgnoreCase("Active") && selectedData.getBoolean("ClassStarted")
                                        || selectedData.getString("Status").equalsIgnoreCase("Inactive") && selectedData.getBoolean("ClassStarted")) {
                                    // A started class whose product changed needs its data set reset
                                    if (!selectedData.getString("OldProductId").equalsIgnoreCase(selectedData.getString("NewProductId"))) {
                                        // Here the form is closed and the list reshown only after
                                        // the reset call succeeds.
                                        resetPendingClass(selectedData.getString("ClassID"));
                                    } else {
                                        closePendingClassesPopUpForm();
                                        showPendingClassListPopUp();
                                    }
                                } else {
                                    closePendingClassesPopUpForm();
                                    showPendingClassListPopUp();
                                }
                            } else {
                                closePendingClassesPopUpForm();
                                showPendingClassListPopUp();
                            }
                        } else {
                            if (responseObj.getInt("Status") != 200) {
                                throw new Exception(responseObj.getJSONObject("Error").getString("ErrorUserDescription"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        closePendingClassesPopUpForm();
                        showAlert(e.getMessage(), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
                    }
                }

                // On failure the form is closed and progress hidden, but the pending list is not
                // shown again.
                @Override
                public void PostFailureWork(Object argObject) {
                    ILITUtility.log(TAG, "Failed: UpdateClassForEasyBridgeLinkedClass");
                    closePendingClassesPopUpForm();
                    class_prglay.setVisibility(View.GONE);
                }
            }, selectedData);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Resets a class's data set after its product changed. It returns to the pending list only on
     * a 200 reply.
     */
    private void resetPendingClass(final String classID) {
        try {
            CallWebAPI webAPI = new CallWebAPI(myApp);
            webAPI.ResetClassDataSetForEasyBridgeLinkedClass(this, new DoWork() {

                @Override
                public void PostdoWork(Object argObject) {
                    ILITUtility.log(TAG, "ResetClassDataSetForEasyBridgeLinkedClass=>" + argObject.toString());
                    try {
                        JSONObject responseObj = new JSONObject(argObject.toString());
                        if (responseObj.has("Status") && responseObj.getInt("Status") == 200) {
                            closePendingClassesPopUpForm();
                            showPendingClassListPopUp();
                        } else {
                            if (responseObj.getInt("Status") != 200) {
                                throw new Exception(responseObj.getJSONObject("Error").getString("ErrorUserDescription"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        closePendingClassesPopUpForm();
                        showAlert(e.getMessage(), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
                    }
                }

                @Override
                public void PostFailureWork(Object argObject) {
                    ILITUtility.log(TAG, "Failed: ResetClassDataSetForEasyBridgeLinkedClass");
                    closePendingClassesPopUpForm();
                    class_prglay.setVisibility(View.GONE);
                }
            }, classID);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onPendingClassClose() {
        closePendingClassesPopUpForm();
    }

    /**
     * The fragment is looked up by tag rather than taken from the field. Any exception here skips
     * hiding the container and the progress layout.
     */
    public void closePendingClassesPopUpForm() {
        try {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            pendingForm = (PendingClassFormFragment) manager.findFragmentByTag("pendingClassFragment");
            ft.remove(pendingForm);
            ft.commit();
            pendingClassContainer.setVisibility(View.GONE);
            class_prglay.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPendingClassRemove(JSONObject selectedData) {
        try {
            updatePendingClassNotification(selectedData.getString("ClassID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other calls, an error reply here also closes the form and hides the progress
     * layout, through the catch block.
     */
    public void updatePendingClassNotification(String classId) {
        CallWebAPI webAPI = new CallWebAPI(myApp);
        webAPI.UpdatePendingClassNotification(this, new DoWork() {

            @Override
            public void PostdoWork(Object argObject) {
                ILITUtility.log(TAG, "updatePendingClassNotification=>" + argObject.toString());
                try {
                    JSONObject responseObj = new JSONObject(argObject.toString());
                    if (responseObj.has("Status") && responseObj.getInt("Status") == 200) {
                        closePendingClassesPopUpForm();
                        showPendingClassListPopUp();
                    } else {
                        if (responseObj.getInt("Status") != 200) {
                            throw new Exception(responseObj.getJSONObject("Error").getString("ErrorUserDescription"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    closePendingClassesPopUpForm();
                    class_prglay.setVisibility(View.GONE);
                }
            }

            @Override
            public void PostFailureWork(Object argObject) {
                ILITUtility.log(TAG, "Failed: updatePendingClassNotification");
                closePendingClassesPopUpForm();
                class_prglay.setVisibility(View.GONE);
            }
        }, classId);
    }

    /**
     * Logout results: 0 shows progress, 2 is success, 1, 3 and 4 show the internet error alert,
     * and any other code just hides progress.
     */
    private static class LogoutHandler extends Handler {

        private final WeakReference<ILITInstructorSessionActivity> activityWeakReference;

        public LogoutHandler(ILITInstructorSessionActivity activity) {
            activityWeakReference = new WeakReference<ILITInstructorSessionActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ILITInstructorSessionActivity instructorSessionActivity = activityWeakReference.get();
            if (instructorSessionActivity != null) {
                switch (msg.what) {
                    case ILITHttpConnection.DID_START:
                        instructorSessionActivity.showProgressDialog();
                        break;
                    case ILITHttpConnection.DID_SUCCEED:
                        instructorSessionActivity.hideProgressDialog();
                        // Requires a non-null selected class in the shared app constants.
                        ILITInstructorApplication.getGATracker().send(MapBuilder.createEvent("Logout", "Logout",
                                myApp.appConstants.selectedClass.getClassName(), null)
                                .build());
                        long endDateTime = System.currentTimeMillis();
                        // The logout packet spans from logoutStartTime, which must be set before
                        // code 2 arrives, to now. It is recorded and the bulk log is sent before
                        // logging stops.
                        ILITEventLogger.getInstance(myApp).setLRSLogPacket("LO", "", "", instructorSessionActivity.logoutStartTime, endDateTime);
                        ILITEventLogger.getInstance(myApp).sendBulkLog();
                        ILITEventLogger.getInstance(myApp).stopLoggingEvent();
                        // Views are cleared before the activity finishes.
                        instructorSessionActivity.clearViews();

                        instructorSessionActivity.finishActivity();

                        break;
                    case ILITHttpConnection.DID_ERROR:
                    case ILITHttpConnection.SOCKET_TIME_OUT:
                    case ILITHttpConnection.HTTP_HOST_CONNECTION_EXCEPTION:
                        instructorSessionActivity.hideProgressDialog();
                        instructorSessionActivity.showAlert(instructorSessionActivity.getString(R.string.error_info_internet), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
                        break;
                    default:
                        instructorSessionActivity.hideProgressDialog();
                        break;
                }
            }

        }
    }

    /**
     * Handles results of the roster poll. Every outcome except 0 and a successful response with a
     * flagged token calls startStopRosterCall(true), so errors, timeouts and unknown codes all
     * keep the polling loop going.
     */
    private static class GetRosterForClassHandler extends Handler {

        private final WeakReference<ILITInstructorSessionActivity> activityWeakReference;

        public GetRosterForClassHandler(ILITInstructorSessionActivity activity) {
            activityWeakReference = new WeakReference<ILITInstructorSessionActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ILITInstructorSessionActivity instructorSessionActivity = activityWeakReference.get();
            if (instructorSessionActivity != null) {
                switch (msg.what) {
                    case ILITHttpConnection.DID_START:
                        break;
                    case ILITHttpConnection.DID_ERROR:
                        ILITUtility.log(TAG, "DID_ERROR " + msg.obj.toString());
                        instructorSessionActivity.startStopRosterCall(true);
                        break;
                    case ILITHttpConnection.DID_SUCCEED:
                        instructorSessionActivity.rosterResponse = null;
                        instructorSessionActivity.rosterResponse = instructorSessionActivity.convert
                                .convertRosterReadingBookID((String) msg.obj, "UserCurrentReadingBookID");
                        // The converted roster is compared with the cached raw roster. Only when
                        // it differs is the cache replaced and the username merge rebuilt;
                        // otherwise the cached merged roster is reused. For example, two identical
                        // polls in a row run addUserNametoRoaster once. rosterResponse must be
                        // non-null here, since equals is called on it.
                        if (!instructorSessionActivity.rosterResponse.equals(myApp.appConstants.responseRoaster)) {
                            myApp.appConstants.responseRoaster = null;
                            myApp.appConstants.mergedRosterResponse = null;
                            myApp.appConstants.responseRoaster = instructorSessionActivity.rosterResponse;
                            myApp.appConstants.mergedRosterResponse = ILITMessagePackets.addUserNametoRoaster(myApp,
                                    instructorSessionActivity.rosterResponse);
                            instructorSessionActivity.rosterResponse = myApp.appConstants.mergedRosterResponse;
                        } else {
                            instructorSessionActivity.rosterResponse = myApp.appConstants.mergedRosterResponse;
                        }
                        // The student list and its adapter are rebuilt only while the students
                        // popup is showing; otherwise only the cached roster is updated.
                        if (instructorSessionActivity.rosterResponse != null && instructorSessionActivity.studentsPopup != null
                                && instructorSessionActivity.studentsPopup.isShowing()) {
                            instructorSessionActivity.studentList = ILITMessagePackets
                                    .getStudentList(instructorSessionActivity.rosterResponse);
                            if (instructorSessionActivity.studentList != null && instructorSessionActivity.studentListView != null) {
                                StudentListAdapter adapter = new StudentListAdapter(instructorSessionActivity.getApplicationContext(),
                                        instructorSessionActivity.studentList);
                                instructorSessionActivity.studentListView.setAdapter(adapter);
                            }
                        }

                        // Polling restarts after a successful response only when checkInvalidToken
                        // returns false; otherwise the roster calls stop here.
                        if (!instructorSessionActivity.checkInvalidToken(instructorSessionActivity.rosterResponse)) {
                            instructorSessionActivity.startStopRosterCall(true);
                        }

                        break;
                    case ILITHttpConnection.SOCKET_TIME_OUT:
                        ILITUtility.log(TAG, "SOCKET_TIME_OUT " + msg.obj.toString());
                        instructorSessionActivity.startStopRosterCall(true);
                        break;
                    case ILITHttpConnection.HTTP_HOST_CONNECTION_EXCEPTION:
                        ILITUtility.log(TAG, "HTTP_HOST_CONNECTION_EXCEPTION " + msg.obj.toString());
                        instructorSessionActivity.startStopRosterCall(true);
                        break;
                    default:
                        ILITUtility.log(TAG, "IN DEFALUT");
                        instructorSessionActivity.startStopRosterCall(true);
                        break;
                }
            }
        }
    }

	/**
	 * Reacts to on-demand download progress and unzip results, chaining the next
	 * download or launch step by the content type carried in msg.arg1.
	 */
	private static class OnDemandHandler extends Handler {
    	
    	/**
    	 * A weak reference keeps queued messages from holding a finished activity in memory. Once
    	 * it has been destroyed (its class and grade are cleared then) or collected, messages are
    	 * dropped.
    	 */
    	private final WeakReference<ILITInstructorSessionActivity> activityWeakReference; 

    	public OnDemandHandler(ILITInstructorSessionActivity activity) {
    		super();
    		activityWeakReference = new WeakReference<ILITInstructorSessionActivity>(activity);
    	}

    	public void handleMessage(Message msg) {
    		
    		
    		ILITInstructorSessionActivity instructorSessionActivity = activityWeakReference.get();
			if (instructorSessionActivity != null && !instructorSessionActivity.isDestroyed()) {

				Bundle bundle = msg.getData();
				switch (msg.what) {
				
					case DOWNLOAD_STARTED:
						// Download started. The flag stays set until the finish message (3) clears
						// it, whether the download worked or not.
						instructorSessionActivity.isDownloading = true;	
						instructorSessionActivity.showBackgroundProgress();
						break;
	
					case ILITOnDemandUnzip.UNZIP_COMPLETED:
						instructorSessionActivity.isExtracting = false;		
						ILITUtility.log(TAG, "UNZIP_COMPLETED : " );
						// Each unzip type starts the next step of its chain. Lesson: js 15, image
						// 16 (which launches the lesson and then fetches audio), audio 18, video
						// 19. Assignment: js 21, image 22, audio 23, video 24 (which sends the
						// launch packet). Ebook: js 17, images 20 (which opens the ebook).
						if(msg.arg1 == ILITOnDemandUnzip.UNZIP_TYPE_JSON) {
							instructorSessionActivity.getMediaOnDevice(CONTENT_TYPE_MEDIA);
						} else if(msg.arg1 == ILITOnDemandUnzip.UNZIP_TYPE_JSON_ASSIGNMENT) {
							instructorSessionActivity.getMediaOnDevice(CONTENT_TYPE_MEDIA_ASSIGNMENT);
						} else if(msg.arg1 == ILITOnDemandUnzip.UNZIP_TYPE_MEDIA) {
							instructorSessionActivity.launchLesson();
							// The lesson opens once its images are in place. Audio, and after it
							// video, keep downloading in the background.
							instructorSessionActivity.hideProgressDialog();
							instructorSessionActivity.getAudioOnDevice(CONTENT_TYPE_AUDIO);
						} else if (msg.arg1 == ILITOnDemandUnzip.UNZIP_TYPE_MEDIA_ASSIGNMENT) {
							instructorSessionActivity.getAudioOnDevice(CONTENT_TYPE_AUDIO_ASSIGNMENT);
						} else if (msg.arg1 == ILITOnDemandUnzip.UNZIP_TYPE_AUDIO_ASSIGNMENT) {
							instructorSessionActivity.getVideoOnDevice(CONTENT_TYPE_VIDEO_ASSIGNMENT);
						} else if (msg.arg1 == ILITOnDemandUnzip.UNZIP_TYPE_VIDEO_ASSIGNMENT){
							instructorSessionActivity.createAssignmentLaunchPacket();
							instructorSessionActivity.hideProgressDialog();
						} else if (msg.arg1 == ILITOnDemandUnzip.UNZIP_TYPE_AUDIO) {
							instructorSessionActivity.getVideoOnDevice(CONTENT_TYPE_VIDEO);
						} else if (msg.arg1 == ILITOnDemandUnzip.UNZIP_TYPE_VIDEO){
							// Last step of the lesson chain: with video extracted, the download
							// progress layout is hidden.
							instructorSessionActivity.prg_lay_downlaod.setVisibility(View.INVISIBLE);
						} else if (msg.arg1 == ILITOnDemandUnzip.UNZIP_TYPE_EBOOK){
							instructorSessionActivity.getEbookMediaOnDevice();
						} else if (msg.arg1 == ILITOnDemandUnzip.UNZIP_TYPE_EBOOK_MEDIA)
							instructorSessionActivity.launchEbook(true);
						break;
	
					case ILITOnDemandUnzip.UNZIP_STARTED:
						// Set when an unzip starts and cleared by the completion message (13).
						instructorSessionActivity.isExtracting = true;
						break;
	
					case DOWNLOAD_COMPLETED:
						String url = bundle.getString("downloadURL");
						Boolean success = bundle.getBoolean("isSuccess");
	
						ILITUtility.log(TAG,"iSDownloaded : " + url + " isSuccess : "+ success);
	
						instructorSessionActivity.isDownloading = false;
						

						instructorSessionActivity.hideBackgroundProgress();
						// The download task has ended, so the reference is dropped;
						// hideBackgroundProgress runs whether the download succeeded or failed.
						instructorSessionActivity.currentAsync = null;
						
						if (success){
							// An AsyncTask instance can run only once, so every successful
							// download gets a new unzip task; the unzip type set on it is what
							// comes back as msg.arg1 when unzip completes.
							instructorSessionActivity.unzipTask = new ILITOnDemandUnzip();
							instructorSessionActivity.unzipTask.setUnzipHandler(instructorSessionActivity.OnDemandHandler);
						}
						
						// msg.arg1 is the download type and picks the DB flag, zip name and unzip
						// type. Values not listed here, such as the lesson js download, fall
						// through to the block after this chain.
						if (msg.arg1 == CONTENT_TYPE_MEDIA){
							/*	Log events    */
							if (success) {
								// Foreground URLs build up across the js and image downloads, for
								// example "js-url," followed by "image-url". The whole list goes
								// into one CD-FGD log entry and is then reset to "" for the next
								// item.
								instructorSessionActivity.fgURL  += url;
								ILITEventLogger.getInstance(myApp).setSysLogPacket("CD-FGD", instructorSessionActivity.currentItemId, instructorSessionActivity.fdStartTime, System.currentTimeMillis(), instructorSessionActivity.fgURL);
								instructorSessionActivity.fgURL = "";
								DBHelper database = DBHelper.getInstance(myApp,instructorSessionActivity.getApplicationContext());
								database.updateValue(instructorSessionActivity.currentItemId, myApp.appConstants.selectedClass.productCode, "IS_IMAGE_DOWNLOADED", true);												
								instructorSessionActivity.unzipTask.setUnzipType(ILITOnDemandUnzip.UNZIP_TYPE_MEDIA);
								instructorSessionActivity.unzipTask.execute(new String[]{instructorSessionActivity.currentItemId+"_image.zip", ILITMessagePackets.getLessonAssetsPath(myApp, instructorSessionActivity.currentItemId, 16)});											
							}
							break;
						}
						else if (msg.arg1 == CONTENT_TYPE_AUDIO){
							if (success) {
								// The audio URL is followed by a comma, and the video URL is
								// appended later, so one CD-BGD entry covers both background
								// downloads.
								instructorSessionActivity.bgURL += url + ",";
								DBHelper database = DBHelper.getInstance(myApp,instructorSessionActivity.getApplicationContext());
								database.updateValue(instructorSessionActivity.currentItemId, myApp.appConstants.selectedClass.productCode, "IS_AUDIO_DOWNLOADED", true);												
								instructorSessionActivity.unzipTask.setUnzipType(ILITOnDemandUnzip.UNZIP_TYPE_AUDIO);
								instructorSessionActivity.unzipTask.execute(new String[]{instructorSessionActivity.currentItemId+"_audio.zip", ILITMessagePackets.getLessonAssetsPath(myApp, instructorSessionActivity.currentItemId, 18)});
							}
							break;
						}
						else if (msg.arg1 == CONTENT_TYPE_VIDEO_ASSIGNMENT){
							if (success) {
								instructorSessionActivity.bgURL += url;
								ILITEventLogger.getInstance(myApp).setSysLogPacket("CD-BGD", instructorSessionActivity.currentItemId, instructorSessionActivity.bdStartTime, System.currentTimeMillis(), instructorSessionActivity.bgURL);
								instructorSessionActivity.bgURL = "";
								DBHelper database = DBHelper.getInstance(myApp,instructorSessionActivity.getApplicationContext());
								database.updateValue(instructorSessionActivity.currentItemId, myApp.appConstants.selectedClass.productCode, "IS_VIDEO_DOWNLOADED", true);												
								instructorSessionActivity.unzipTask.setUnzipType(ILITOnDemandUnzip.UNZIP_TYPE_VIDEO_ASSIGNMENT);
								// The assignment video is extracted to the same lesson asset path
								// (key 19) as in the lesson chain, but with unzip type 24 so that
								// completion sends the assignment launch packet instead.
								instructorSessionActivity.unzipTask.execute(new String[]{instructorSessionActivity.currentItemId+"_video.zip", ILITMessagePackets.getLessonAssetsPath(myApp, instructorSessionActivity.currentItemId, 19)});

							}
							break;
						}
						else if (msg.arg1 == CONTENT_TYPE_AUDIO_ASSIGNMENT){
							if (success) {
								instructorSessionActivity.bgURL += url +",";
								DBHelper database = DBHelper.getInstance(myApp,instructorSessionActivity.getApplicationContext());
								database.updateValue(instructorSessionActivity.currentItemId, myApp.appConstants.selectedClass.productCode, "IS_AUDIO_DOWNLOADED", true);																			
								instructorSessionActivity.unzipTask.setUnzipType(ILITOnDemandUnzip.UNZIP_TYPE_AUDIO_ASSIGNMENT);
								instructorSessionActivity.unzipTask.execute(new String[]{instructorSessionActivity.currentItemId+"_audio.zip", ILITMessagePackets.getLessonAssetsPath(myApp, instructorSessionActivity.currentItemId, 18)});
							}
							break;
						}
						else if (msg.arg1 == CONTENT_TYPE_MEDIA_ASSIGNMENT ){
							if (success) {
								instructorSessionActivity.fgURL += url;
								// Unlike the lesson image case, this entry logs only the current
								// url, and the collected fgURL is then discarded.
								ILITEventLogger.getInstance(myApp).setSysLogPacket("CD-FGD", instructorSessionActivity.currentItemId, instructorSessionActivity.fdStartTime, System.currentTimeMillis(), url);
								instructorSessionActivity.fgURL = "";
								DBHelper database = DBHelper.getInstance(myApp,instructorSessionActivity.getApplicationContext());
								database.updateValue(instructorSessionActivity.currentItemId, myApp.appConstants.selectedClass.productCode, "IS_IMAGE_DOWNLOADED", true);																			
								instructorSessionActivity.unzipTask.setUnzipType(ILITOnDemandUnzip.UNZIP_TYPE_MEDIA_ASSIGNMENT);
								instructorSessionActivity.unzipTask.execute(new String[]{instructorSessionActivity.currentItemId+"_image.zip", ILITMessagePackets.getLessonAssetsPath(myApp, instructorSessionActivity.currentItemId, 16)});
							}
							break;
						}
						else if (msg.arg1 == CONTENT_TYPE_JSON_ASSIGNMENT){
							
							if (success) {
								instructorSessionActivity.fgURL += url+",";
								DBHelper database = DBHelper.getInstance(myApp,instructorSessionActivity.getApplicationContext());
								database.updateValue(instructorSessionActivity.currentItemId, myApp.appConstants.selectedClass.productCode, "IS_JSON_DOWNLOADED", true);												
								// Assignment js goes into the grade assignment folder for
								// currentItemId; the unzip type 21 then leads on to the assignment
								// image download (31).
								String location = myApp.appConstants.location + File.separator+ myApp.appConstants.productAssignmentFolderPath+myApp.appConstants.gradeinfo.GradeCode + File.separator + instructorSessionActivity.currentItemId;
								instructorSessionActivity.unzipTask.setUnzipType(ILITOnDemandUnzip.UNZIP_TYPE_JSON_ASSIGNMENT);
								instructorSessionActivity.unzipTask.execute(new String[]{instructorSessionActivity.currentItemId+"_js.zip", location});
							}
							break;
						}
						else if (msg.arg1 == CONTENT_TYPE_VIDEO){
							if (success) {
								instructorSessionActivity.bgURL += url;
								ILITEventLogger.getInstance(myApp).setSysLogPacket("CD-BGD", instructorSessionActivity.currentItemId, instructorSessionActivity.bdStartTime, System.currentTimeMillis(), instructorSessionActivity.bgURL);
								instructorSessionActivity.bgURL = "";
								DBHelper database = DBHelper.getInstance(myApp,instructorSessionActivity.getApplicationContext());
								database.updateValue(instructorSessionActivity.currentItemId, myApp.appConstants.selectedClass.productCode, "IS_VIDEO_DOWNLOADED", true);
								instructorSessionActivity.unzipTask.setUnzipType(ILITOnDemandUnzip.UNZIP_TYPE_VIDEO);
								instructorSessionActivity.unzipTask.execute(new String[]{instructorSessionActivity.currentItemId+"_video.zip", ILITMessagePackets.getLessonAssetsPath(myApp, instructorSessionActivity.currentItemId, 19)});
							}
							break;
						}
						else if (msg.arg1 == CONTENT_TYPE_EBOOK){
							
							if (success) {
								DBHelper database = DBHelper.getInstance(myApp,instructorSessionActivity.getApplicationContext());
								database.updateValue(instructorSessionActivity.currentEbookId, myApp.appConstants.selectedClass.productCode, "IS_JSON_DOWNLOADED", true);																			
								
								String location = myApp.appConstants.location + File.separator+ myApp.appConstants.productLibraryFolderPath + instructorSessionActivity.currentEbookId;
								
								instructorSessionActivity.fgURL += url +",";
								instructorSessionActivity.unzipTask.setUnzipType(ILITOnDemandUnzip.UNZIP_TYPE_EBOOK);
								instructorSessionActivity.unzipTask.execute(new String[]{instructorSessionActivity.currentEbookId+"_js.zip", location});
							}
							else {
								// A failed ebook download also hides the progress dialog and the
								// PDF view, so the user is not left waiting on a blank ebook.
								if (!myApp.appConstants.CONTENT_BASE_URL.equals(myApp.appConstants.gradeinfo.ContentBaseURL) && !url.startsWith(myApp.appConstants.CLOUD_URL)){
									instructorSessionActivity.getContentFromCloud(msg.arg1);
								}
								
								if (instructorSessionActivity.progressDialog != null && instructorSessionActivity.progressDialog.isShowing())
									instructorSessionActivity.hideProgressDialog();
								
								if ( instructorSessionActivity.pdfView !=null && instructorSessionActivity.pdfView.isShown())
									instructorSessionActivity.pdfView.setVisibility(View.INVISIBLE);
							}
							break;
						}
						else if (msg.arg1 == CONTENT_TYPE_EBOOK_MEDIA){
							
							if (success) {
								instructorSessionActivity.hideBackgroundProgress();
								instructorSessionActivity.fgURL += url;
								ILITEventLogger.getInstance(myApp).setSysLogPacket("CD-FGD", instructorSessionActivity.currentEbookId, instructorSessionActivity.ebookStartTime, System.currentTimeMillis(), instructorSessionActivity.fgURL);
								instructorSessionActivity.fgURL  = "";
								DBHelper database = DBHelper.getInstance(myApp,instructorSessionActivity.getApplicationContext());
								database.updateValue(instructorSessionActivity.currentEbookId, myApp.appConstants.selectedClass.productCode, "IS_IMAGE_DOWNLOADED", true);												
								// Ebook images go into the ebook's media subfolder, while its js
								// goes into the ebook root folder.
								String location = myApp.appConstants.location + File.separator+ myApp.appConstants.productLibraryFolderPath + instructorSessionActivity.currentEbookId+"/media";
								instructorSessionActivity.unzipTask.setUnzipType(ILITOnDemandUnzip.UNZIP_TYPE_EBOOK_MEDIA);
								instructorSessionActivity.unzipTask.execute(new String[]{instructorSessionActivity.currentEbookId+"_image.zip", location});
							}
							else {
								if (!myApp.appConstants.CONTENT_BASE_URL.equals(myApp.appConstants.gradeinfo.ContentBaseURL) && !url.startsWith(myApp.appConstants.CLOUD_URL)){
									instructorSessionActivity.getContentFromCloud(msg.arg1);
								}
	
								
								if (instructorSessionActivity.progressDialog != null && instructorSessionActivity.progressDialog.isShowing())
									instructorSessionActivity.hideProgressDialog();
								
								if (instructorSessionActivity.pdfView!=null && instructorSessionActivity.pdfView.isShown())
									instructorSessionActivity.pdfView.setVisibility(View.INVISIBLE);
							}
							break;						
						}
	
						// Lesson js download: after it is unzipped (type 15), the lesson image
						// download (6) starts.
						if (success) {
							instructorSessionActivity.fgURL += url +",";
							DBHelper database = DBHelper.getInstance(myApp,instructorSessionActivity.getApplicationContext());
							database.updateValue(instructorSessionActivity.currentItemId, myApp.appConstants.selectedClass.productCode, "IS_JSON_DOWNLOADED", true);												
							String location = myApp.appConstants.location + File.separator+ myApp.appConstants.productAssignmentFolderPath+myApp.appConstants.gradeinfo.GradeCode + File.separator + instructorSessionActivity.currentItemId;
							instructorSessionActivity.unzipTask.setUnzipType(ILITOnDemandUnzip.UNZIP_TYPE_JSON);
							instructorSessionActivity.unzipTask.execute(new String[]{instructorSessionActivity.currentItemId+"_js.zip", location});
						}
						else {
							// Only a different grade content base URL triggers a cloud retry, once,
							// and it always asks for type 5 rather than msg.arg1. A failed image,
							// audio or video download gets no retry; isDownloading is simply
							// cleared.
							if (!myApp.appConstants.CONTENT_BASE_URL.equals(myApp.appConstants.gradeinfo.ContentBaseURL) && !url.startsWith(myApp.appConstants.CLOUD_URL)){
								instructorSessionActivity.getContentFromCloud(CONTENT_TYPE_JSON);
							}
						}
						break;
	
					case DOWNLOAD_IN_PROGRESS:
						instructorSessionActivity.currentDownloadURL = bundle.getString("downloadURL");
						// Only downloadURLTV is null-checked; downloadStatusTV is assumed to exist
						// whenever it does.
						if (instructorSessionActivity.downloadURLTV != null) {
							instructorSessionActivity.downloadURLTV.setText(instructorSessionActivity.currentDownloadURL); 
							instructorSessionActivity.downloadStatusTV.setText("[...]");
						}
						break;
				}
				super.handleMessage(msg);
		  }
        }
    }

	/**
	 * Reacts to sketch canvas results and memory warnings.
	 */
	private static class SketchHandler extends Handler {
		/**
		 * Weak reference for the same reason as in OnDemandHandler: pending sketch messages must
		 * not keep the activity alive.
		 */
		private final WeakReference<ILITInstructorSessionActivity> activityWeakReference; 
        public SketchHandler(ILITInstructorSessionActivity activity) {
    		super();
    		activityWeakReference = new WeakReference<ILITInstructorSessionActivity>(activity);
    	}
        public void handleMessage(Message msg) {
			ILITInstructorSessionActivity instructorSessionActivity = activityWeakReference.get();
			if (instructorSessionActivity != null) {
	            switch (msg.what) {
	            case SUCESS_MESSAGE:
	            	ILITUtility.log(TAG, "sketchHandler SUCESS_MESSAGE");
	            	// The sketch result restores full screen only while an image is expanded;
	            	// otherwise nothing changes.
	            	if (instructorSessionActivity.isExpandImage){
	            		if (instructorSessionActivity.sketchToolHandleButton != null) instructorSessionActivity.sketchToolHandleButton.setVisibility(View.VISIBLE);
						instructorSessionActivity.OnFullScreenMode();
	            	}		
					break;
	                
	            case MEMORY_WARING_MESSAGE:
	            	ILITUtility.log(TAG, "MEMORY_WARING_MESSAGE");
	            	// Both calls only ask for a collection, and the VM may ignore them.
	            	System.gc();
	            	Runtime.getRuntime().gc();
	            	break;

	            }
			}
        }
    }

    /**
     * A static handler holding the activity only through a WeakReference, so queued survey
     * messages don't keep a finished activity alive; once it is collected, they are dropped.
     */
    private static class SurveyResponseHandler extends Handler {

        private final WeakReference<ILITInstructorSessionActivity> activityWeakReference;

        public SurveyResponseHandler(ILITInstructorSessionActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ILITInstructorSessionActivity instructorSessionActivity = activityWeakReference.get();
            if (instructorSessionActivity != null) {
                switch (msg.what) {
                    case ILITHttpConnection.DID_ERROR:
                        // msg.obj must be non-null for cases 1, 3 and 4, since it is turned into a
                        // string for the log.
                        ILITUtility.log(ILITInstructorSessionActivity.TAG, "DID_ERROR " + msg.obj.toString());
                        instructorSessionActivity.callSurveyResults();
                        break;
                    case ILITHttpConnection.DID_SUCCEED:
                        String libResultString = (String) msg.obj;
                        // The next survey request is made only when the token is valid, so an
                        // invalid token ends the polling loop. The error cases (1, 3, 4) always
                        // request again.
                        if (!instructorSessionActivity.checkInvalidToken(libResultString)) {
                            ILITUtility.log(ILITInstructorSessionActivity.TAG, "surveyResponseHandler :" + libResultString);
                            //Call JS to process response for  handling student response
                            if (instructorSessionActivity.ilitwebView != null) {
                                // The text goes as a JavaScript string literal, its '%' escaped
                                // too, since the web view percent-decodes the URL first.
                                instructorSessionActivity.ilitwebView.loadUrl("javascript:showStudentResponse('" + escapeForJsString(libResultString) + "')");
                            }
                            instructorSessionActivity.callSurveyResults();
                        }
                        break;
                    case ILITHttpConnection.SOCKET_TIME_OUT:
                        ILITUtility.log(ILITInstructorSessionActivity.TAG, "SOCKET_TIME_OUT " + msg.obj.toString());
                        instructorSessionActivity.callSurveyResults();
                        break;
                    case ILITHttpConnection.HTTP_HOST_CONNECTION_EXCEPTION:
                        ILITUtility.log(ILITInstructorSessionActivity.TAG, "HTTP_HOST_CONNECTION_EXCEPTION " + msg.obj.toString());
                        instructorSessionActivity.callSurveyResults();
                        break;
                    default:
                        break;
                }
                // Reached only while the activity is still alive.
                super.handleMessage(msg);
            }
        }
    }
}
