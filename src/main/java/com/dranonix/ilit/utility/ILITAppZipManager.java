/*
 * A shared instance is reached through getInstance, which replaces its handler and context fields
 * on every call. A download runs through ILITOnDemandDownload, and its messages are forwarded on
 * the looper of the caller's handler. Extraction runs on a new thread and relies on the dir set by
 * the last download.
 */
package com.dranonix.ilit.utility;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dranonix.ilit.instructor.view20.DownloadAppRunnable;
import com.dranonix.ilit.instructor.view20.ILITInstructorApplication;
import com.dranonix.ilit.instructor.view20.ILITLoginActivity;

import java.io.File;

/**
 * Updates the app's HTML pages. downloadAppZip fetches the zip into dir with ILITOnDemandDownload;
 * extractAppZip unpacks it there with OnDemandUnzip and runs view20.DownloadAppRunnable, which
 * moves tmp/App to App. The handler gets what 1 (download started), 2 (downloading), 3 (downloaded,
 * obj = the zip's path), 7 (download failed, obj = the URL), 6 (extracted and installed) and 8
 * (extraction failed).
 */
public class ILITAppZipManager {

	private static ILITAppZipManager instance;

	private Handler handler;
	private Context context;
	private String dir;

	/**
	 * A download still running reports to the latest caller's handler, because the forwarding
	 * handler reads this field rather than a copy.
	 */
	public static ILITAppZipManager getInstance(Handler handler, Context context) {
		if (instance == null)
			instance = new ILITAppZipManager();
		instance.handler = handler;
		instance.context = context;
		return instance;
	}

	public void downloadAppZip(final String url, final String dir) {
		this.dir = dir;
		new File(dir).mkdirs();
		ILITOnDemandDownload download = new ILITOnDemandDownload(
				(ILITInstructorApplication) context.getApplicationContext());
		// Runs on the caller's handler looper, so forwarding never changes threads.
		download.setDownloadHandler(new Handler(handler.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != CommonResponseCode.DOWNLOAD_COMPLETED) {
					// Only the what code is forwarded; the message's other fields are dropped.
					handler.sendEmptyMessage(msg.what);
					return;
				}
				Bundle data = msg.getData();
				// dir is joined to the file name with no separator added, so dir should end with
				// one.
				if (data.getBoolean("isSuccess"))
					handler.obtainMessage(CommonResponseCode.DOWNLOAD_COMPLETED, dir + ILITUtility.getFileName(url)).sendToTarget();
				else
					handler.obtainMessage(7, data.getString("downloadURL")).sendToTarget();
			}
		});
		download.execute(url, dir);
	}

	public void extractAppZip(final String zipFileName) {
		// Copied now, so extraction reports to the handler current at this call, even if
		// getInstance is called again meanwhile.
		final Handler target = handler;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Uses the dir of the last downloadAppZip, which is null if no download has
					// run.
					new OnDemandUnzip(zipFileName, dir).unzip();
					// The handler must be an ILITLoginActivity.DownloadAppHandler. Any other
					// handler makes the cast throw; the catch then sends 8. The runnable runs on
					// this worker thread, not on a thread of its own.
					new DownloadAppRunnable((ILITLoginActivity.DownloadAppHandler) target).run();
					target.sendEmptyMessage(6);
				} catch (Exception e) {
					e.printStackTrace();
					target.sendEmptyMessage(8);
				}
			}
		}).start();
	}
}
