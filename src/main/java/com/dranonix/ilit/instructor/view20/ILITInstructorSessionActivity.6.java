package com.dranonix.ilit.instructor.view20;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.dranonix.ilit.bitmap.ILITImageDownloader;
import com.dranonix.ilit.core.ILITBroadcastItem;
import com.dranonix.ilit.core.ILITColorObject;
import com.dranonix.ilit.core.ILITSessionItem;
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
import com.dranonix.ilit.utility.Converter;
import com.dranonix.ilit.utility.DownloadQueueManager;
import com.dranonix.ilit.utility.ILITEventLogger;
import com.dranonix.ilit.utility.ILITMessagePackets;
import com.dranonix.ilit.utility.ILITUtility;
import com.dranonix.ilitinstructor.view.sketch.ILITCanvasView;
import com.dranonix.ilitinstructor.view.sketch.ILITSketchColorPoupuView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ILITInstructorSessionActivity extends StateSafeClass implements PendingClassFormFragment.ILITPendingClassListener,
        PendingClassListAdapter.OnOpenListener, CustomClassListAdapter.OnHideListener,
        CommonResponseCode, ILITCustomDialogError.ILITCustomDialogErrorListener, ILITCanvasView.ILITCanvasListener, ILITInstructorSketchToolBarView.ILITInstructorSketchToolbarListener, View.OnClickListener, ILITWebview.ILITWebviewListener, ILITPDFView.ILITPDFViewListener, ILITSketchColorPoupuView.ILITSketchColorbarListener, DownloadQueueManager.DownloadQueueListener {

    public String prevItemID = "";

    private ILITWebview ilitwebView, webViewMainView, webViewIFrame;

    private String currentItemId = "";
    private String currentWeekNumber = "";
    private String currentUnitNumber = "";
    private String currentEbookId = "";

    private String isPreviewMode = null;

    private boolean isPDF = false;
    public String QuestionID = "";
    public String Action = "";

    private String LastView;

    private long libraryStartTime, lessonStartTime, ebookStartTime, assignmentStartTime, msgStartTime, plannerStartTime, perfStartTime;

    private String tab, teachFrom;

    private String callbackName;

    private SketchHandler sketchHandler;
    private ILITSessionItem currentProjectedItem;
    private ILITBroadcastItem currentBroadcastItem;
    private ImageView sketchImageView;
    public RelativeLayout scribbleContainer;
    private ILITImageDownloader imageFatcher;
    private ILITCanvasView sketchView;
    private Animation inAnimation;
    private boolean isExpandImage = false;
    private String imageURL;
    private LinearLayout bottomBarTabLayout;
    private ImageView sketchToolHandleButton;

    boolean GetAssignmentSlidesInfo;
    private boolean GetAttempt;
    private int wordCount;
    private int currentEbookNumPage;
    String currentEbookType;
    private String currentEbookName;
    private String lexileLevel;
    private String rosterResponse;
    private int weekNo;
    private boolean canShowDYKPopup;
    private Converter convert;
    private ILITPDFView pdfView;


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
                    ilitwebView.loadUrl("javascript:GetPerformanceInfoCallback('" + gradeinfo + "')");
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
                        showAlert(exception.getMessage(), 3);
                    }
                } catch (Exception e) {
                    showAlert(getString(R.string.alert_invalid_response), 3);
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
                    showAlert(exception.getMessage(), 3);
                }


            } else if (method.equalsIgnoreCase("SetBroadcastSlide")) {
                try {
                    currentBroadcastItem = null;
                    currentBroadcastItem = getCurrentBroadcastItem(jsonObj);
                    if (currentBroadcastItem.getMediaAction().equalsIgnoreCase("start")
                            && (!currentBroadcastItem.getMediaType().equalsIgnoreCase("Buzz")
                            || !currentBroadcastItem.getMediaType().equalsIgnoreCase("poll"))) {
                        currentBroadcastItem.setBroadcasting(true);
                    } else {
                        currentBroadcastItem.setBroadcasting(false);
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
                    ilitwebView.loadUrl("javascript:GetUnitDetailsCallback('" + obj.toString() + "')");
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
                    showAlert(getString(R.string.alert_invalid_response), 3);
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
                    showAlert(getString(R.string.alert_invalid_response), 3);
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
                    showAlert(getString(R.string.alert_invalid_response), 3);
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
                    ilitwebView.loadUrl("javascript:GetLessonInfoCallback('" + gradeinfo + "')");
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
                                                showAlert("Error in class user information", 3);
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
                    showAlert(getString(R.string.alert_invalid_response), 3);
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
                    showAlert(e.getMessage(), 3);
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
                        showAlert(e.getMessage(), 3);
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
                    showAlert(e.getMessage(), 3);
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
                    showAlert(e.getMessage(), 3);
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
                    showAlert(getString(R.string.alert_invalid_response), 3);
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
                    final String itemID = jsonObj.getString("noteID");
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
                                }, myApp.appConstants.userInfo.getUserID(), itemID
                        );
                    } catch (Exception e) {
                        showAlert(e.getMessage(), 3);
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
                SimpleDateFormat gmtDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                JSONObject obj = new JSONObject();
                obj.put("currentDeviceTimestamp", gmtDateFormat.format(new Date()));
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
                            ilitwebView.loadUrl("javascript:GetInterestInventoryCallback('" + object.toString() + "')");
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
}
