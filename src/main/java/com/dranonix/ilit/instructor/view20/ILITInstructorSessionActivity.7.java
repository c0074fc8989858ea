package com.dranonix.ilit.instructor.view20;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dranonix.ilit.instructor.canvas.ILITInstructorSketchToolBarView;
import com.dranonix.ilit.network.callservice.CallWebAPI;
import com.dranonix.ilit.network.callservice.DoWork;
import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.subview.CustomClassListAdapter;
import com.dranonix.ilit.subview.ILITCustomDialogError;
import com.dranonix.ilit.subview.PendingClassFormFragment;
import com.dranonix.ilit.subview.PendingClassListAdapter;
import com.dranonix.ilit.utility.CommonResponseCode;
import com.dranonix.ilit.utility.Converter;
import com.dranonix.ilit.utility.DownloadQueueManager;
import com.dranonix.ilit.utility.ILITMessagePackets;
import com.dranonix.ilit.utility.ILITUtility;
import com.dranonix.ilitinstructor.view.sketch.ILITCanvasView;
import com.dranonix.ilitinstructor.view.sketch.ILITSketchColorPoupuView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the instructor session screen. Most results reach the page by loading javascript:
 * callback URLs on ilitwebView, and each is skipped while the web view is null.
 */
public class ILITInstructorSessionActivity extends StateSafeClass implements PendingClassFormFragment.ILITPendingClassListener,PendingClassListAdapter.OnOpenListener,
        CustomClassListAdapter.OnHideListener,CommonResponseCode,ILITCustomDialogError.ILITCustomDialogErrorListener,ILITCanvasView.ILITCanvasListener,
        ILITInstructorSketchToolBarView.ILITInstructorSketchToolbarListener,View.OnClickListener,ILITWebview.ILITWebviewListener,ILITPDFView.ILITPDFViewListener,ILITSketchColorPoupuView.ILITSketchColorbarListener,DownloadQueueManager.DownloadQueueListener {

    public String prevItemID = "";
    private long bdStartTime;
    private ILITWebview ilitwebView;
    private LinearLayout bottomBarTabLayout;
    private Button lessonsButton;
    /**
     * These start empty but can become null after a response without Content, so readers check
     * both null and empty.
     */
    private String currentItemId = "", currentWeekNumber = "", currentUnitNumber = "", currentEbookId = "";
    /**
     * This holds the last MaxRevisionNumber from a gradebook response with status 200.
     */
    private String maxCacheRevision;
    private String classSettings;
    private TextView notificationView;
    private String teachFrom;
    private Converter convert;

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
            showAlert(e.getMessage(),3);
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

    // Joins the version parts (missing ones as 0) into one number each and checks whether v1 is newer than the installed version.
    private boolean compareAppUpdateVersions(String v1) {
        boolean found = false;
        ILITUtility.log(TAG,"compareAppUpdateVersions : v1 "+v1);
        // An empty AppVersion returns false without comparing anything.
        if(!v1.equalsIgnoreCase("")){
            String[] values1 = v1.split("\\.");
            String[] values2 = myApp.versionName.split("\\.");
            String val1 = "";
            String val2 = "";
            int counter;
            if (values1.length > values2.length) {
                counter = values1.length;
            }else{
                counter = values2.length;
            }
            for (int i = 0; i < counter; i++) {
                // Parts are concatenated as digit strings, not added, and a missing part becomes
                // "0". Example: v1 "3.1" against installed "3.0.5" gives counter 3, val1 "310" and
                // val2 "305", so 310 > 305 returns true.
                val1 += i < values1.length ? values1[i] : 0;
                val2 += i < values2.length ? values2[i] : 0;
            }
            // Every part must be digits and the joined string must fit in an int. Otherwise
            // parseInt throws NumberFormatException, which the caller's JSONException catch does
            // not handle.
            if (Integer.parseInt(val1) > Integer.parseInt(val2)) {
                found =  true;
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
                getAudioOnDevice(8);
            } else if (!(isVideoExists(currentItemId))) {
                bdStartTime = System.currentTimeMillis();
                getVideoOnDevice(9);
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
                getAudioOnDevice(33);
            } else if(!(isVideoExists(currentItemId))){
                getVideoOnDevice(34);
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
}
