package com.dranonix.ilit.instructor.view20;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.analytics.tracking.android.MapBuilder;
import com.dranonix.ilit.core.GradeListItem;
import com.dranonix.ilit.core.ProductDetails;
import com.dranonix.ilit.core.ProductGradeListItem;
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
import com.dranonix.ilit.utility.ILITEventLogger;
import com.dranonix.ilit.utility.ILITMessagePackets;
import com.dranonix.ilit.utility.ILITUtility;
import com.dranonix.ilitinstructor.view.sketch.ILITCanvasView;
import com.dranonix.ilitinstructor.view.sketch.ILITSketchColorPoupuView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ILITInstructorSessionActivity extends StateSafeClass implements PendingClassFormFragment.ILITPendingClassListener,
        PendingClassListAdapter.OnOpenListener, CustomClassListAdapter.OnHideListener, CommonResponseCode, ILITCustomDialogError.ILITCustomDialogErrorListener,
        ILITCanvasView.ILITCanvasListener, ILITInstructorSketchToolBarView.ILITInstructorSketchToolbarListener,
        View.OnClickListener, ILITWebview.ILITWebviewListener, ILITPDFView.ILITPDFViewListener,
        ILITSketchColorPoupuView.ILITSketchColorbarListener, DownloadQueueManager.DownloadQueueListener {

    private jsHandler jsHandler;
    private FrameLayout class_prglay, pendingClassContainer;
    private ArrayList<Student> studentList;
    private ListView studentListView;
    private String productID, imageURL, productCode, rosterResponse;
    private PopupWindow studentsPopup;
    private long logoutStartTime;
    PendingClassFormFragment pendingForm;
    ArrayList<ProductDetails> productListitem;
    CustomClassListAdapter adapter;
    private Converter convert;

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
                    case 200:
                        if (msg != null) {
                            instructorSessionActivity.ParseJsonParameter(msg.obj.toString());
                        }
                        break;

                    // Only a request; the runtime is free to ignore it.
                    case 303:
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
                    case 0:
                        instructorSessionActivity.showProgressDialog();
                        break;
                    case 2:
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
                    case 1:
                    case 3:
                    case 4:
                        instructorSessionActivity.hideProgressDialog();
                        instructorSessionActivity.showAlert(instructorSessionActivity.getString(R.string.error_info_internet), 3);
                        break;
                    default:
                        instructorSessionActivity.hideProgressDialog();
                        break;
                }
            }

        }
    }

    public interface ILITBroadcastListener {
        void onBroadcastStart();

        void onBroadcastStop();
    }


    /**
     * Bridge methods run on a WebView thread, not the UI thread, so the parameter is passed on
     * through jsHandler. The return value is whatever imageURL holds at that moment, which may be
     * null.
     */
    final class JavascriptBridge {
        @JavascriptInterface
        public String call(String argFunctionName, String argJsonParameter, Object argCallback) {
            ILITUtility.log(TAG, "call=> " + argJsonParameter);
            try {
                Message msg = new Message();
                msg.obj = argJsonParameter;
                msg.what = 200;
                jsHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return imageURL;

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
                    case 0:
                        break;
                    case 1:
                        ILITUtility.log(TAG, "DID_ERROR " + msg.obj.toString());
                        instructorSessionActivity.startStopRosterCall(true);
                        break;
                    case 2:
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
                    case 3:
                        ILITUtility.log(TAG, "SOCKET_TIME_OUT " + msg.obj.toString());
                        instructorSessionActivity.startStopRosterCall(true);
                        break;
                    case 4:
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

}
