/*
 * Builds remote zip URLs and local folder paths for lesson and library content from the
 * application's shared constants, and queues the matching DownloadTasks on a DownloadQueueManager.
 * It finds the next lesson item through DBHelper lookups by unit, week and day. It also measures
 * the on-disk content folder and deletes the oldest entries. The shared instance comes from
 * getInstance, which also sets the content folder. init (or setupLessonMidPath) must then fill the
 * mid paths that every URL builder joins in.
 */
package com.dranonix.ilit.utility;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.dranonix.ilit.instructor.view20.ILITInstructorApplication;
import com.dranonix.ilit.sqllite.DBHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentCacheManager {

	private static final String TAG = ContentCacheManager.class.getSimpleName();
	/**
	 * Stays null until the first getInstance call; every later call reuses it and only swaps the
	 * activity.
	 */
	public static ContentCacheManager instance = null;
	private ILITInstructorApplication myApp;
	/**
	 * Empty until getInstance sets it to location + "/content"; checkCacheSize measures this
	 * folder.
	 */
	private String contentFolder = "";
	/**
	 * The three mid paths stay empty until init runs, so URLs built before that lack their middle
	 * segment.
	 */
	private String contentMidPath = "";
	private String libraryMidPath = "";
	private String contentLessonMidPath = "";
	private Context context;
	/**
	 * Handed to every DownloadTasks this class builds, so tasks report to the latest activity
	 * passed to getInstance.
	 */
	private FragmentActivity fg;

	/**
	 * Only captures the activity and its application; the content folder and mid paths are left
	 * for getInstance and init.
	 */
	public ContentCacheManager(FragmentActivity fgact) {
		fg = fgact;
		myApp = ((ILITInstructorApplication) fg.getApplication());
	}

	/**
	 * The assignment and library paths are lowercased but the lesson path keeps the product code's
	 * case, for example "P1" gives "P1/curriculum".
	 */
	public void init() {
		contentMidPath = myApp.appConstants.gradeinfo.assignmentPath
				.toLowerCase();
		contentLessonMidPath = myApp.appConstants.selectedClass.productCode
				+ "/" + "curriculum";

		libraryMidPath = myApp.appConstants.gradeinfo.libraryPath.toLowerCase();
	}

	/**
	 * The latest activity passed is kept (background downloads report to it), and contentFolder is
	 * rebuilt from the current location on every call. init() must run before any URL builder,
	 * since the mid paths start out empty.
	 */
	public static ContentCacheManager getInstance(FragmentActivity fgact) {
		if (instance == null) {
			instance = new ContentCacheManager(fgact);
		}
		instance.fg = fgact;
		instance.contentFolder = instance.myApp.appConstants.location
				+ "/content";
		return instance;
	}

	/**
	 * Recomputes just the lesson mid path, the same way init does, leaving the assignment and
	 * library paths as they are.
	 */
	public void setupLessonMidPath() {

		contentLessonMidPath = myApp.appConstants.selectedClass.productCode
				+ "/" + "curriculum";

	}

	/**
	 * Returns the first item of the first non-empty query among the same unit/week/day, then
	 * week+1 with day 0, then unit+1 with week 1 and day 0. For "2,3,4" it tries (2,3,4), then
	 * (2,4,0), then (3,1,0). If all three are empty or any step throws, it returns null.
	 */
	public String getNextLessonItemID(String cmsItemId) {

		String nextCmsItemId = null;
		ArrayList<String> nextLessonItems = new ArrayList<String>();
		try {

			String itemInfos = DBHelper.getInstance(myApp, context)
					.getGradeValues(cmsItemId,
							myApp.appConstants.gradeinfo.GradeCode,
							myApp.appConstants.selectedClass.getProductCode());
			ILITUtility.log(TAG, "itemInfos : " + itemInfos);

			// Each part must be a bare integer; a null result, fewer than three parts, or " 3"
			// with a space throws, and the catch below turns that into a null return.
			String[] itemInfoArray = itemInfos.split(",");
			int unit = Integer.parseInt(itemInfoArray[0]);
			int week = Integer.parseInt(itemInfoArray[1]);
			int day = Integer.parseInt(itemInfoArray[2]);

			// Get similar weeks item
			nextLessonItems = getItems(unit, week, day);
			if (nextLessonItems.size() == 0) {
				// Get next week's first item
				week = week + 1;
				day = 0;
				nextLessonItems = getItems(unit, week, day);
				if (nextLessonItems.size() == 0) {
					// Get next Unit's first item
					unit = unit + 1;
					week = 1;
					day = 0;
					nextLessonItems = getItems(unit, week, day);
					if (nextLessonItems.size() > 0) {
						nextCmsItemId = nextLessonItems.get(0);
					}
					// No next unit available: this was the last content in the grade
					else {
						ILITUtility.log(TAG, "NO MORE LESSONS FOUND!!");
					}
				} else {
					// Get next week first item
					nextCmsItemId = nextLessonItems.get(0);
				}
			} else {
				// Load next items in current week
				nextCmsItemId = nextLessonItems.get(0);
			}
		} catch (Exception ex) {

		}

		return nextCmsItemId;
	}

	/**
	 * Queues library zips 1, 2 and 3 in that order; each index also serves as the task's download
	 * type.
	 */
	public void downloadThumbnailsInBackground(DownloadQueueManager downloadQueueManager) {
		// download LibThumb 1,2 and 3
		downloadQueueManager.enqueueDownload(createBackgroundTasks(1));
		downloadQueueManager.enqueueDownload(createBackgroundTasks(2));
		downloadQueueManager.enqueueDownload(createBackgroundTasks(3));
	}

	public void downloadThumbnailInBackground(DownloadQueueManager downloadQueueManager, int thumbnailType) {
		// download a single LibThumb
		downloadQueueManager.enqueueDownload(createBackgroundTasks(thumbnailType));
	}

	/**
	 * The URL is CLOUD_URL + lesson mid path + "/" + grade + "/" + file_name. d_location serves as
	 * both the download and the unzip folder.
	 */
	public void downloadFromCloud(DownloadQueueManager downloadQueueManager, String cmsItemId, String file_name,
			String d_location, int d_type){

		String cloudURL = myApp.appConstants.CLOUD_URL + contentLessonMidPath + "/" + myApp.appConstants.gradeinfo.GradeCode+ "/" + file_name;
		ILITUtility.log(TAG, "cloudURL : "+cloudURL);
		downloadQueueManager.enqueueDownload(getDownloadTask(cmsItemId,	cloudURL, d_location, d_type));
	}

	public void downloadLessonContentInBackground(
			 DownloadQueueManager downloadQueueManager, String cms_item_id) {
		ILITUtility.log(TAG, "downloadLessonContentInBackground itemID : "+ cms_item_id);
		// A null id or the literal text "null" (any case) ends the call with nothing queued.
		if(cms_item_id == null || cms_item_id.equalsIgnoreCase("null")) return;
		// Same path getJSONPath returns; no separator is added between productAssignmentFolderPath
		// and GradeCode, so that value must end with one.
		String d_type_dir = myApp.appConstants.location + "/"
				+ myApp.appConstants.productAssignmentFolderPath + myApp.appConstants.gradeinfo.GradeCode + "/"
				+ cms_item_id;
		
		File lessonFolder = new File(d_type_dir);
		// -------make a folder if not already exists------
		if (!lessonFolder.isDirectory()) {
			ILITUtility.log(TAG, "Making FOLDER: " + d_type_dir);
			lessonFolder.mkdirs();
			ILITUtility.makeDir("/media", d_type_dir);
		}

		// isLibrary false selects CONTENT_BASE_URL, and passing each builder its own type selects
		// the lesson mid path; JSON unzips into the item folder, the other three into its media
		// folder.
		String d_url_js = getJSONContentUrl(cms_item_id, CommonResponseCode.CONTENT_TYPE_JSON,
				false);
		
		String d_loc_js = getJSONPath(cms_item_id);
		downloadQueueManager.enqueueDownload(getDownloadTask(cms_item_id,
				d_url_js, d_loc_js, CommonResponseCode.CONTENT_TYPE_JSON));

		String d_url_media = getMediaContentUrl(cms_item_id,
				CommonResponseCode.CONTENT_TYPE_MEDIA, false);
		String d_loc_media = getMediaPath(cms_item_id);
		downloadQueueManager.enqueueDownload(getDownloadTask(cms_item_id,
				d_url_media, d_loc_media, CommonResponseCode.CONTENT_TYPE_MEDIA));

		String d_url_audio = getAudioContentUrl(cms_item_id,
				CommonResponseCode.CONTENT_TYPE_AUDIO, false);
		String d_loc_audio = getMediaPath(cms_item_id);
		downloadQueueManager.enqueueDownload(getDownloadTask(cms_item_id,
				d_url_audio, d_loc_audio, CommonResponseCode.CONTENT_TYPE_AUDIO));
		
		String d_url_video = getVideoContentUrl(cms_item_id,
				CommonResponseCode.CONTENT_TYPE_VIDEO, false);
		String d_loc_video = getMediaPath(cms_item_id);
		
		downloadQueueManager.enqueueDownload(getDownloadTask(cms_item_id,
				d_url_video, d_loc_video, CommonResponseCode.CONTENT_TYPE_VIDEO));
	}

	/**
	 * Download and unzip locations are the same folder, so each zip is expanded where it lands.
	 */
	private DownloadTasks getDownloadTask(String cms_item_id,
			String d_url, String d_loc, int d_type) {
		DownloadTasks task = new DownloadTasks(fg);
		task.setDownloadURL(d_url);
		task.setDownloadLocation(d_loc);
		task.setUnzipLocation(d_loc);
		task.setItemID(cms_item_id);
		task.setDownloadType(d_type);
		return task;
	}

	/**
	 * index chooses the zip name through ILITUtility.getLibZipFileName and also becomes the
	 * download type; the item id is an empty string since no lesson owns these files.
	 */
	private DownloadTasks createBackgroundTasks(int index) {
		DownloadTasks task = new DownloadTasks(fg);
		task.setDownloadURL(myApp.appConstants.CONTENT_BASE_URL
				+ ILITUtility.getLibZipFileName(myApp, index));
		task.setDownloadLocation(myApp.appConstants.location + "/"
				+ myApp.appConstants.productLibraryFolderPath + "/" + "media/");
		task.setUnzipLocation(myApp.appConstants.location + "/"
				+ myApp.appConstants.productLibraryFolderPath + "/" + "media/");
		task.setDownloadType(index);
		task.setItemID("");
		return task;
	}

	/*
	 * USE:getting the item list for the corresponding [indexTag] param:unit,
	 * week, day
	 */
	private ArrayList<String> getItems(int unit, int week, int day) {
		return DBHelper.getInstance(myApp, context).getGradeItems(
				myApp.appConstants.gradeinfo.GradeCode, unit, week, day,
				myApp.appConstants.selectedClass.getProductCode());
	}

	/**
	 * Integer division drops the fraction, for example 1,992,294 bytes / 1,048,576 gives 1 MB.
	 */
	public long checkCacheSize() {
		File dir = new File(contentFolder);
		return getFolderSize(dir) / (1024 * 1024);
	}

	/**
	 * Adds file lengths and recurses into every non-file entry; a null listing (missing path, not
	 * a directory or an I/O error) counts as 0.
	 */
	public long getFolderSize(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		if (files == null) {
			return size;
		}
		for (File file : files) {
			if (file.isFile()) {
				size += file.length();
			} else
				size += getFolderSize(file);
		}
		return size;
	}

	/**
	 * Deletes every entry from getOldestEntry and clears its four download flags. It then repeats
	 * until size plus 10% of the maximum fits, or until getOldestEntry has nothing left (files no
	 * entry owns stay). With a 500 MB maximum, cleanup_size is 50, so it keeps going while the
	 * cache is above 450 MB.
	 */
	public void clearOldestCache() {
		ILITUtility.log(TAG, "clearOldestCache :: ");
		ArrayList<JSONObject> oldestCacheLessions = new ArrayList<>();
		oldestCacheLessions = DBHelper.getInstance(myApp, context)
				.getOldestEntry();
		ILITUtility.log(TAG, "oldestcaches :>> "
				+ oldestCacheLessions.toString());

		// Delete content here
		for (JSONObject eachOldestCache : oldestCacheLessions) {
			try {
				String CMS_ITEM_ID = eachOldestCache.getString("CMS_ITEM_ID");
				String type = eachOldestCache.getString("ITEM_TYPE");
				String GRADE_CODE = eachOldestCache.getString("GRADE_CODE");
				String PRODUCT_CODE = eachOldestCache.getString("PRODUCT_CODE");

				String folderPath = "";
				// Ebook entries live under content/<product>/library/<id>; all other types under
				// content/<product>/curriculum/<grade>/<id>.
				if (type.equalsIgnoreCase("ebook")) {
					folderPath = myApp.appConstants.location + File.separator
							+ "content/" + PRODUCT_CODE + "/" + "library" +File.separator
							+ CMS_ITEM_ID;
				} else {
					folderPath = myApp.appConstants.location + File.separator
							+ "content/" + PRODUCT_CODE + "/" + "curriculum"
							+ File.separator + GRADE_CODE + File.separator
							+ CMS_ITEM_ID;
				}

				ILITUtility.deleteSubFolder(folderPath);
				// All four download flags are cleared together, so the item will need every part
				// downloaded again.
				DBHelper.getInstance(myApp, context).updateValues(CMS_ITEM_ID,
						PRODUCT_CODE, GRADE_CODE, false,
						"IS_JSON_DOWNLOADED",
						"IS_IMAGE_DOWNLOADED",
						"IS_AUDIO_DOWNLOADED",
						"IS_VIDEO_DOWNLOADED");

			} catch (JSONException e) {
				// A missing key skips only that entry; the rest of the list is still processed.
				e.printStackTrace();
			}

		}

		long cacheSize = myApp.contentCacheManager.checkCacheSize();
		ILITUtility.log(TAG, "CacheSize : " + cacheSize + " mb");
		// Recursive Call if not Freed up, while the database still had entries to delete
		// keep 10% of the max cache size free
		int cleanup_size = (int) (0.10 * myApp.appConstants.userInfo
				.getMaxCacheSizeInMB());

		// An empty oldest list stops the recursion even while the cache is still over the limit.
		if (!oldestCacheLessions.isEmpty() && (cleanup_size + cacheSize) > myApp.appConstants.userInfo
				.getMaxCacheSizeInMB()) {
			clearOldestCache();
		}
	}

	/**
	 * Returns base + mid path + "/" + grade + "/" + id + "_js.zip" with no separator after the
	 * base, so CLOUD_URL (isLibrary true) or CONTENT_BASE_URL must end with one. Any type other
	 * than CONTENT_TYPE_JSON uses the assignment mid path.
	 */
	public String getJSONContentUrl(String cms_item_id, int type,
			boolean isLibrary) {

		String contentMidPathToPass = contentMidPath;
		if (type == CommonResponseCode.CONTENT_TYPE_JSON) {
			contentMidPathToPass = contentLessonMidPath;
		}

		if (isLibrary) {
			return myApp.appConstants.CLOUD_URL + contentMidPathToPass + "/"
					+ myApp.appConstants.gradeinfo.GradeCode + "/"
					+ cms_item_id + "_js.zip";
		} else {
			return myApp.appConstants.CONTENT_BASE_URL + contentMidPathToPass
					+ "/" + myApp.appConstants.gradeinfo.GradeCode + "/"
					+ cms_item_id + "_js.zip";
		}
	}

	/**
	 * Same layout as getJSONContentUrl with "_image.zip"; only CONTENT_TYPE_MEDIA picks the lesson
	 * mid path.
	 */
	public String getMediaContentUrl(String cms_item_id, int type,
			boolean isLibrary) {

		String contentMidPathToPass = contentMidPath;
		if (type == CommonResponseCode.CONTENT_TYPE_MEDIA) {
			contentMidPathToPass = contentLessonMidPath;
		}

		if (isLibrary) {
			return myApp.appConstants.CLOUD_URL + contentMidPathToPass + "/"
					+ myApp.appConstants.gradeinfo.GradeCode + "/"
					+ cms_item_id + "_image.zip";
		} else {
			return myApp.appConstants.CONTENT_BASE_URL + contentMidPathToPass
					+ "/" + myApp.appConstants.gradeinfo.GradeCode + "/"
					+ cms_item_id + "_image.zip";
		}

	}

	/**
	 * Same layout with "_audio.zip"; only CONTENT_TYPE_AUDIO picks the lesson mid path.
	 */
	public String getAudioContentUrl(String cms_item_id, int type,
			boolean isLibrary) {

		String contentMidPathToPass = contentMidPath;
		if (type == CommonResponseCode.CONTENT_TYPE_AUDIO) {
			contentMidPathToPass = contentLessonMidPath;
		}

		if (isLibrary) {
			return myApp.appConstants.CLOUD_URL + contentMidPathToPass + "/"
					+ myApp.appConstants.gradeinfo.GradeCode + "/"
					+ cms_item_id + "_audio.zip";
		} else {
			return myApp.appConstants.CONTENT_BASE_URL + contentMidPathToPass
					+ "/" + myApp.appConstants.gradeinfo.GradeCode + "/"
					+ cms_item_id + "_audio.zip";
		}
	}

	/**
	 * Same layout with "_video.zip"; only CONTENT_TYPE_VIDEO picks the lesson mid path.
	 */
	public String getVideoContentUrl(String cms_item_id, int type,
			boolean isLibrary) {

		String contentMidPathToPass = contentMidPath;
		if (type == CommonResponseCode.CONTENT_TYPE_VIDEO) {
			contentMidPathToPass = contentLessonMidPath;
		}

		if (isLibrary) {
			return myApp.appConstants.CLOUD_URL + contentMidPathToPass + "/"
					+ myApp.appConstants.gradeinfo.GradeCode + "/"
					+ cms_item_id + "_video.zip";
		} else {
			return myApp.appConstants.CONTENT_BASE_URL + contentMidPathToPass
					+ "/" + myApp.appConstants.gradeinfo.GradeCode + "/"
					+ cms_item_id + "_video.zip";
		}
	}

	/**
	 * Library URLs carry no grade segment, only libraryMidPath + "/" + id.
	 */
	public String getEbookContentUrl(String cms_item_id, boolean isLibrary) {
		if (isLibrary) {
			return myApp.appConstants.CLOUD_URL + libraryMidPath + "/"
					+ cms_item_id + "_js.zip";
		} else {
			return myApp.appConstants.CONTENT_BASE_URL + libraryMidPath + "/"
					+ cms_item_id + "_js.zip";
		}
	}

	public String getEbookMediaUrl(String cms_item_id, boolean isLibrary) {
		if (isLibrary) {
			return myApp.appConstants.CLOUD_URL + libraryMidPath + "/"
					+ cms_item_id + "_image.zip";
		} else {
			return myApp.appConstants.CONTENT_BASE_URL + libraryMidPath + "/"
					+ cms_item_id + "_image.zip";
		}
	}

	/**
	 * Matches the folder downloadLessonContentInBackground creates, so JSON zips unzip straight
	 * into the item folder.
	 */
	public String getJSONPath(String cms_item_id) {

		return myApp.appConstants.location + "/"
				+ myApp.appConstants.productAssignmentFolderPath
				+ myApp.appConstants.gradeinfo.GradeCode + "/" + cms_item_id;
	}

	/**
	 * The item folder plus "/media"; image, audio and video zips all share it.
	 */
	public String getMediaPath(String cms_item_id) {
		return myApp.appConstants.location + "/"
				+ myApp.appConstants.productAssignmentFolderPath
				+ myApp.appConstants.gradeinfo.GradeCode + "/" + cms_item_id
				+ "/media";
	}

	/**
	 * The id is appended right after productLibraryFolderPath with nothing between them, and there
	 * is no grade segment.
	 */
	public String getEbookJSONPath(String cms_item_id) {
		return myApp.appConstants.location + "/"
				+ myApp.appConstants.productLibraryFolderPath + cms_item_id;
	}

	public String getEbookMediaPath(String cms_item_id) {
		return myApp.appConstants.location + "/"
				+ myApp.appConstants.productLibraryFolderPath + cms_item_id
				+ "/media";
	}

}
