/*
 * Process-wide application object. On creation it sets up Google Analytics and the shared
 * ILITConstants, and records the installed version name. Other code reaches the analytics objects
 * through the static getters and builds media URLs from the constants held here. Both path
 * builders read state that must already be set on appConstants.
 */
package com.dranonix.ilit.instructor.view20;

import android.app.Application;
import android.app.PendingIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.Tracker;
import com.dranonix.ilit.utility.ContentCacheManager;
import com.dranonix.ilit.utility.ILITConstants;

public class ILITInstructorApplication extends Application
{
	public android.app.PendingIntent pendingIntent = null;
	public ILITConstants appConstants;
	public ContentCacheManager contentCacheManager = null;
	public String versionName = "";

	/******************************** GOOGLE ANALYTICS CODE START HERE *****************************************/
	// The following line should be changed to include the correct property id.
	private static final String GA_TRACKER_ID = "UA-XXXXXXXX-X";
	private static final int GA_DISPATCH_INTERVAL = 15*1; // 15 seconds

	private static final boolean GA_IS_DRY_RUN=false;
	private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;

	private static GoogleAnalytics mGa;
	private static Tracker mTracker;
	Thread.UncaughtExceptionHandler androidDefaultUEH =null;
	/******************************* GOOGLE ANALYTICS CODE END HERE ********************************************/

	public ILITInstructorApplication() 
	{		
		super();
	}

	/***************************** UTILITY FUNCTIONS FOR CLASS START HERE ***************************************/
	private void initializeGA()
	{		
		mGa = GoogleAnalytics.getInstance(this);
		mTracker = mGa.getTracker(GA_TRACKER_ID);
		// Set the interval at which dispatches will happen
		GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_INTERVAL);
		// Set dryRun flag.
		mGa.setDryRun(GA_IS_DRY_RUN);
		mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);
	}

	/**
	 * Builds CLOUD_URL + product code + "/curriculum/" + grade code + "/" + itemID + "/media/".
	 * For example, item "A1" with grade "G7" gives …/curriculum/G7/A1/media/. It throws
	 * NullPointerException unless selectedClass and gradeinfo are set.
	 */
	public String getLessonVideoPath(String itemID)
	{
		return appConstants.CLOUD_URL+appConstants.selectedClass.productCode+"/curriculum/"+appConstants.gradeinfo.GradeCode+"/"+itemID+"/media/";
	}

	/**
	 * Same shape, but rooted at the grade's assignmentPath instead of the product curriculum
	 * folder.
	 */
	public String getAssignmentVideoPath(String itemID){
		return appConstants.CLOUD_URL+appConstants.gradeinfo.assignmentPath+"/"+appConstants.gradeinfo.GradeCode+"/"+itemID+"/media/";
	}


	@Override
	public void onCreate() 
	{
		super.onCreate();

		try
		{
			// Analytics is set up before the constants inside one try, so if initializeGA throws,
			// appConstants is left null.
			initializeGA();
			appConstants = new ILITConstants(this);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		PackageInfo pInfo;
		try
		{
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// If the lookup fails, versionName keeps its empty default.
			versionName = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Both static getters return null until onCreate has run initializeGA successfully.
	 */
	public static Tracker getGATracker() 
	{
		return mTracker;
	}

	public static GoogleAnalytics getGAInstance()
	{
		return mGa;
	}

	/******************************** END OF THE CLASS **********************************************************/
}
