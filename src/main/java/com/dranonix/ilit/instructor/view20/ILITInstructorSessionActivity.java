package com.dranonix.ilit.instructor.view20;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dranonix.ilit.core.ILITBroadcastItem;
import com.dranonix.ilit.core.ILITSessionItem;
import com.dranonix.ilit.core.TabItem;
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ILITInstructorSessionActivity extends StateSafeClass
		implements PendingClassFormFragment.ILITPendingClassListener,PendingClassListAdapter.OnOpenListener,
	CustomClassListAdapter.OnHideListener,CommonResponseCode,ILITCustomDialogError.ILITCustomDialogErrorListener,ILITCanvasView.ILITCanvasListener,ILITInstructorSketchToolBarView.ILITInstructorSketchToolbarListener,
	View.OnClickListener,ILITWebview.ILITWebviewListener,ILITPDFView.ILITPDFViewListener, ILITSketchColorPoupuView.ILITSketchColorbarListener,DownloadQueueManager.DownloadQueueListener
	{
		
		private int SCREEN_HEIGHT=480;
        private boolean isFullScreenMode=false;
        private boolean isExpandImage=false;
        private boolean canShowDYKPopup;
       
        public RelativeLayout scribbleContainer;
        
        private ILITSessionItem currentProjectedItem;
        private ILITBroadcastItem currentBroadcastItem;
        public RelativeLayout footerBarContainer;
        private View projectHitView;
        private View broadcastHitView;
        private TextView broadcastStatusView;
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
		private ILITWebview ilitwebView;
		
		private String currentItemId="";
		private long perfStartTime;
		private long plannerStartTime;
		private long lessonStartTime;
		private long assignmentStartTime;
		private long libraryStartTime;
		private long msgStartTime;
		private String currentSelectedClassPopUpTab;
		private Runnable mRunnable;
       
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
                    
                	TabItem snapShotTab=new TabItem("Planner");
                    snapShotTab.setTabDrawable(getResources().getDrawable(R.drawable.planner_button_state));
                    tabsToAdded.add(snapShotTab);
            
                    TabItem organizerTab=new TabItem("Lessons");
                    organizerTab.setTabDrawable(getResources().getDrawable(R.drawable.lessons_button_state));
                    tabsToAdded.add(organizerTab);
            
                    TabItem setupTab=new TabItem("Messages");
                    setupTab.setTabDrawable(getResources().getDrawable(R.drawable.messages_btn_state));
                    tabsToAdded.add(setupTab);    
                   
                    setupTabBarItems(tabsToAdded,tabsToRemoved,"Planner");
      
                    broadcastStatusView.setText("Broadcast");
                    broadcastStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_offline, 0, 0, 0);
                    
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
       
        private String classSettings;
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
                   		msg.what=200;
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
    			    			showAlert("Error in class user information", 3);
    						}

    					} catch (JSONException e) { e.printStackTrace(); 
    					}

    				}
    			}
    			@Override
    			public void PostFailureWork(Object obj) { }
    		});
       }
}
