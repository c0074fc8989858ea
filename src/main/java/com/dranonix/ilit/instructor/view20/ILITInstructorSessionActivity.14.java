package com.dranonix.ilit.instructor.view20;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.dranonix.ilit.instructor.canvas.ILITInstructorSketchToolBarView;
import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.subview.CustomClassListAdapter;
import com.dranonix.ilit.subview.ILITCustomDialogError;
import com.dranonix.ilit.subview.PendingClassFormFragment;
import com.dranonix.ilit.subview.PendingClassListAdapter;
import com.dranonix.ilit.utility.CommonResponseCode;
import com.dranonix.ilit.utility.DownloadQueueManager;
import com.dranonix.ilit.utility.ILITEventLogger;
import com.dranonix.ilit.utility.ILITMessagePackets;
import com.dranonix.ilit.utility.ILITOnDemandUnzip;
import com.dranonix.ilit.utility.ILITUtility;
import com.dranonix.ilitinstructor.view.sketch.ILITCanvasView;
import com.dranonix.ilitinstructor.view.sketch.ILITSketchColorPoupuView;

import java.io.File;
import java.lang.ref.WeakReference;

public class ILITInstructorSessionActivity extends StateSafeClass implements PendingClassFormFragment.ILITPendingClassListener, PendingClassListAdapter.OnOpenListener, CustomClassListAdapter.OnHideListener, CommonResponseCode, ILITCustomDialogError.ILITCustomDialogErrorListener, ILITCanvasView.ILITCanvasListener, ILITInstructorSketchToolBarView.ILITInstructorSketchToolbarListener, View.OnClickListener, ILITWebview.ILITWebviewListener, ILITPDFView.ILITPDFViewListener, ILITSketchColorPoupuView.ILITSketchColorbarListener, DownloadQueueManager.DownloadQueueListener{
	
    private TextView downloadStatusTV;
    private TextView downloadURLTV;
    private ImageView sketchToolHandleButton;
    protected ILITOnDemandUnzip unzipTask;
    private AsyncTask<String, Integer, String> currentAsync;
    private ILITPDFView pdfView;
    private FrameLayout prg_lay_downlaod;

    private OnDemandHandler OnDemandHandler;
    private String productCode;
    private Dialog progressDialog;
    private boolean isExpandImage = false;
    private String currentItemId = "";
    private String currentEbookId = "";
    private String currentDownloadURL = null;
    boolean isDownloading = false;
    boolean isExtracting = false;
    private long fdStartTime;
    private long bdStartTime;
    private long ebookStartTime;
    
    private String fgURL;
    private String bgURL;

	/**
	 * Reacts to on-demand download progress and unzip results, chaining the next
	 * download or launch step by the content type carried in msg.arg1.
	 */
	private static class OnDemandHandler extends Handler {
    	
    	/**
    	 * A weak reference keeps queued messages from holding a finished activity in memory. Once
    	 * it has been collected, messages are dropped.
    	 */
    	private final WeakReference<ILITInstructorSessionActivity> activityWeakReference; 

    	public OnDemandHandler(ILITInstructorSessionActivity activity) {
    		super();
    		activityWeakReference = new WeakReference<ILITInstructorSessionActivity>(activity);
    	}

    	public void handleMessage(Message msg) {
    		
    		
    		ILITInstructorSessionActivity instructorSessionActivity = activityWeakReference.get();
			if (instructorSessionActivity != null) {

				Bundle bundle = msg.getData();
				switch (msg.what) {
				
					case 1:
						// Download started. The flag stays set until the finish message (3) clears
						// it, whether the download worked or not.
						instructorSessionActivity.isDownloading = true;	
						instructorSessionActivity.showBackgroundProgress();
						break;
	
					case 13:
						instructorSessionActivity.isExtracting = false;		
						ILITUtility.log(TAG, "UNZIP_COMPLETED : " );
						// Each unzip type starts the next step of its chain. Lesson: js 15, image
						// 16 (which launches the lesson and then fetches audio), audio 18, video
						// 19. Assignment: js 21, image 22, audio 23, video 24 (which sends the
						// launch packet). Ebook: js 17, images 20 (which opens the ebook).
						if(msg.arg1 == 15) {
							instructorSessionActivity.getMediaOnDevice(6);
						} else if(msg.arg1 == 21) {
							instructorSessionActivity.getMediaOnDevice(31);
						} else if(msg.arg1 == 16) {
							instructorSessionActivity.launchLesson();
							// The lesson opens once its images are in place. Audio, and after it
							// video, keep downloading in the background.
							instructorSessionActivity.hideProgressDialog();
							instructorSessionActivity.getAudioOnDevice(8);
						} else if (msg.arg1 == 22) {
							instructorSessionActivity.getAudioOnDevice(33);
						} else if (msg.arg1 == 23) {
							instructorSessionActivity.getVideoOnDevice(34);
						} else if (msg.arg1 == 24){
							instructorSessionActivity.createAssignmentLaunchPacket();
							instructorSessionActivity.hideProgressDialog();
						} else if (msg.arg1 == 18) {
							instructorSessionActivity.getVideoOnDevice(9);
						} else if (msg.arg1 == 19){
							// Last step of the lesson chain: with video extracted, the download
							// progress layout is hidden.
							instructorSessionActivity.prg_lay_downlaod.setVisibility(View.INVISIBLE);
						} else if (msg.arg1 == 17){
							instructorSessionActivity.getEbookMediaOnDevice();
						} else if (msg.arg1 == 20)
							instructorSessionActivity.launchEbook(true);
						break;
	
					case 11:
						// Set when an unzip starts and cleared by the completion message (13).
						instructorSessionActivity.isExtracting = true;
						break;
	
					case 3:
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
						if (msg.arg1 == 6){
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
								instructorSessionActivity.unzipTask.setUnzipType(16);
								instructorSessionActivity.unzipTask.execute(new String[]{instructorSessionActivity.currentItemId+"_image.zip", ILITMessagePackets.getLessonAssetsPath(myApp, instructorSessionActivity.currentItemId, 16)});											
							}
							break;
						}
						else if (msg.arg1 == 8){
							if (success) {
								// The audio URL is followed by a comma, and the video URL is
								// appended later, so one CD-BGD entry covers both background
								// downloads.
								instructorSessionActivity.bgURL += url + ",";
								DBHelper database = DBHelper.getInstance(myApp,instructorSessionActivity.getApplicationContext());
								database.updateValue(instructorSessionActivity.currentItemId, myApp.appConstants.selectedClass.productCode, "IS_AUDIO_DOWNLOADED", true);												
								instructorSessionActivity.unzipTask.setUnzipType(18);
								instructorSessionActivity.unzipTask.execute(new String[]{instructorSessionActivity.currentItemId+"_audio.zip", ILITMessagePackets.getLessonAssetsPath(myApp, instructorSessionActivity.currentItemId, 18)});
							}
							break;
						}
						else if (msg.arg1 == 34){
							if (success) {
								instructorSessionActivity.bgURL += url;
								ILITEventLogger.getInstance(myApp).setSysLogPacket("CD-BGD", instructorSessionActivity.currentItemId, instructorSessionActivity.bdStartTime, System.currentTimeMillis(), instructorSessionActivity.bgURL);
								instructorSessionActivity.bgURL = "";
								DBHelper database = DBHelper.getInstance(myApp,instructorSessionActivity.getApplicationContext());
								database.updateValue(instructorSessionActivity.currentItemId, myApp.appConstants.selectedClass.productCode, "IS_VIDEO_DOWNLOADED", true);												
								instructorSessionActivity.unzipTask.setUnzipType(24);
								// The assignment video is extracted to the same lesson asset path
								// (key 19) as in the lesson chain, but with unzip type 24 so that
								// completion sends the assignment launch packet instead.
								instructorSessionActivity.unzipTask.execute(new String[]{instructorSessionActivity.currentItemId+"_video.zip", ILITMessagePackets.getLessonAssetsPath(myApp, instructorSessionActivity.currentItemId, 19)});

							}
							break;
						}
						else if (msg.arg1 == 33){
							if (success) {
								instructorSessionActivity.bgURL += url +",";
								DBHelper database = DBHelper.getInstance(myApp,instructorSessionActivity.getApplicationContext());
								database.updateValue(instructorSessionActivity.currentItemId, myApp.appConstants.selectedClass.productCode, "IS_AUDIO_DOWNLOADED", true);																			
								instructorSessionActivity.unzipTask.setUnzipType(23);
								instructorSessionActivity.unzipTask.execute(new String[]{instructorSessionActivity.currentItemId+"_audio.zip", ILITMessagePackets.getLessonAssetsPath(myApp, instructorSessionActivity.currentItemId, 18)});
							}
							break;
						}
						else if (msg.arg1 == 31 ){
							if (success) {
								instructorSessionActivity.fgURL += url;
								// Unlike the lesson image case, this entry logs only the current
								// url, and the collected fgURL is then discarded.
								ILITEventLogger.getInstance(myApp).setSysLogPacket("CD-FGD", instructorSessionActivity.currentItemId, instructorSessionActivity.fdStartTime, System.currentTimeMillis(), url);
								instructorSessionActivity.fgURL = "";
								DBHelper database = DBHelper.getInstance(myApp,instructorSessionActivity.getApplicationContext());
								database.updateValue(instructorSessionActivity.currentItemId, myApp.appConstants.selectedClass.productCode, "IS_IMAGE_DOWNLOADED", true);																			
								instructorSessionActivity.unzipTask.setUnzipType(22);
								instructorSessionActivity.unzipTask.execute(new String[]{instructorSessionActivity.currentItemId+"_image.zip", ILITMessagePackets.getLessonAssetsPath(myApp, instructorSessionActivity.currentItemId, 16)});
							}
							break;
						}
						else if (msg.arg1 == 32){
							
							if (success) {
								instructorSessionActivity.fgURL += url+",";
								DBHelper database = DBHelper.getInstance(myApp,instructorSessionActivity.getApplicationContext());
								database.updateValue(instructorSessionActivity.currentItemId, myApp.appConstants.selectedClass.productCode, "IS_JSON_DOWNLOADED", true);												
								// Assignment js goes into the grade assignment folder for
								// currentItemId; the unzip type 21 then leads on to the assignment
								// image download (31).
								String location = myApp.appConstants.location + File.separator+ myApp.appConstants.productAssignmentFolderPath+myApp.appConstants.gradeinfo.GradeCode + File.separator + instructorSessionActivity.currentItemId;
								instructorSessionActivity.unzipTask.setUnzipType(21);
								instructorSessionActivity.unzipTask.execute(new String[]{instructorSessionActivity.currentItemId+"_js.zip", location});
							}
							break;
						}
						else if (msg.arg1 == 9){
							if (success) {
								instructorSessionActivity.bgURL += url;
								ILITEventLogger.getInstance(myApp).setSysLogPacket("CD-BGD", instructorSessionActivity.currentItemId, instructorSessionActivity.bdStartTime, System.currentTimeMillis(), instructorSessionActivity.bgURL);
								instructorSessionActivity.bgURL = "";
								DBHelper database = DBHelper.getInstance(myApp,instructorSessionActivity.getApplicationContext());
								database.updateValue(instructorSessionActivity.currentItemId, myApp.appConstants.selectedClass.productCode, "IS_VIDEO_DOWNLOADED", true);
								instructorSessionActivity.unzipTask.setUnzipType(19);
								instructorSessionActivity.unzipTask.execute(new String[]{instructorSessionActivity.currentItemId+"_video.zip", ILITMessagePackets.getLessonAssetsPath(myApp, instructorSessionActivity.currentItemId, 19)});
							}
							break;
						}
						else if (msg.arg1 == 7){
							
							if (success) {
								DBHelper database = DBHelper.getInstance(myApp,instructorSessionActivity.getApplicationContext());
								database.updateValue(instructorSessionActivity.currentEbookId, myApp.appConstants.selectedClass.productCode, "IS_JSON_DOWNLOADED", true);																			
								
								String location = myApp.appConstants.location + File.separator+ myApp.appConstants.productLibraryFolderPath + instructorSessionActivity.currentEbookId;
								
								instructorSessionActivity.fgURL += url +",";
								instructorSessionActivity.unzipTask.setUnzipType(17);
								instructorSessionActivity.unzipTask.execute(new String[]{instructorSessionActivity.currentEbookId+"_js.zip", location});
							}
							else {
								// A failed ebook download also hides the progress dialog and the
								// PDF view, so the user is not left waiting on a blank ebook.
								if (!myApp.appConstants.CONTENT_BASE_URL.equals(myApp.appConstants.gradeinfo.ContentBaseURL)){
									instructorSessionActivity.getContentFromCloud(msg.arg1);
								}
								
								if (instructorSessionActivity.progressDialog != null && instructorSessionActivity.progressDialog.isShowing())
									instructorSessionActivity.hideProgressDialog();
								
								if ( instructorSessionActivity.pdfView !=null && instructorSessionActivity.pdfView.isShown())
									instructorSessionActivity.pdfView.setVisibility(View.INVISIBLE);
							}
							break;
						}
						else if (msg.arg1 == 10){
							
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
								instructorSessionActivity.unzipTask.setUnzipType(20);
								instructorSessionActivity.unzipTask.execute(new String[]{instructorSessionActivity.currentEbookId+"_image.zip", location});
							}
							else {
								if (!myApp.appConstants.CONTENT_BASE_URL.equals(myApp.appConstants.gradeinfo.ContentBaseURL)){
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
							instructorSessionActivity.unzipTask.setUnzipType(15);
							instructorSessionActivity.unzipTask.execute(new String[]{instructorSessionActivity.currentItemId+"_js.zip", location});
						}
						else {
							// Only a different grade content base URL triggers a cloud retry, and
							// it always asks for type 5 rather than msg.arg1. A failed image,
							// audio or video download gets no retry; isDownloading is simply
							// cleared.
							if (!myApp.appConstants.CONTENT_BASE_URL.equals(myApp.appConstants.gradeinfo.ContentBaseURL)){
								instructorSessionActivity.getContentFromCloud(5);
							}
						}
						break;
	
					case 2:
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
	            case 200:
	            	ILITUtility.log(TAG, "sketchHandler SUCESS_MESSAGE");
	            	// The sketch result restores full screen only while an image is expanded;
	            	// otherwise nothing changes.
	            	if (instructorSessionActivity.isExpandImage){
	            		if (instructorSessionActivity.sketchToolHandleButton != null) instructorSessionActivity.sketchToolHandleButton.setVisibility(View.VISIBLE);
						instructorSessionActivity.OnFullScreenMode();
	            	}		
					break;
	                
	            case 303:
	            	ILITUtility.log(TAG, "MEMORY_WARING_MESSAGE");
	            	// Both calls only ask for a collection, and the VM may ignore them.
	            	System.gc();
	            	Runtime.getRuntime().gc();
	            	break;

	            }
			}
        }
    }
}
