/*
 * Downloads one file from downloadURL into downloadLocation, then unzips it when the download
 * succeeded. Callers set the URL, locations, item ID and type through the setters before run(),
 * which does the work on the calling thread. Along the way it reports start, percent progress,
 * failure and completion to the hosting session activity, each posted to the UI thread. isSuccess
 * holds the final outcome, with an unzip error counted as failure; DownloadQueueManager reads it
 * after run() returns.
 */
package com.dranonix.ilit.utility;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.dranonix.ilit.instructor.view20.ILITInstructorApplication;
import com.dranonix.ilit.instructor.view20.ILITInstructorSessionActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTasks implements Runnable, CommonResponseCode {

	private static final String TAG = DownloadTasks.class.getSimpleName();

	private ILITInstructorApplication myApp;

	private FragmentActivity fg;

	/**
	 * Download URL of file
	 */
	private String downloadURL;

	/**
	 * Location of file before unzipping the file
	 */
	private String downloadLocation;

	/**
	 * Location of file after unzipping in intended folder path.
	 */
	private String unzipLocation;

	/**
	 * Actual ItemID of file
	 */
	private String itemID;

	/**
	 * Type of file
	 */
	private int downloadType;

	private boolean isSuccess;

	private String zipFileName;

	private int progress;

	/**
	 * Keeps the activity for UI callbacks and takes the application from it, cast to
	 * ILITInstructorApplication, for constants and event logging.
	 */
	public DownloadTasks(FragmentActivity fg) {
		this.fg = fg;
		myApp = (ILITInstructorApplication) fg.getApplication();

	}

	@Override
	public void run() {
		// Set before the try so the failure callback and the cleanup at the end can both use the
		// name.
		zipFileName = ILITUtility.getFileName(downloadURL);
		try {

			ILITUtility.log(TAG, "TASK IS STARTING ::: "+downloadURL);
			// Reset so a task that is run again does not keep an earlier success.
			isSuccess = false;
			handleDownloadState(TASK_STARTED);

			URL url = new URL(downloadURL);
			// This connection only supplies the content length; the bytes are read through a
			// separate url.openStream() below.
			URLConnection con = url.openConnection();
			con.connect();
			// -1 when the length is unknown (a chunked reply); no progress is shown then
			int lenghtOfFile = con.getContentLength();

			Log.i("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

			// download the file; both streams are closed also when a read or write fails
			try (InputStream input = new BufferedInputStream(url.openStream());
					OutputStream output = new FileOutputStream(
							downloadLocation + "/" + zipFileName)) {

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					output.write(data, 0, count);
					// Progress is posted only when the whole percent changes: with 2048 bytes
					// expected, 512 read gives 512*100/2048 = 25, so further reads within 25% send
					// nothing.
					if (lenghtOfFile > 0 && (int) (total * 100 / lenghtOfFile) != progress) {
						progress = (int) (total * 100 / lenghtOfFile);
						handleDownloadState(TASK_PROGRESS);
					}
				}

				// flushing output
				output.flush();
			}
			// Reached only when every read, write and both stream closes finished without an
			// exception.
			isSuccess = true;

		} catch (MalformedURLException e) {
			e.printStackTrace();
			isSuccess = false;
			// Each failure logs a DOWNLOAD_ERROR event carrying the URL before the failure
			// callback.
			ILITEventLogger.getInstance(myApp).setSysLogPacket(VerbIDs.DOWNLOAD_ERROR, "", 0L,
					0L, downloadURL);
			handleDownloadState(TASK_FAILED);
		} catch (IOException e) {
			e.printStackTrace();
			isSuccess = false;
			ILITEventLogger.getInstance(myApp).setSysLogPacket(VerbIDs.DOWNLOAD_ERROR, "", 0L,
					0L, downloadURL);
			handleDownloadState(TASK_FAILED);
		} finally {
			// In finally, so the background progress is hidden after success, a caught failure, or
			// an unchecked exception.
			handleDownloadState(TASK_COMPLETED);
		}

		// Logging and unzipping run only after a whole download; the cleanup below runs always.
		if (isSuccess) {
			ILITUtility.log(TAG,"FILE DOWNLOADED SUCCESSFULLY !");

			OnDemandUnzip unzip = new OnDemandUnzip(zipFileName, unzipLocation+"/");
			// Unzip errors are printed and count as a failed task; run() still completes and the
			// queue counts the task.
			try {
				unzip.unzip();
			} catch (Exception e) {
				e.printStackTrace();
				isSuccess = false;
			}
		}

		// Runs whatever the outcome, removing any file of this name in the unzip folder.
		File f = new File(unzipLocation + "/" + zipFileName);
		if (f.exists()) {
			f.delete();
		}
	}


	// 10: download started, 20: download ended, 30: progress, 40: download failed
	private void handleDownloadState(int state) {
		switch (state) {
			case TASK_STARTED:
				// The instanceof test also rejects null, so activities of any other type get no
				// callbacks.
				if (fg != null && fg instanceof ILITInstructorSessionActivity) {
					fg.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((ILITInstructorSessionActivity) fg).showBackgroundProgress();
						}
					});
				}
				break;
			case TASK_COMPLETED:
				if (fg != null && fg instanceof ILITInstructorSessionActivity) {
					fg.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((ILITInstructorSessionActivity) fg).hideBackgroundProgress();
						}
					});
				}
				break;

			case TASK_PROGRESS:
				if (fg != null && fg instanceof ILITInstructorSessionActivity) {
					// Copied into a final local so the UI shows the percent at posting time, not a
					// later value of the field.
					final int percent = progress;
					fg.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((ILITInstructorSessionActivity) fg).updateBackgroundProgress(percent);
						}
					});
				}
				break;

			case TASK_FAILED:
				// The failure is reported to the activity only when CONTENT_BASE_URL differs from
				// the grade info's ContentBaseURL; otherwise it is just logged.
				if (!myApp.appConstants.CONTENT_BASE_URL.equals(myApp.appConstants.gradeinfo.ContentBaseURL)) {
					if (fg != null && fg instanceof ILITInstructorSessionActivity) {
						fg.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((ILITInstructorSessionActivity) fg).notifyDownloadFailure(itemID, zipFileName, downloadLocation, downloadType, downloadURL);
							}
						});
					}
				}
				break;
		}
	}


	public void setDownloadURL(String url) {
		this.downloadURL = url;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadLocation(String path) {
		this.downloadLocation = path;
	}

	public String getDownloadLocation() {
		return downloadLocation;
	}

	public void setUnzipLocation(String path) {
		this.unzipLocation = path;
	}

	public String getUnzipLocation() {
		return unzipLocation;
	}

	public void setItemID(String itemid) {
		this.itemID = itemid;
	}

	public String getItemID() {
		return itemID;
	}

	public void setDownloadType(int type) {
		this.downloadType = type;
	}

	public int getDownloadType() {
		return downloadType;
	}

	/**
	 * Meaningful only after run() has returned; false before the first run.
	 */
	public boolean isSuccess() {
		return isSuccess;
	}

}
