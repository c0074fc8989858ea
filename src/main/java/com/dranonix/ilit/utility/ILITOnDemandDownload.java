/*
 * Downloads one file from a URL into a device folder on a background thread and reports each stage
 * to an optional Handler. execute takes the URL and then the target folder. onPreExecute,
 * doInBackground and onPostExecute each send a message with the stage code in what, the download
 * type in arg1, 0 in arg2, and the URL and success flag in the data bundle. The task's result is
 * always null, so callers learn the outcome only from isSuccess in the completion message. Set the
 * handler and type before execute, since every message reads them.
 */
package com.dranonix.ilit.utility;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dranonix.ilit.instructor.view20.ILITInstructorApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ILITOnDemandDownload extends AsyncTask<String, Integer, String> implements CommonResponseCode {

	private static final String CLASS_TAG = ILITOnDemandDownload.class.getSimpleName();
	private Handler downloadHandler;
	private int downloadType;
	private String downloadUrl;
	private String filePathOnDevice;
	private boolean isSuccess;
	ILITInstructorApplication myApp;
	private String itemID;

	public ILITOnDemandDownload(ILITInstructorApplication myApp) {
		this.myApp = myApp;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Reset here so the completion message reports true only after doInBackground finishes the
		// copy.
		isSuccess = false;
		if (downloadHandler != null) {
			Message message = downloadHandler.obtainMessage();
			message.what = DOWNLOAD_STARTED;
			message.arg1 = downloadType;
			message.arg2 = 0;

			Bundle data = new Bundle();
			data.putString("downloadURL", downloadUrl);
			data.putBoolean("isSuccess", isSuccess);
			message.setData(data);
			downloadHandler.sendMessage(message);
		}
	}

	@Override
	protected String doInBackground(String... arg) {

		downloadUrl = arg[0];
		// Handler.sendMessage may be called from this worker thread; the message is still handled
		// on the handler's own thread.
		if (downloadHandler != null) {
			Message message = downloadHandler.obtainMessage();
			message.what = DOWNLOAD_IN_PROGRESS;
			message.arg1 = downloadType;
			message.arg2 = 0;

			Bundle data = new Bundle();
			data.putString("downloadURL", downloadUrl);
			data.putBoolean("isSuccess", isSuccess);
			message.setData(data);
			downloadHandler.sendMessage(message);
		}
		Log.v(CLASS_TAG, "downloadURL : " + downloadUrl);
		filePathOnDevice = arg[1];
		try {
			URL url = new URL(arg[0]);
			URLConnection conection = url.openConnection();
			conection.connect();
			// getContentLength returns -1 when the server sends no length; here the value is only
			// logged.
			int lenghtOfFile = conection.getContentLength();

			Log.i("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

			File outputFile = new File(filePathOnDevice + "/"
					+ ILITUtility.getFileName(downloadUrl));
			// The base is canonicalized and given a trailing separator so that a folder such as
			// /data/app does not also match /data/app2. If the resolved output path falls outside
			// the base, for example through a name containing "../", an IOException is thrown and
			// isSuccess stays false.
			String basePath = new File(filePathOnDevice + "/").getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			if (!outputFile.getCanonicalPath().startsWith(basePath)) {
				throw new IOException("File name resolves outside of "
						+ filePathOnDevice);
			}

			// download the file; both streams are closed also when a read or write fails
			try (InputStream input = new BufferedInputStream(url.openStream());
					OutputStream output = new FileOutputStream(outputFile)) {

				byte data[] = new byte[1024];

				long total = 0;
				int count;
				// read returns -1 at end of stream. Writing only count bytes keeps stale bytes
				// left in the 1024-byte buffer from an earlier read out of the file.
				while ((count = input.read(data)) != -1) {
					total += count;
					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();
			}

			// Reached only after the whole stream is copied and both streams are closed.
			isSuccess = true;

		} catch (MalformedURLException e) {
			e.printStackTrace();
			isSuccess = false;
		} catch (IOException e) {
			e.printStackTrace();
			isSuccess = false;
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Runs on the UI thread after doInBackground and sends DOWNLOAD_COMPLETED whether or not
		// the copy worked.
		if (downloadHandler != null) {
			Message message = downloadHandler.obtainMessage();
			message.what = DOWNLOAD_COMPLETED;
			message.arg1 = downloadType;
			message.arg2 = 0;

			Bundle data = new Bundle();
			data.putString("downloadURL", downloadUrl);
			data.putBoolean("isSuccess", isSuccess);
			message.setData(data);
			downloadHandler.sendMessage(message);
		}
	}

	public void setDownloadHandler(Handler downloadHandler) {
		this.downloadHandler = downloadHandler;
	}
	public Handler getDownloadHandler() {
		return downloadHandler;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
	public String getFilePathOnDevice() {
		return filePathOnDevice;
	}
	public void setDownloadType(int downloadType) {
		this.downloadType = downloadType;
	}
	public int getDownloadType() {
		return downloadType;
	}

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}
}
