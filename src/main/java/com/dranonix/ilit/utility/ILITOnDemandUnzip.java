package com.dranonix.ilit.utility;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * Extracts one zip into the folder that holds it, then deletes the zip unless extraction failed.
 */
public class ILITOnDemandUnzip extends AsyncTask<String, String, String> {

	private String filename;
	private String filePath;
	private Handler unzipHandler;
	private boolean isSuccess;

	/**
	 * Message codes sent to the handler; the UNZIP_TYPE values below travel in arg1, and
	 * UNZIP_COMPLETED's data holds "isSuccess" as the download messages do.
	 */
	public static final int UNZIP_STARTED = 11;
	public static final int UNZIP_IN_PROGRESS = 12;
	public static final int UNZIP_COMPLETED = 13;

	public static final int UNZIP_TYPE_JSON = 15;
	public static final int UNZIP_TYPE_MEDIA = 16;
	public static final int UNZIP_TYPE_EBOOK = 17;
	public static final int UNZIP_TYPE_AUDIO = 18;
	public static final int UNZIP_TYPE_VIDEO = 19;
	public static final int UNZIP_TYPE_EBOOK_MEDIA = 20;
	public static final int UNZIP_TYPE_JSON_ASSIGNMENT = 21;
	public static final int UNZIP_TYPE_MEDIA_ASSIGNMENT = 22;
	public static final int UNZIP_TYPE_AUDIO_ASSIGNMENT = 23;
	public static final int UNZIP_TYPE_VIDEO_ASSIGNMENT = 24;

	private int unzipType;

	private static final String TAG ="ILITOnDemandUnzip";
	/***
	 * Notifies the handler that unzipping has started
	 */
	@Override
	protected void onPreExecute() {
		if (unzipHandler != null) {
			unzipHandler.sendEmptyMessage(UNZIP_STARTED);
		}
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... args) {

		// args[0] is the zip file name and args[1] is the folder that holds it and receives the
		// contents.
		filename = args[0];
		filePath = args[1];

		OnDemandUnzip extract = new OnDemandUnzip(filename, filePath + "/");

		// Failures are printed and leave isSuccess false, and onPostExecute still runs.
		try {
			extract.unzip();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Notifies the handler that unzipping is done and deletes the zip file once it is extracted
	 * **/
	@Override
	protected void onPostExecute(String file_url) {
		if (unzipHandler != null) {
			// UNZIP_COMPLETED is sent whether or not extraction succeeded; isSuccess tells which.
			Message message = unzipHandler.obtainMessage(UNZIP_COMPLETED, unzipType, 0);
			message.getData().putBoolean("isSuccess", isSuccess);
			message.sendToTarget();
		}
		// The zip is kept after a failed extraction.
		File zipfile =  new File(filePath + "/"+ filename);
		if(isSuccess && zipfile.exists()){
			zipfile.delete();	
		}
		ILITUtility.log(TAG, "Extract onPostExecute");
	}

	public void setUnzipHandler(Handler unzipHandler) {
		this.unzipHandler = unzipHandler;
	}

	public Handler getUnzipHandler() {
		return unzipHandler;
	}

	public void setUnzipType(int unzipType) {
		this.unzipType = unzipType;
	}
	public int getUnzipType() {
		return unzipType;
	}
}
