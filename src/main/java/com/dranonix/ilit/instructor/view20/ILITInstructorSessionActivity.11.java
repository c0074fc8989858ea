package com.dranonix.ilit.instructor.view20;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.dranonix.ilit.bitmap.ILITImageDownloader;
import com.dranonix.ilit.core.ILITClassInfo;
import com.dranonix.ilit.core.ILITSessionItem;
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
import com.dranonix.ilit.utility.CommonResponseCode;
import com.dranonix.ilit.utility.Converter;
import com.dranonix.ilit.utility.DownloadQueueManager;
import com.dranonix.ilit.utility.ILITEventLogger;
import com.dranonix.ilit.utility.ILITMessagePackets;
import com.dranonix.ilit.utility.ILITUtility;
import com.dranonix.ilitinstructor.view.sketch.ILITCanvasView;
import com.dranonix.ilitinstructor.view.sketch.ILITSketchColorPoupuView;
import com.radaee.pdf.Document;
import com.radaee.util.PDFFileStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ILITInstructorSessionActivity extends StateSafeClass 
				implements PendingClassFormFragment.ILITPendingClassListener, PendingClassListAdapter.OnOpenListener,
							CustomClassListAdapter.OnHideListener, CommonResponseCode ,
							ILITCustomDialogError.ILITCustomDialogErrorListener, ILITCanvasView.ILITCanvasListener,
							ILITInstructorSketchToolBarView.ILITInstructorSketchToolbarListener,
							View.OnClickListener, ILITWebview.ILITWebviewListener, ILITPDFView.ILITPDFViewListener,
							ILITSketchColorPoupuView.ILITSketchColorbarListener, DownloadQueueManager.DownloadQueueListener
{
	public RelativeLayout containerLayout; 
	public RelativeLayout baseRelativeLayout;
	
	private ILITWebview ilitwebView; 	 // Webview View 

	private ProgressBar backgroundProgress;
 
	private ImageView sketchImageView;  
	
	// Fields for Time To Read 
	private String currentWeekNumber = ""; 
	private String currentUnitNumber = ""; 	
	private String currentEbookId = "";
	private String lexileLevel;
	private int wordCount;
	
	boolean isDownloading = false;
	private AsyncTask<String, Integer, String> currentAsync; 
	
	private Thread surveyResThread;
	private ArrayList<ILITClassInfo> initialList ;
	private FrameLayout clschooser;
	private Converter convert;
	private GetRosterForClassHandler getRosterForClassHandler;
	 
	private Dialog progressDialog;
	private ILITCustomDialogError alertDialog;
 
	// View to represent the PDF
	private ReaderController m_vPDF;			
	private Document doc;
	private PDFFileStream stream;
	private PopupWindow studentsPopup;
	private SurveyResponseHandler surveyResponseHandler;
	private SketchHandler sketchHandler;
	
	private jsHandler jsHandler;
	private OnDemandHandler OnDemandHandler;
	private DownloadQueueManager queueManager;
	private LinearLayout connectbutton;
	private TextView downloadprogress ;
	private PopupWindow appInfoPopup;
	private FrameLayout prg_lay;
	private RelativeLayout loadingscreen;
	PostClassSelectionTask mPostClassSelectionTask;
 
	private int totalWordCount;
	
	// jsHandler
	private static class jsHandler extends Handler
	{ 
		private final WeakReference<ILITInstructorSessionActivity> activityWeakReference; 
		public jsHandler(ILITInstructorSessionActivity parentActivity) 
		{
			super();
			activityWeakReference = new WeakReference<ILITInstructorSessionActivity>(parentActivity);
		}
 
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			ILITInstructorSessionActivity activity = activityWeakReference.get();
			if(activity != null)
			{
				// The progress indicator is hidden for every message code, including unknown ones.
				activity.ShowHideProgress(false);
				switch (msg.what) 
				{
				case 200: // NO ERROR  
					if(msg != null)
						activity.ParseJsonParameter(msg.obj.toString());
					break;
				case 303: // Memory warning Continue for session  
					ILITUtility.log(TAG, "MEMORY_WARING_MESSAGE");
					System.gc();
					Runtime.getRuntime().gc();
					break;
				default:
					break;
				}
			}
		}
	}
 
	private ILITInstructorSketchToolBarView sketchToolbarView = null;
	private ILITCanvasView sketchView ;
	private ILITImageDownloader imageFatcher;
	private ILITSketchColorPoupuView sketchColorbarView = null;
	private ImageView sketchToolHandleButton;
	private ILITPopupView colorToolPopupWindow;
	private int currentEbookNumPage; 
	
	private long currentPDFopenTime;
	private JSONObject progressDetailsObj;
	private JSONObject wordCountObj;
	private Runnable mRunnable; 
	private LinearLayout bottomBarTabLayout;
	private Button bottomBarLibrary;
	private Button plannerButton;
	private Button lessonsButton;
	private Button assignmentButton;
	private Button performanceButton;
	private Button messagesButton;
	private Button studentsButton;
	private View broadcastHitView;
	private View projectHitView;
	private ILITSessionItem currentProjectedItem; 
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
		// Totals and progress objects are reset here, before the server reply arrives. If the
		// reply fails, is empty, or comes after onPDFHide, progress is counted from zero.
		currentPDFopenTime = System.currentTimeMillis();
		String itemID = currentEbookId;
		totalWordCount = 0;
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
		
		// The running total is also capped at the book length. If wordCount is 0, both values
		// become 0.
		totalWordCount = Math.min(totalWordCount + numberOfWordsRead,wordCount);
		
		String progressSummary =  getProgressSummary();//create progress summary for the item
		
		String progressDetails = getProgressDetails(numberOfWordsRead);//create progress details for the item
		
		String itemID = currentEbookId;
		String userID = myApp.appConstants.userInfo.getUserID();
		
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
				showAlert(getResources().getString(R.string.alert_msg_appzip_error),3);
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
				ILITEventLogger.getInstance(myApp).setLRSLogPacket("CS".toString(), "", "", mPostClassSelectionTask.classStartDateTime ,System.currentTimeMillis());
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
				
			}

			@Override
			public void PostCompareClassCacheRevision() 
			{
				
				 
			}

			@Override
			public void ExceptionStartSession(String Error) 
			{
				showAlert(Error,3);
			}

			@Override
			public void onRevisionExistInSession() 
			{
				ILITEventLogger.getInstance(myApp).setLRSLogPacket("CS".toString(), "", "", mPostClassSelectionTask.classStartDateTime ,System.currentTimeMillis());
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
}
