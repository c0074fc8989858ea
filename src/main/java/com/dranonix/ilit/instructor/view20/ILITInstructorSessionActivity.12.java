package com.dranonix.ilit.instructor.view20;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dranonix.ilit.core.ILITClassInfo;
import com.dranonix.ilit.core.ILITPendingClassInfo;
import com.dranonix.ilit.core.ProductDetails;
import com.dranonix.ilit.instructor.canvas.ILITInstructorSketchToolBarView;
import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilit.network.callservice.CallWebAPI;
import com.dranonix.ilit.network.callservice.DoWork;
import com.dranonix.ilit.sqllite.DBHelper;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ILITInstructorSessionActivity extends StateSafeClass implements PendingClassFormFragment.ILITPendingClassListener, PendingClassListAdapter.OnOpenListener, CustomClassListAdapter.OnHideListener, CommonResponseCode, ILITCustomDialogError.ILITCustomDialogErrorListener, ILITCanvasView.ILITCanvasListener, ILITInstructorSketchToolBarView.ILITInstructorSketchToolbarListener, View.OnClickListener, ILITWebview.ILITWebviewListener, ILITPDFView.ILITPDFViewListener, ILITSketchColorPoupuView.ILITSketchColorbarListener, DownloadQueueManager.DownloadQueueListener {

    private LinearLayout selectClass;
    private ListView classListView;
    private TextView classheader1;
    private TextView classheader2;
    private TextView classheader3;
    private String currentItemId = "", currentEbookId = "";
    public String prevItemID = "";
    private String currentDownloadURL = null;
    private int currentEbookNumPage;
    private String currentWeekNumber = "", currentUnitNumber = "";
    private String currentDeploymentOption;
    PostClassSelectionTask mPostClassSelectionTask;
    private Button plannerButton, lessonsButton, messagesButton;
    private RelativeLayout loadingscreen;
    private FrameLayout clschooser;
    private FrameLayout class_prglay;
    private String firstLessonItemID = null;
    private ArrayList<ILITClassInfo> initialList;
    PendingClassListAdapter pendingClassadapter;
    PendingClassFormFragment pendingForm;
    private FrameLayout pendingClassContainer;
    private TextView pendingClassNotification;
    private FrameLayout notificationContainer;
    int pendingClassNotificationCount;
    private String currentEbookName;
    String currentEbookType;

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

    ArrayList<ProductDetails> productListitem;
    private String productCode, productID;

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
                            // the whole list. The popup below then shows whatever ClassInfo held
                            // before.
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
                    e.printStackTrace();
                }
                // This runs after success and after a caught exception alike.
                // pendingClassNotificationCount is whatever the last pending-class response set,
                // and it stays 0 until one arrives.
                showClassListPopup(myApp.appConstants.userInfo.getClassInfo(), pendingClassNotificationCount);

                class_prglay.setVisibility(View.GONE);
            }

            @Override
            public void PostFailureWork(Object obj) {
                ILITUtility.log(TAG, "Failed: GetClassList");
                class_prglay.setVisibility(View.GONE);
                showAlert(getString(R.string.alert_msg_class_list_not_found), 3);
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
                        // The progress layout is hidden only on this success path. A non-200
                        // status or a parse exception leaves it visible.
                        class_prglay.setVisibility(View.GONE);
                    } else if (responseObj1.getInt("Status") != 200) {
                        throw new Exception(responseObj1.getJSONObject("Error").getString("ErrorUserDescription"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void PostFailureWork(Object obj) {
                ILITUtility.log(TAG, "Failed: getPendingClassList");
                class_prglay.setVisibility(View.GONE);
                showAlert(getString(R.string.alert_msg_class_list_not_found), 3);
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
                        showAlert(errorObj.getString("ErrorUserDescription"), 3);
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

}
