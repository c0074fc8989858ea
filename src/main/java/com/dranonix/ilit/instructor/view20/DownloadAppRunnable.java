/*
 * Replaces the installed app folder with the downloaded copy. It deletes location/APP, copies
 * location/tmp/APP into its place, then deletes the whole tmp folder. All paths come from the
 * shared application constants.
 */
package com.dranonix.ilit.instructor.view20;

import com.dranonix.ilit.utility.ILITUtility;

public class DownloadAppRunnable implements Runnable {
	final ILITLoginActivity.DownloadAppHandler handler;

	public DownloadAppRunnable(ILITLoginActivity.DownloadAppHandler h) {
		this.handler = h;
	}

	public void run() {
		ILITUtility.rmDir(ILITLoginActivity.myApp.appConstants.location + "/"
				+ ILITLoginActivity.myApp.appConstants.APP);
		ILITUtility.cpDir(ILITLoginActivity.myApp.appConstants.location + "/tmp/"
				+ ILITLoginActivity.myApp.appConstants.APP, ILITLoginActivity.myApp.appConstants.location + "/"
				+ ILITLoginActivity.myApp.appConstants.APP);
		ILITUtility.rmDir(ILITLoginActivity.myApp.appConstants.location + "/tmp");

	}
}
