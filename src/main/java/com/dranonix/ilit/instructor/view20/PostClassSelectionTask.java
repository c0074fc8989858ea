/*
 * Prepares a selected class for use: it resets the class's cached attempt data when needed,
 * fetches grade details, picks the content server and opens a session. When the grade content on
 * the device is missing or of another revision, it downloads and unzips each content zip in a
 * fixed order. Control passes through chained web callbacks (grade info, then the optional cache
 * list, then the session), then through a loop: a DownloadTask posts DOWNLOAD_COMPLETED to
 * taskHandler, which starts an UnzipTask, whose UNZIP_COMPLETED message calls startDownloadContent
 * for the next zip. The static track and currentZip fields carry the position in that order
 * between these steps. After the JSON zip is unzipped, grade items are parsed and matched against
 * the server TOC before the sequence resumes. Every stage reports to the DoSwitchWork receiver so
 * the screen can show progress, alerts and completion.
 */
package com.dranonix.ilit.instructor.view20;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.dranonix.ilit.core.GradeInfoDetails;
import com.dranonix.ilit.core.ILitGetClassList;
import com.dranonix.ilit.core.StateObject;
import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilit.network.callservice.CallWebAPI;
import com.dranonix.ilit.network.callservice.DoWork;
import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.sqllite.GradeItems;
import com.dranonix.ilit.sqllite.ThumbnailItem;
import com.dranonix.ilit.utility.CommonResponseCode;
import com.dranonix.ilit.utility.ILITEventLogger;
import com.dranonix.ilit.utility.ILITMessagePackets;
import com.dranonix.ilit.utility.ILITUtility;
import com.dranonix.ilit.utility.PostTOCCall;
import com.dranonix.ilit.utility.UnzipUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostClassSelectionTask implements CommonResponseCode{

	private String TAG="PostClassSelectionTask";
	public StateObject stateObject;
	public boolean isDownloading=false;

	/**
	 * True from the start of an UnzipTask until that unzip finishes, and for the JSON zip until
	 * the TOC step after it finishes.
	 */
	public boolean isExtracting;

	/**
	 * Local zip file name of the most recent download or unzip that was started.
	 */
	public String whichZip;
	/**
	 * Time at which compareClassCacheRevision began.
	 */
	public long classStartDateTime;

	/**
	 * Names the next zip to fetch, using the CommonResponseCode constants; it is static, so every
	 * instance shares it, and -1 means the last thumbnail zip has already been started.
	 */
	public static int track=-1;

	/**
	 * Names the zip most recently handed to DownloadTask; the handler and UnzipTask use it to
	 * decide what follows that zip.
	 */
	public  static String currentZip;
	ArrayList<GradeItems> gradeListItems;
	/**
	 * Remote URL and local file name of the zip in flight; the handler unzips download_zip once
	 * its download completes.
	 */
	String  download_url ="";
	String  download_zip = "";
	private FragmentActivity fg;
	/**
	 * Collects the URLs of the JSON, library JSON, library image and thumbnail zips, comma
	 * separated, until the last thumbnail zip logs them with fgDownloadStartTime and
	 * fgDownloadStopTime as one CD-FGD event.
	 */
	protected String fgURL = "";
	private ILITInstructorApplication myApp;
	private ArrayList<GradeItems> gradeItemList;

	/**
	 * "A" when content comes from the grade's ContentBaseURL; otherwise the deployment option
	 * number of the selected class whose local server holds the grade.
	 */
	public String currentDeploymentOption;
	/**
	 * Maps each CMSItemID from GetTOCItems to its ItemID; createDatabase uses it to set each grade
	 * item's service item ID.
	 */
	protected HashMap<String, String> TOCMap;
	protected ILitGetClassList classList;
	protected long fgDownloadStartTime;
	protected long fgDownloadStopTime;
	private DoSwitchWork doswitchwork;

	public PostClassSelectionTask(ILITInstructorApplication myApp, FragmentActivity fg) {
		super();

		this.myApp = myApp;
		this.fg=fg;
	}

	/**
	 * Keeps the receiver that every stage of the flow reports to.
	 */
	public PostClassSelectionTask(ILITInstructorApplication myApp, FragmentActivity fg,DoSwitchWork doswitchwork) {
		super();

		this.myApp = myApp;
		this.fg=fg;
		this.doswitchwork=doswitchwork;
	}

	/**
	 * Callbacks through which each stage of the flow reports progress, errors and completion to
	 * the caller.
	 */
	interface DoSwitchWork {

		void onStartSession();

		void downloadTaskonPreExecute();

		void onPostExecute();

		void UnzipTaskStart();

		void onPostUnzipTask();

		void onPostToc();

		void onProgressUpdate(String string);

		void onPostUnzipTaskJSONZipURL();

		void ExceptionStartSession(String string);

		void onRevisionExistInSession();

		void PostStartSession();

		void getTOCInfoAlert();

		void PostDownloadContent();

		void PostCompareClassCacheRevision();

		void PostGradeInfo();
	}





	/**
	 * Entry point of the flow. It clears the class's cached user attempts when the stored class
	 * revision differs from the selected class's revision. It also clears them when the revision
	 * is the same but was first cached longer ago than the class's cache duration. It then
	 * notifies the receiver and fetches grade details. A parse error in the stored values skips
	 * the reset without any report.
	 */
	public void compareClassCacheRevision() {
		classStartDateTime = System.currentTimeMillis();

		DBHelper dbHelper = DBHelper.getInstance(myApp, myApp.getApplicationContext());
		// A null result or a missing key means nothing has been cached for this class yet, so
		// nothing is cleared.
		JSONObject classCacheStatus = dbHelper.getRevisonNumberAndTimeStamp(myApp.appConstants.selectedClass.getClassID());

		if(classCacheStatus!=null){
			if(classCacheStatus.has("ClassRevisionNO")&&classCacheStatus.has("FirstCacheTimeStamp"))
				try {
					int prevClassRev=Integer.parseInt(classCacheStatus.getString("ClassRevisionNO"));
					int currentClassRevionNo=Integer.parseInt(myApp.appConstants.selectedClass.classrevisionnumber);

					if(prevClassRev!=currentClassRevionNo){
						// Clearing attempts also rewrites the cache status with the class's
						// current revision, so later checks compare against it.
						dbHelper.removeAllUserAttemptDataForClassID(myApp.appConstants.selectedClass.getClassID());
						dbHelper.updateCacheStatusWithClassRevision(myApp.appConstants.selectedClass.classrevisionnumber, "","");
					}
					else{

						// Same revision: drop cached attempts once the cache duration has elapsed
						String firstCacheTimeStamp=classCacheStatus.getString("FirstCacheTimeStamp");
						if(!firstCacheTimeStamp.equalsIgnoreCase("")){
							int Cachedurationindays=Integer.valueOf(myApp.appConstants.selectedClass.getCachedurationindays());
							// The 24L keeps the sum in long arithmetic; in int, 25 days
							// (2,160,000,000 ms) would already overflow. Example: a 7 day duration
							// first cached at T expires at T + 604,800,000 ms.
							long cacheDurationInMillis= Long.valueOf(firstCacheTimeStamp)+Cachedurationindays*24L*60*60*1000;
							if(cacheDurationInMillis<System.currentTimeMillis()){
								dbHelper.removeAllUserAttemptDataForClassID(myApp.appConstants.selectedClass.getClassID());
								dbHelper.updateCacheStatusWithClassRevision(myApp.appConstants.selectedClass.classrevisionnumber, "","");
							}
						}
					}

				} catch (Exception e) {
				}
			else
				Log.i(TAG,"No records found in cache status!!");
		}
		else
			Log.i(TAG,"No records found in cache status!!");
		if (this.doswitchwork != null) {
			this.doswitchwork.PostCompareClassCacheRevision();
		}
		// Grade details are fetched whether or not anything was cleared.
		getGradeInfoDetails();


	}

	/**
	 * Fetches details for the class's product grade. On a non-null reply it saves the raw text
	 * under the GRADE preference, rebuilds the content folder paths and chooses where content
	 * comes from. Deployment options 2 and 3 ask the district server which grades it caches; any
	 * other option uses the grade's ContentBaseURL directly. Both paths end in StartSession.
	 */
	private void getGradeInfoDetails() {
		ILITUtility.log(TAG, "getGradeInfoDetails : ");
		try {
			CallWebAPI webAPI = new CallWebAPI(myApp);
			webAPI.GetGradeInfoInDetail(fg,
					myApp.appConstants.selectedClass.getProductGradeID(),
					new DoWork() {
						@Override
						public void PostdoWork(Object obj) {
							if (obj != null) {
								ILITUtility.SavePrference(myApp, "GRADE", obj.toString());
								// Cleared before reassignment so no value from a previously
								// selected class survives.
								myApp.appConstants.gradeinfo = null;
								myApp.appConstants.productAssignmentFolderPath = null;
								myApp.appConstants.productLibraryFolderPath = null;
								myApp.appConstants.ContentLibDirMedia = null;
								myApp.appConstants.CLOUD_URL = null;

								myApp.appConstants.gradeinfo = GetGradeInfoInDetailParser(obj.toString());
								// For product code P, assignments live under
								// content/P/curriculum/, the library under content/P/library/ and
								// its media under content/P/library/media/, each joined to
								// appConstants.location by the code that reads them.
								myApp.appConstants.productAssignmentFolderPath = "content/" + myApp.appConstants.selectedClass.getProductCode()+ "/curriculum/";
								myApp.appConstants.productLibraryFolderPath = "content/"+ myApp.appConstants.selectedClass.getProductCode()
								+ "/library/";
								myApp.appConstants.ContentLibDirMedia = myApp.appConstants.productLibraryFolderPath + "media/";
								classList = null;
								myApp.appConstants.CLOUD_URL = myApp.appConstants.gradeinfo.ContentBaseURL;

								if (ILITUtility.isDeploymentOpt2(myApp) || ILITUtility.isDeploymentOpt3(myApp)) {
									getListOfAvailableCache();
								} else {
									myApp.appConstants.CONTENT_BASE_URL = null;
									myApp.appConstants.CONTENT_BASE_URL = myApp.appConstants.gradeinfo.ContentBaseURL;
									currentDeploymentOption = "A";
									StartSession();
								}
							}
							// Called after StartSession has been called, and also when the reply
							// was null.
							doswitchwork.PostGradeInfo();
						}

						@Override
						public void PostFailureWork(Object obj) {
						}
					});
		} catch (Exception ex) {
		}
	}

	/**
	 * Parses the reply's Content object into GradeInfoDetails and stamps it with the selected
	 * class's product grade ID. Returns null when the reply is not valid JSON or has no Content.
	 */
	private GradeInfoDetails GetGradeInfoInDetailParser(String response) {
		GradeInfoDetails data = null;
		try {
			JSONObject jsonObj = new JSONObject(response);
			if (jsonObj != null) {
				data = new GradeInfoDetails();
				JSONObject SingleObj = jsonObj.getJSONObject("Content");
				data.parseJson(SingleObj);
				data.ProductGradeID = myApp.appConstants.selectedClass.productGradeID;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Asks the district server which product grades it caches. If the current grade is among them,
	 * content comes from the class's local server; otherwise it comes from the grade's
	 * ContentBaseURL. Every outcome, a failed call included, goes on to StartSession.
	 */
	public void getListOfAvailableCache(){
		ILITUtility.log(TAG, "ListOfAvailableCache : ");
		CallWebAPI webAPI = new CallWebAPI(myApp);
		webAPI.ListOfAvailableCacheForProductGrades(fg,new DoWork() {
			private JSONArray productGrades;

			@Override
			public void PostdoWork(Object obj) {
				ILITUtility.log(TAG, "ListOfAvailableCache : "+obj.toString());

				try {
					JSONObject responseObj = new JSONObject(obj.toString());
					if(responseObj.has("Content")&&!responseObj.isNull("Content")){
						productGrades = responseObj.getJSONObject("Content").getJSONArray("ProductGradeItems");
						if(productGrades!=null){

							// The grade ID counts only whole, not inside a longer ID
							if (Pattern.compile("(?<![\\w-])" + Pattern.quote(myApp.appConstants.gradeinfo.ProductGradeID)
									+ "(?![\\w-])").matcher(productGrades.toString()).find())
							{
								// Reached only for a whole match: ID 12 matches in the array text
								// ["12"] but not in 112 or 12-3, since a neighbouring digit or
								// hyphen fails the lookarounds. Pattern.quote keeps regex
								// characters in the ID literal.
								myApp.appConstants.CONTENT_BASE_URL = myApp.appConstants.selectedClass.getLocalServerAddress();
								currentDeploymentOption = myApp.appConstants.selectedClass.getDeploymentOptionNumber();
							}
							else
							{
								ILITUtility.log(TAG,"District server does not have matching product data.");
								setFallbackURL();
							};
						}
						else{
							ILITUtility.log(TAG," No Records found / Service did not return anything.");

							setFallbackURL();

						}
					}else{
						ILITUtility.log(TAG," No Records found / Service did not return anything.");

						setFallbackURL();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					setFallbackURL();
				}
				StartSession();
			}

			@Override
			public void PostFailureWork(Object obj) {
				ILITUtility.log(TAG," District server did not respond.");
				setFallbackURL();
				StartSession();
			}
		});
	}

	/**
	 * Uses the content URL from the grade details and marks the source as option "A".
	 */
	private void setFallbackURL() {
		myApp.appConstants.CONTENT_BASE_URL=myApp.appConstants.gradeinfo.ContentBaseURL;
		currentDeploymentOption="A";
	}

	/**
	 * Opens the class session with "Start". On a 200 status it decides whether content must be
	 * downloaded. Content counts as current only when the database record and the grade folder
	 * both exist and the stored grade revision equals the fetched one. Current content skips
	 * downloading. Stale content is deleted first. Either download case starts the zip sequence
	 * from the JSON zip.
	 */
	private void StartSession() {

		doswitchwork.onStartSession();
		
		try {
			
			CallWebAPI webAPI = new CallWebAPI(myApp);
			
			webAPI.SetSession(fg, new DoWork() {
				
				@Override
				public void PostdoWork(Object obj) {
					
					if ( obj != null) {
						
						String response = (String) obj;
						
						try {
							
							JSONObject responseObj = new JSONObject(response);
							
							ILITUtility.log(TAG, "Session Response : "+ responseObj.toString());
							
							if (responseObj.getInt("Status") == 200) {
								// Resets the sequence so the next startDownloadContent fetches the
								// JSON zip first.
								track = JSONZipURL;
								if (isContentExists()) {
									ILITUtility.log(TAG, "isContentExist : true");

									if(isRevisionExists()){
										ILITUtility.log(TAG, "isRevisionExists : true");
										doswitchwork.onRevisionExistInSession();
										/*Updating cache status*/
										DBHelper dbHelper= DBHelper.getInstance(myApp, myApp.getApplicationContext());
										JSONObject classCacheStatus= dbHelper.getRevisonNumberAndTimeStamp(myApp.appConstants.selectedClass.getClassID());
										// Writes the grade and class revisions only when no cache
										// status row with a class revision exists, so an existing
										// row and its first cache time are left as they are.
										if(classCacheStatus==null||!classCacheStatus.has("ClassRevisionNO")){
											dbHelper.insertGradeRevisionInCacheStatus(myApp.appConstants.selectedClass.getClassID(),myApp.appConstants.gradeinfo.ProductGradeID,myApp.appConstants.gradeinfo.RevisionNumber,myApp.appConstants.selectedClass.classrevisionnumber);
										}
									}
									else
									{
										ILITUtility.log(TAG, "isRevisionExists : false");
										deleteGradeContentFromDevice();
										// Marks the start of the whole sequence; the CD-FGD log
										// written after the last thumbnail zip measures from here.
										fgDownloadStartTime = System.currentTimeMillis();
										startDownloadContent();
									}
								} else {
									fgDownloadStartTime = System.currentTimeMillis();
									startDownloadContent();
								}
							} else {
								// A non-200 reply raises its ErrorUserDescription, which the
								// second catch below passes to ExceptionStartSession.
								throw new Exception(responseObj.getJSONObject("Error").getString("ErrorUserDescription"));
							}
						} catch (JSONException ex) {
							ex.printStackTrace();
						}catch (Exception ex) {
							ex.printStackTrace();
							doswitchwork.ExceptionStartSession(ex.getMessage().toString());
						}
					}
					// Runs for every reply, whatever its status.
					doswitchwork.PostStartSession();
				}
				
				@Override
				public void PostFailureWork(Object obj) {
					
				}
			}, myApp.appConstants.selectedClass.getClassID(),
			myApp.appConstants.userInfo.getUserID(), "Start");
		} 
		catch (Exception e) { e.printStackTrace(); }
	}
	/**
	 * Starts the download of the zip that track names and advances track to the next one. The
	 * order is JSON, image, audio, video, library JSON, library image, then thumbnails 1 to 3.
	 * Each download completes asynchronously, and the next call comes from taskHandler once that
	 * zip has been unzipped. Library image and thumbnail names come from
	 * ILITUtility.getLibZipFileName with index 0 to 3.
	 */
	private void startDownloadContent() {

		// Created on first use and then reused; UnzipTask clears its extracting flag.
		if (stateObject == null) {
			stateObject = new StateObject();
		}
		try {
			// track selects the current zip and sets the one that follows it in the download chain
			switch (track) {
			case VideoZipURL:
				track = LibraryJSONZipURL;
				currentZip = "VideoZipURL";
				download_url = myApp.appConstants.CONTENT_BASE_URL+ myApp.appConstants.gradeinfo.VideoZipURL;
				download_zip = ILITUtility.getFileName(download_url);
				// The third argument is only the label shown in progress text; the file is saved
				// under download_zip.
				new DownloadTask().execute(download_url, download_zip, "video.zip");
				break;
			case JSONZipURL:
				currentZip = "JSONZipURL";
				track = ImageZipURL;
				download_url = myApp.appConstants.CONTENT_BASE_URL+ myApp.appConstants.gradeinfo.JsonZipURL;
				download_zip = ILITUtility.getFileName(download_url);
				new DownloadTask().execute(download_url, download_zip, "json.zip");
				break;
			case AudioZipURL:
				track = VideoZipURL;
				currentZip = "AudioZipURL";
				download_url = myApp.appConstants.CONTENT_BASE_URL+ myApp.appConstants.gradeinfo.AudioZipURL;
				download_zip = ILITUtility.getFileName(download_url);
				new DownloadTask().execute(download_url, download_zip, "audio.zip");
				break;
			case ImageZipURL:
				track = AudioZipURL;
				currentZip = "ImageZipURL";
				download_url = myApp.appConstants.CONTENT_BASE_URL+ myApp.appConstants.gradeinfo.ImageZipURL;
				download_zip = ILITUtility.getFileName(download_url);
				new DownloadTask().execute(download_url, download_zip, "image.zip");
				break;
			case LibraryJSONZipURL:
				track = LibraryImageZipURL;
				currentZip = "LibraryJSONZipURL";
				download_url = myApp.appConstants.CONTENT_BASE_URL + myApp.appConstants.gradeinfo.LibraryJsonZipURL;
				ILITUtility.log(TAG, "download_url : " + download_url);
				download_zip = ILITUtility.getFileName(download_url);
				new DownloadTask().execute(download_url, download_zip, "json.zip");

				break;
			case LibraryImageZipURL:
				track = THUMBNAIL_1;
				currentZip = "LibraryImageZipURL";
				download_url = myApp.appConstants.CONTENT_BASE_URL + ILITUtility.getLibZipFileName(myApp,0);
				ILITUtility.log(TAG, "LIBrary Image ULR : " + download_url);
				download_zip = ILITUtility.getFileName(download_url);
				new DownloadTask().execute(download_url, download_zip, "image.zip");
				break;
			case THUMBNAIL_1:
				track = THUMBNAIL_2;
				currentZip = "THUMBNAIL_1";
				download_url = myApp.appConstants.CONTENT_BASE_URL + ILITUtility.getLibZipFileName(myApp,1);
				ILITUtility.log(TAG, "LIBrary Image ULR : " + download_url);
				download_zip = ILITUtility.getFileName(download_url);
				new DownloadTask().execute(download_url, download_zip, "image.zip");
				break;
			case THUMBNAIL_2:
				track = THUMBNAIL_3;
				currentZip = "THUMBNAIL_2";
				download_url = myApp.appConstants.CONTENT_BASE_URL + ILITUtility.getLibZipFileName(myApp,2);
				ILITUtility.log(TAG, "LIBrary Image ULR : " + download_url);
				download_zip = ILITUtility.getFileName(download_url);
				new DownloadTask().execute(download_url, download_zip, "image.zip");
				break;
			case THUMBNAIL_3:
				track = -1;
				currentZip = "THUMBNAIL_3";
				download_url = myApp.appConstants.CONTENT_BASE_URL + ILITUtility.getLibZipFileName(myApp,3);
				ILITUtility.log(TAG, "LIBrary Image ULR : " + download_url);
				download_zip = ILITUtility.getFileName(download_url);
				new DownloadTask().execute(download_url, download_zip, "image.zip");
				break;
			// Reached when track names no zip, as after the last thumbnail zip; the receiver then
			// learns the download sequence has ended.
			default:
				track++;
				doswitchwork.PostDownloadContent();
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * True only when the database knows the grade code and content/<product>/curriculum/<grade
	 * code> under location is a directory; any exception counts as absent.
	 */
	private boolean isContentExists() {
		boolean isExists = false;

		try {
			DBHelper dbHelper = DBHelper.getInstance(myApp, myApp.getApplicationContext());

			String contentPath = myApp.appConstants.location + "/" + myApp.appConstants.productAssignmentFolderPath + myApp.appConstants.gradeinfo.GradeCode;
			File f = new File(contentPath);
			if (dbHelper.isGradeExists(myApp.appConstants.gradeinfo.GradeCode) && f.isDirectory()&& f.exists()) {
				isExists = true;
			} else {
				isExists = false;
			}
		} catch (Exception ex) {

		}
		return isExists;
	}

	/**
	 * Removes the grade's database record and its curriculum folder. Runtime.exec only starts the
	 * rm -r process, and this method returns without waiting for it to end.
	 */
	private void deleteGradeContentFromDevice() {
		DBHelper dbHelper = DBHelper.getInstance(myApp, myApp.getApplicationContext());
		try {
			dbHelper.deleteGradeInfo(myApp.appConstants.gradeinfo.GradeCode,
					myApp.appConstants.selectedClass.getProductCode());
			File f = new File(myApp.appConstants.location + "/" + myApp.appConstants.productAssignmentFolderPath
					+ myApp.appConstants.gradeinfo.GradeCode);
			if (f.exists() && f.isDirectory()) {
				String[] deleteCmd = {"rm", "-r", f.getAbsolutePath()};
				Runtime runtime = Runtime.getRuntime();
				try {
					runtime.exec(deleteCmd);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Stores the parsed grade items after setting each one's service item ID from TOCMap. It then
	 * stores a thumbnail row for every thumbnail item, keyed by product code, product grade ID and
	 * grade code. Needs parseGradeItemJSON and the TOC response first. An item whose ID is not a
	 * TOCMap key gets a null service item ID, since HashMap.get returns null.
	 */
	private void createDatabase() {
		DBHelper dbHelper = DBHelper.getInstance(myApp, myApp.getApplicationContext());


		gradeListItems = null;
		gradeListItems = new ArrayList<GradeItems>();
		try {
			for (int i = 0; i < gradeItemList.size(); i++) {
				gradeItemList.get(i).setServiceitemid(TOCMap.get(gradeItemList.get(i).getItemID()));
				gradeListItems.add(gradeItemList.get(i));
			}
			dbHelper.insertGradeItemValues(gradeListItems);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		ArrayList<ThumbnailItem> thumbs= ILITUtility.getThumbnailItems(myApp);
		ILITUtility.log(TAG, thumbs.size()+" :: "+thumbs.toString());
		if(thumbs!=null){
			for (ThumbnailItem item : thumbs) {
				dbHelper.insertThumbnailValue(
						myApp.appConstants.selectedClass.productCode, myApp.appConstants.gradeinfo.ProductGradeID,
						myApp.appConstants.gradeinfo.GradeCode, item);
			}
		}
	}

	/**
	 * Reads grade_items.js from the grade's curriculum folder, which the JSON zip has just
	 * unpacked. The JavaScript assignment in front of the object is stripped so the rest parses as
	 * JSON. Its item array becomes gradeItemList, which stays empty on a parse error.
	 */
	private void parseGradeItemJSON() {


		String filePath = myApp.appConstants.location +"/"+ myApp.appConstants.productAssignmentFolderPath
				+ myApp.appConstants.gradeinfo.GradeCode +"/"+ "grade_items.js";

		String jsonContent = ILITUtility.getFileContent(filePath);
		jsonContent = jsonContent.replace("var objGradeItemsData =", "");
		gradeItemList=null;
		gradeItemList = new ArrayList<GradeItems>();

		try {
			JSONObject obj = new JSONObject(jsonContent);
			JSONArray items = obj.getJSONArray("item");

			int len = items.length();
			for (int i = 0; i < len; i++) {
				if(items.getJSONObject(i)==null)
					continue;
				else
					gradeItemList.add(ILITMessagePackets.getGradeItemObject(myApp, items.getJSONObject(i)));
			}
			ILITUtility.log(TAG,"parseGradeItemJSON : "+gradeItemList.size());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Compares the grade revision stored for the product grade with the one in the fetched grade
	 * details, ignoring case.
	 */
	private boolean isRevisionExists() {
		DBHelper dbHelper = DBHelper.getInstance(myApp, myApp.getApplicationContext());
		String cacheRev = dbHelper.getGradeRevision(myApp.appConstants.gradeinfo.ProductGradeID);
		return myApp.appConstants.gradeinfo.RevisionNumber.equalsIgnoreCase(cacheRev);
	}


	/**
	 * Fetches the TOC for the class, user and product grade, fills TOCMap from each entry and then
	 * builds the database. On a reply, ptc.onPostToc gets true on success. It gets false when the
	 * status is not 200, the list is empty or parsing fails. An entry that fails to parse is
	 * skipped without failing the rest.
	 */
	private void getTOCInfo(final PostTOCCall ptc) {
		CallWebAPI webAPI = new CallWebAPI(myApp);
		webAPI.GetTOCItems(fg, new DoWork() {

			@Override
			public void PostdoWork(Object obj) {

				boolean status=true;
				ILITUtility.log(TAG, "GetTOCItems Response : " + obj.toString());
				try {
					JSONObject jsonObj = new JSONObject(obj.toString());
					if (jsonObj.getInt("Status") == 200) {
						JSONArray arrayOfTOC = jsonObj.getJSONArray("Content");
						TOCMap = null;
						TOCMap = new HashMap<String, String>(arrayOfTOC.length());
						int length = arrayOfTOC.length();
						if (length == 0) {
							throw new Exception("No Item");
						} else {

							for (int i = 0; i < length; i++) {

								try {
									JSONObject item = arrayOfTOC.getJSONObject(i);

									TOCMap.put(item.getString("CMSItemID"), item.getString("ItemID"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}
					} else {
						throw new Exception(jsonObj.getJSONObject("Error").getString("ErrorUserDescription"));
					}

					createDatabase();
				} catch (Exception e) {
					status=false;
					// The receiver's TOC alert is raised before the finally block reports false.
					doswitchwork.getTOCInfoAlert();
				}finally{
					ptc.onPostToc(status);
				}
			}

			@Override
			public void PostFailureWork(Object obj) {
				// A failed call only raises the alert; ptc is not called, so nothing here resumes
				// the zip sequence.
				doswitchwork.getTOCInfoAlert();
			}
		},
		myApp.appConstants.selectedClass.classID,
		myApp.appConstants.userInfo.getUserID(),
		myApp.appConstants.selectedClass.productGradeID);
	}

	/**
	 * Downloads one zip. Its params are the URL, the local file name under location and the label.
	 * Returns null on success, or the exception text on a malformed URL or an I/O error.
	 */
	class DownloadTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			doswitchwork.downloadTaskonPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			ILITUtility.log(TAG, "doInBackground : params[0]" + params[0]
					+ " params[1] : "+params[1]);
			whichZip = params[1];
			displayName = params[2];
			isDownloading = true;
			int count;
			try {
				URL url = new URL(params[0]);
				URLConnection con = url.openConnection();
				con.connect();
				int lenghtOfFile = con.getContentLength();
				if (lenghtOfFile != -1) {
					try (InputStream input = new BufferedInputStream(url.openStream());
							OutputStream output = new FileOutputStream(myApp.appConstants.location
							+ "/" + params[1])) {
					byte data[] = new byte[1024];
					long total = 0;
					long byteUnit = 1024 * 1024;
					String ext = " MB";
					// Picks the progress unit from the total size: at least 1 MiB shows MB, less
					// than that shows KB, under 1024 bytes shows B. Example: a 500,000 byte file
					// with 204,800 bytes read shows "200 KB/ 488 KB", because both numbers use
					// integer division by 1024.
					if (lenghtOfFile < byteUnit) {
						byteUnit = byteUnit / 1024;
						ext = " KB";
						if (lenghtOfFile < 1024) {
							ext = " B";
							byteUnit = 1;
						}
					}
					while ((count = input.read(data)) != -1) {
						total += count;
						publishProgress((total / byteUnit) + ext + "/ "
								+ lenghtOfFile / byteUnit + ext);
						output.write(data, 0, count);
					}
					output.flush();
					}
				} else {
					Log.d(TAG, "Invalid URL!");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				ILITEventLogger.getInstance(myApp).setSysLogPacket("CD-ERR", "", 0L, 0L, download_url);
				return e.toString();
			} catch (IOException e) {
				e.printStackTrace();
				ILITEventLogger.getInstance(myApp).setSysLogPacket("CD-ERR", "", 0L, 0L, download_url);
				return e.toString();
			}
			return null;
		}

		/** result is null after a download, else the error that stopped it, which stops the chain. */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			doswitchwork.onPostExecute();
			if (result != null) {
				doswitchwork.ExceptionStartSession(fg.getString(R.string.alert_msg_download_error));
				return;
			}
			// Success is passed to taskHandler rather than unzipped here, carrying the URL so the
			// handler can log it.
			Message msg = taskHandler.obtainMessage();
			msg.what = DOWNLOAD_COMPLETED;
			msg.arg1 = 0;
			msg.arg2 = 0;
			Bundle bundle = new Bundle();
			bundle.putString("downloadURL", download_url);
			msg.setData(bundle);
			taskHandler.sendMessage(msg);
		}
		@Override
		protected void onProgressUpdate(String... values) {
			// Reads, for example, "Downloading json.zip 200 KB/ 488 KB".
			doswitchwork.onProgressUpdate("Downloading "+displayName+" "+values[0]);
		}
	}

	/**
	 * Unzips the downloaded file into location and deletes the zip afterwards; a missing file is
	 * skipped. After the JSON zip it first parses grade items and runs the TOC step, and only then
	 * asks the handler to continue; other zips continue at once.
	 */
	class UnzipTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			doswitchwork.UnzipTaskStart();
			isExtracting = true;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			isExtracting = true;
			whichZip = params[0];
			File unzipFile = new File(myApp.appConstants.location + "/"
					+ params[0]);
			if (unzipFile.exists()) {
				UnzipUtil unzipUtil = new UnzipUtil(myApp, myApp.appConstants.location
						+ "/" + params[0], myApp.appConstants.location + "/");
				try {
					unzipUtil.unzip(null);

					File f = new File(myApp.appConstants.location + "/"+whichZip);
					if (f.exists()) {
						f.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {


			ILITUtility.log(TAG, "Extract onPostExecute");
			// The branch depends on currentZip, not on the file name.
			if(currentZip.equalsIgnoreCase("JSONZipURL")){
				parseGradeItemJSON();
				getTOCInfo(new PostTOCCall() {

					
					@Override
					public void onPostToc(boolean status)
					{
						// A true status resumes the sequence through UNZIP_COMPLETED.
						isExtracting = false;
						doswitchwork.onPostToc();
						stateObject.setExtracting(false);
						if(status)
							taskHandler.sendEmptyMessage(UNZIP_COMPLETED);
						else
							taskHandler.sendEmptyMessage(6);
					}
				});
				
			}else {
				
				isExtracting = false;
				stateObject.setExtracting(false);
				doswitchwork.onPostUnzipTaskJSONZipURL();
				taskHandler.sendEmptyMessage(UNZIP_COMPLETED);
			}
			// Called for every zip, after the branch above.
			doswitchwork.onPostUnzipTask();
		}

	}

	/**
	 * Label of the zip being downloaded, used in progress text.
	 */
	public String displayName;

	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
	 * the task. It is the only place that starts an UnzipTask or moves on to the next download.
	 */
	@SuppressLint("HandlerLeak")
	private Handler taskHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			//Start Download Task 
			case UNZIP_COMPLETED:
				// An unzipped zip moves the sequence on to the next download.
				startDownloadContent();
				break;


				//DownloadTask Compleate. Now starting Unzip Task
			case DOWNLOAD_COMPLETED:
				// Unzips the file just downloaded. Its URL is recorded for the foreground download
				// log only for the JSON, library JSON, library image and thumbnail zips.
				new UnzipTask().execute(download_zip);
				String url = msg.getData().getString("downloadURL");
				if (currentZip.equalsIgnoreCase("LibraryImageZipURL")) {
					fgURL = fgURL + url + ",";
				} else if(currentZip.equalsIgnoreCase("THUMBNAIL_1")){
					fgURL = fgURL + url + ",";
				}
				else if(currentZip.equalsIgnoreCase("THUMBNAIL_2")){
					fgURL = fgURL + url + ",";
				}
				else if(currentZip.equalsIgnoreCase("THUMBNAIL_3")){
					// The last URL is added without a comma, so the logged list reads
					// u1,u2,u3,u4,u5,u6 for the six recorded zips. The list is cleared after
					// logging.
					fgURL = fgURL +url;
					fgDownloadStopTime = System.currentTimeMillis();
					ILITEventLogger.getInstance(myApp).setSysLogPacket("CD-FGD", "", fgDownloadStartTime, fgDownloadStopTime, fgURL);
					fgURL="";
				}
				else if (currentZip.equalsIgnoreCase("JSONZipURL")
						|| currentZip.equalsIgnoreCase("LibraryJSONZipURL")) {
					fgURL = fgURL + url + ",";
				}

				break;

			default:
				break;

			}
			super.handleMessage(msg);
		}
	};
	
}
