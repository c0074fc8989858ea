package com.dranonix.ilit.instructor.view20;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import com.dranonix.ilit.core.ILITBroadcastItem;
import com.dranonix.ilit.core.ILITColorObject;
import com.dranonix.ilit.core.ILITScribbleData;
import com.dranonix.ilit.core.ILITSessionItem;
import com.dranonix.ilit.instructor.canvas.ILITInstructorSketchToolBarView;
import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilit.network.ILITHttpConnection;
import com.dranonix.ilit.network.callservice.CallWebAPI;
import com.dranonix.ilit.network.callservice.DoWork;
import com.dranonix.ilit.subview.CustomClassListAdapter;
import com.dranonix.ilit.subview.ILITCustomDialogError;
import com.dranonix.ilit.subview.PendingClassFormFragment;
import com.dranonix.ilit.subview.PendingClassListAdapter;
import com.dranonix.ilit.utility.CommonResponseCode;
import com.dranonix.ilit.utility.DownloadQueueManager;
import com.dranonix.ilit.utility.ILITMessagePackets;
import com.dranonix.ilit.utility.ILITOnDemandDownload;
import com.dranonix.ilit.utility.ILITUtility;
import com.dranonix.ilitinstructor.view.sketch.ILITCanvasView;
import com.dranonix.ilitinstructor.view.sketch.ILITSketchColorPoupuView;

import java.io.File;
import org.json.JSONException;
import org.json.JSONObject;

public class ILITInstructorSessionActivity extends StateSafeClass
		implements PendingClassFormFragment.ILITPendingClassListener, PendingClassListAdapter.OnOpenListener,
		CustomClassListAdapter.OnHideListener, CommonResponseCode, ILITCustomDialogError.ILITCustomDialogErrorListener,
		ILITCanvasView.ILITCanvasListener, ILITInstructorSketchToolBarView.ILITInstructorSketchToolbarListener,
		View.OnClickListener, ILITWebview.ILITWebviewListener, ILITPDFView.ILITPDFViewListener,
		ILITSketchColorPoupuView.ILITSketchColorbarListener, DownloadQueueManager.DownloadQueueListener {

	private ILITInstructorSketchToolBarView sketchToolbarView = null;
	private ILITSketchColorPoupuView sketchColorbarView = null;
	private ILITCanvasView sketchView;
	private ILITWebview ilitwebView;
	private ILITBroadcastItem currentBroadcastItem;
	private ILITSessionItem currentProjectedItem;
	private OnDemandHandler OnDemandHandler;
	private AsyncTask<String, Integer, String> currentAsync;
	/**
	 * Defaults are "" rather than null, so these ids can be passed to the cache manager before
	 * anything is selected.
	 */
	private String currentItemId = "", currentWeekNumber = "",
			currentUnitNumber = "";
	private String currentEbookId = "";
	private boolean isPDF = false;
	private long bdStartTime, ebookStartTime, fdStartTime;

	private String currentDownloadURL = null;
	private SurveyResponseHandler surveyResponseHandler;
	/**
	 * Public and read from the survey thread, set before callSurveyResults is called.
	 */
	public String QuestionID = "", Action = "";
	private Thread surveyResThread;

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
				currentItemId, 32, false);
		ILITOnDemandDownload downloadTask = new ILITOnDemandDownload(myApp);
		downloadTask.setDownloadType(32);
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
				currentItemId, 5, false);
		ILITOnDemandDownload downloadTask = new ILITOnDemandDownload(myApp);
		currentAsync = downloadTask;
		downloadTask.setDownloadType(5);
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
			case 5 :
				downloadUrl = myApp.contentCacheManager.getJSONContentUrl(currentItemId,
						downloadType, true);
				filePath = myApp.contentCacheManager.getJSONPath(currentItemId);
				fdStartTime = System.currentTimeMillis();
				break;
			case 6 :
				downloadUrl = myApp.contentCacheManager.getMediaContentUrl(
						currentItemId, downloadType, true);
				filePath = myApp.contentCacheManager.getMediaPath(currentItemId);
				break;
			case 7 :
				downloadUrl = myApp.contentCacheManager.getEbookContentUrl(
						currentEbookId, true);
				filePath = myApp.contentCacheManager.getEbookJSONPath(currentEbookId);
				ebookStartTime = System.currentTimeMillis();
				break;
			case 8 :
				downloadUrl = myApp.contentCacheManager.getAudioContentUrl(
						currentItemId, downloadType, true);
				filePath = myApp.contentCacheManager.getMediaPath(currentItemId);
				bdStartTime = System.currentTimeMillis();
				break;
			case 9 :
				downloadUrl = myApp.contentCacheManager.getVideoContentUrl(
						currentItemId, downloadType, true);
				filePath = myApp.contentCacheManager.getMediaPath(currentItemId);
				break;
			case 10 :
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
		if (	(downloadType == 8) ||
				(downloadType == 9)) {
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
		downloadTask.setDownloadType(7);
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
		downloadTask.setDownloadType(10);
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
			showAlert(getString(R.string.alert_invalid_response), 3);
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

}
