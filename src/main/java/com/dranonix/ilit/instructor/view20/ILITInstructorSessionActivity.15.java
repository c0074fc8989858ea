package com.dranonix.ilit.instructor.view20;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import com.dranonix.ilit.instructor.canvas.ILITInstructorSketchToolBarView;
import com.dranonix.ilit.subview.CustomClassListAdapter;
import com.dranonix.ilit.subview.ILITCustomDialogError;
import com.dranonix.ilit.subview.PendingClassFormFragment;
import com.dranonix.ilit.subview.PendingClassListAdapter;
import com.dranonix.ilit.utility.CommonResponseCode;
import com.dranonix.ilit.utility.DownloadQueueManager;
import com.dranonix.ilit.utility.ILITUtility;
import com.dranonix.ilitinstructor.view.sketch.ILITCanvasView;
import com.dranonix.ilitinstructor.view.sketch.ILITSketchColorPoupuView;
import java.lang.ref.WeakReference;
import org.json.JSONObject;

public class ILITInstructorSessionActivity extends StateSafeClass implements PendingClassFormFragment.ILITPendingClassListener, PendingClassListAdapter.OnOpenListener, CustomClassListAdapter.OnHideListener,CommonResponseCode,ILITCustomDialogError.ILITCustomDialogErrorListener,ILITCanvasView.ILITCanvasListener,ILITInstructorSketchToolBarView.ILITInstructorSketchToolbarListener,View.OnClickListener,ILITWebview.ILITWebviewListener,ILITPDFView.ILITPDFViewListener, ILITSketchColorPoupuView.ILITSketchColorbarListener,DownloadQueueManager.DownloadQueueListener {

    private ILITWebview ilitwebView;
    private jsHandler jsHandler;

    /**
     * A static handler holding the activity only through a WeakReference, so queued survey
     * messages don't keep a finished activity alive; once it is collected, they are dropped.
     */
    private static class SurveyResponseHandler extends Handler {

        private final WeakReference<ILITInstructorSessionActivity> activityWeakReference;

        public SurveyResponseHandler(ILITInstructorSessionActivity instructorSessionByCourseActivity) {
            activityWeakReference = new WeakReference<>(instructorSessionByCourseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            ILITInstructorSessionActivity instructorSessionActivity = activityWeakReference.get();
            if (instructorSessionActivity != null) {
                switch (msg.what) {
                    case 1:
                        // msg.obj must be non-null for cases 1, 3 and 4, since it is turned into a
                        // string for the log.
                        ILITUtility.log(ILITInstructorSessionActivity.TAG, "DID_ERROR " + msg.obj.toString());
                        instructorSessionActivity.callSurveyResults();
                        break;
                    case 2:
                        String libResultString = (String) msg.obj;
                        // The next survey request is made only when the token is valid, so an
                        // invalid token ends the polling loop. The error cases (1, 3, 4) always
                        // request again.
                        if (!instructorSessionActivity.checkInvalidToken(libResultString)) {
                            ILITUtility.log(ILITInstructorSessionActivity.TAG, "surveyResponseHandler :" + libResultString);
                            //Call JS to process response for  handling student response
                            if (instructorSessionActivity.ilitwebView != null) {
                                // JSONObject.quote wraps and escapes the text as a JavaScript
                                // string literal, e.g. a "b becomes "a \"b".
                                instructorSessionActivity.ilitwebView.loadUrl("javascript:showStudentResponse("+ JSONObject.quote(libResultString.toString())+")");
                            }
                            instructorSessionActivity.callSurveyResults();
                        }
                        break;
                    case 3:
                        ILITUtility.log(ILITInstructorSessionActivity.TAG, "SOCKET_TIME_OUT " + msg.obj.toString());
                        instructorSessionActivity.callSurveyResults();
                        break;
                    case 4:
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
    /**
     * Handles results posted back from the web view, again holding the activity only through a
     * WeakReference.
     */
    private static class jsHandler extends Handler{
        private final WeakReference<ILITInstructorSessionActivity> activityWeakReference;

        public jsHandler(ILITInstructorSessionActivity instructorSessionByCourseActivity) {
            activityWeakReference = new WeakReference<>(instructorSessionByCourseActivity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ILITInstructorSessionActivity instructorSessionActivity = activityWeakReference.get();
            if (instructorSessionActivity != null) {
                // The progress indicator is hidden for every message code, before the code is
                // checked.
                instructorSessionActivity.ShowHideProgress(false);
                switch (msg.what) {
                    case 200:
                        if (msg != null)
                            instructorSessionActivity.ParseJsonParameter(msg.obj.toString());
                        break;
                    case 303:
                        ILITUtility.log(ILITInstructorSessionActivity.TAG, "MEMORY_WARING_MESSAGE");
                        System.gc();
                        Runtime.getRuntime().gc();
                        break;
                    default:
                        break;
                }

            }
        }
    }

}
