package com.dranonix.ilit.instructor.view20;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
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
import com.dranonix.ilit.utility.GoogleAnalyticEvents;
import com.dranonix.ilit.utility.ILITEventLogger;
import com.dranonix.ilit.utility.ILITMessagePackets;
import com.dranonix.ilit.utility.ILITUtility;
import com.dranonix.ilitinstructor.view.sketch.ILITCanvasView;
import com.dranonix.ilitinstructor.view.sketch.ILITSketchColorPoupuView;
import com.radaee.pdf.Document;
import com.radaee.util.PDFFileStream;

import java.io.File;
import org.json.JSONException;

public class ILITInstructorSessionActivity extends StateSafeClass implements PendingClassFormFragment.ILITPendingClassListener, PendingClassListAdapter.OnOpenListener,
		CustomClassListAdapter.OnHideListener, CommonResponseCode, ILITCustomDialogError.ILITCustomDialogErrorListener,
		ILITCanvasView.ILITCanvasListener, ILITInstructorSketchToolBarView.ILITInstructorSketchToolbarListener, View.OnClickListener, ILITWebview.ILITWebviewListener,
		ILITPDFView.ILITPDFViewListener, ILITSketchColorPoupuView.ILITSketchColorbarListener, DownloadQueueManager.DownloadQueueListener {

	// Common Helper objects
	private Converter convert;
	private DownloadQueueManager queueManager;

	// WebView Variables
	private ILITWebview ilitwebView;
	private String currentEbookId = "";
	private String currentDownloadURL = null;

	// PDF related declarations

	private ReaderController m_vPDF;
	private Document doc;
	private PDFFileStream stream;

	// Alert Dialogs
	private ILITCustomDialogError alertDialog;
	private String currentEbookName;

	private ILITPDFView pdfView; // PDF View

	// Downloads related Variables
	private AsyncTask<String, Integer, String> currentAsync;
	private String firstLessonItemID = null;
	private String fgURL, bgURL;
	private long thumbBgStartTime, fdStartTime, bdStartTime, ebookStartTime;

	private FrameLayout prg_lay;
	
	private TextView projectStatusView, broadcastStatusView;

	public RelativeLayout footerBarContainer;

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

			this.showAlert(getString(R.string.alert_msg_file_not_found), 3);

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

			case 1:
				DBHelper.getInstance(myApp, getApplicationContext()).updateThumbnailValues(ILITUtility.getLibZipFileName(myApp, downloadType), "isThumbnailZipDownload", true);
				bgURL = bgURL + downloadURL + ",";
				break;
			case 2:
				DBHelper.getInstance(myApp, getApplicationContext()).updateThumbnailValues(ILITUtility.getLibZipFileName(myApp, downloadType), "isThumbnailZipDownload", true);
				bgURL = bgURL + downloadURL + ",";
				break;
			case 3:
				DBHelper.getInstance(myApp, getApplicationContext()).updateThumbnailValues(ILITUtility.getLibZipFileName(myApp, downloadType), "isThumbnailZipDownload", true);
				bgURL = bgURL + downloadURL;
				ILITEventLogger.getInstance(myApp).setSysLogPacket("CD-BGD", "", thumbBgStartTime, System.currentTimeMillis(), bgURL);
				bgURL = "";
				break;
			case 5:
				ILITUtility.log(TAG, "current datee : " + ILITUtility.getCurrentTimestamp());
				fgURL = fgURL + downloadURL + ",";
				DBHelper.getInstance(myApp, getApplicationContext()).updateValue(itemID, myApp.appConstants.selectedClass.productCode, "IS_JSON_DOWNLOADED", true);
				break;
			case 6:
				DBHelper.getInstance(myApp, getApplicationContext()).updateValue(itemID, myApp.appConstants.selectedClass.productCode, "IS_IMAGE_DOWNLOADED", true);
				fgURL = fgURL + downloadURL;
				ILITEventLogger.getInstance(myApp).setSysLogPacket("CD-FGD", itemID, fdStartTime, System.currentTimeMillis(), fgURL);
				fgURL = "";
				break;
			case 8:
				bgURL = bgURL + downloadURL + ",";
				DBHelper.getInstance(myApp, getApplicationContext()).updateValue(itemID, myApp.appConstants.selectedClass.productCode, "IS_AUDIO_DOWNLOADED", true);
				break;
			case 9:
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
		case 5:
			fdStartTime = System.currentTimeMillis();
			break;
		case 8:
			bdStartTime = System.currentTimeMillis();
			break;
		default:
			break;
		}

	}

	@SuppressLint("DefaultLocale")
	public void notifyDownloadFailure(String itemID, String fileName, String downloadLocation, int type, String downloadURL) {
		ILITUtility.log(TAG, "notifyDownloadFailure ? fileName ?" + fileName);
		String cloudFileURL = myApp.appConstants.CLOUD_URL + myApp.appConstants.productAssignmentFolderPath.toLowerCase() + myApp.appConstants.gradeinfo.GradeCode + File.separator + fileName;

		if (!downloadURL.equalsIgnoreCase(cloudFileURL)) {
			myApp.contentCacheManager.downloadFromCloud(queueManager, itemID, fileName, downloadLocation, type);
		} else {
			this.showAlert(getString(R.string.alert_msg_download_error), 3);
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
			case 0x2028: sb.append("\\x2028".replace("x", "u")); break;
			case 0x2029: sb.append("\\x2029".replace("x", "u")); break;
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
							responce = convert.convertLibraryProgress(responce).replace("'", "&#39;").replace("\\\"", "\\\\\"");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ilitwebView.loadUrl("javascript:GetLibraryProgressCallback('" + responce + "')");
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
						String responce = ((String) result).replace("'", "&#39;").replace("\\\"", "\\\\\"");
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

}
