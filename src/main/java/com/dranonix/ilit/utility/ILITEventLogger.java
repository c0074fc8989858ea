/*
 * Queues system and LRS event records in memory as JSON objects and uploads them in batches. A
 * single instance, built on the first getInstance, owns the queue and a Handler timer that calls
 * sendBulkLog every minute. setSysLogPacket and setLRSLogPacket append entries, and sendBulkLog
 * posts the whole queue through CallWebAPI, emptying it once the call reports success.
 * stopLoggingEvent cancels the timer and drops the singleton.
 */
package com.dranonix.ilit.utility;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;

import com.dranonix.ilit.instructor.view20.ILITInstructorApplication;
import com.dranonix.ilit.network.callservice.CallWebAPI;
import com.dranonix.ilit.network.callservice.DoWork;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ILITEventLogger {

	private static final String TAG = "ILITEventLogger";

	private JSONArray logsArray;

	private Runnable mRunnable = null;
	private Handler mHandler = null;

	private static ILITEventLogger instance = null;

	private ILITInstructorApplication myApp;

	private ILITEventLogger(ILITInstructorApplication myApp) {
		logsArray = new JSONArray();
		this.myApp = myApp;
		mRunnable = null;
		mHandler = null;

		// Sends the collected logs once a minute
		mHandler = new Handler();
		mRunnable = new Runnable() {
			@Override
			public void run() {
				sendBulkLog();
				// Reposting itself after each send keeps a 60,000 ms cycle going until
				// stopLoggingEvent removes it.
				mHandler.postDelayed(this, 1 * 60 * 1000);
			}
		};

		mHandler.postDelayed(mRunnable, 1 * 60 * 1000);
	}
	

	public static ILITEventLogger getInstance(ILITInstructorApplication myApp) {
		if (instance == null) {
			instance = new ILITEventLogger(myApp);
		}
		return instance;	
	}


	public synchronized void setSysLogPacket(String verbID, String itemID,
			long startDateTime, long endDateTime, String url) {
		JSONObject callerObject = new JSONObject();

		try {

			// When no user or no class is selected, the object stays empty, yet it is still
			// appended below.
			if (myApp.appConstants.userInfo != null
					&& myApp.appConstants.selectedClass != null) {
				callerObject.put("CallerUserID", myApp.appConstants.userInfo
						.getUserID());
				if (myApp.appConstants.selectedClass != null) {
					callerObject.put("CallerClassID",
							myApp.appConstants.selectedClass.getClassID());	
				} else {
					callerObject.put("CallerClassID", "");	
				}
				callerObject.put("EventType", "SYS");	
				callerObject.put("EventTimeStamp",getCurrentDateTime());	
				callerObject.put("VerbID", verbID);		
				callerObject.put("ActivityID", itemID);
				// The difference of the two arguments, in whatever unit the caller passes; start
				// 1000 and end 4500 give 3500.
				callerObject.put("VerbValue", endDateTime - startDateTime);		
				callerObject.put("OtherKeysAndValues", url);	
			}

		} catch (JSONException e) {
			ILITUtility.log(TAG, e.getMessage());		
		} catch (Exception e) {
			ILITUtility.log(TAG, e.getMessage());
		}

		logsArray.put(callerObject);
		ILITUtility.log(TAG, "setSYSLOG : " + logsArray.toString());
	}

	public synchronized void setLRSLogPacket(String verbID, String itemID,
			String otherKeys, long startDateTime, long endDateTime) {
		ILITUtility.log(TAG, "setLRSLogPacket>> itemID : " + itemID);
		JSONObject callerObject = new JSONObject();

		try {

			if (myApp.appConstants.userInfo != null
					&& myApp.appConstants.selectedClass != null) {
				callerObject.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
				if (myApp.appConstants.selectedClass != null) {
					callerObject.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());	
				} else {
					callerObject.put("CallerClassID", "");
				}
				callerObject.put("EventType", "LRS");		
				callerObject.put("EventTimeStamp", getCurrentDateTime());	
				callerObject.put("VerbID", verbID);	
				callerObject.put("ActivityID", itemID);
				callerObject.put("VerbValue", endDateTime - startDateTime);	
				// System entries carry the url here, while LRS entries always send an empty value.
				callerObject.put("OtherKeysAndValues", "");	
			}

		} catch (JSONException e) {
			ILITUtility.log(TAG, e.getMessage());
		} catch (Exception e) {
			ILITUtility.log(TAG, e.getMessage());
		}

		logsArray.put(callerObject);
		ILITUtility.log(TAG, "setLRSLOG : " + logsArray.toString());
		
	}

	public void clearLogs() {
		logsArray = new JSONArray();
	}


	public synchronized void sendBulkLog() {
		ILITUtility.log(TAG, "sendBulkLog : ");
		JSONObject reqObject =null;
		try {
			reqObject = new JSONObject();
			reqObject.put("CallerAppType", myApp.appConstants.PLATEFORM);
			reqObject.put("TokenID", myApp.appConstants.TOKENID);
			reqObject.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			// The queue goes as one JSON string inside the request, not as a nested array.
			reqObject.put("LogDetails", logsArray.toString());

			if (logsArray.length() > 0) {
				CallWebAPI netWorkTask = new CallWebAPI(myApp);
				netWorkTask.SetBulkLog(reqObject, new DoWork() {

					@Override
					public void PostdoWork(Object result) {
						Log.v("SetBulkLog RESPONSE", result.toString());
						// Only a successful response empties the queue. On failure nothing
						// happens, so the same entries are sent again on the next timer run along
						// with any new ones.
						clearLogs();
					}

					@Override
					public void PostFailureWork(Object arg) {

					}
				});
			} else {
				ILITUtility.log(TAG, "NO LRS LOGS FOUND!!");
			}
		} catch (JSONException e) {
			
		} catch (Exception e) {
			
		}
	}



	@SuppressLint("SimpleDateFormat") public String getCurrentDateTime() {
		// Day-month-year with 24-hour time, in the device's default time zone.
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		return df.format(new Date());
	}


	public void stopLoggingEvent() {
		if (mHandler != null && mRunnable != null) {
			mHandler.removeCallbacks(mRunnable, null);
			// Clearing the static reference lets the next getInstance build a new logger with its
			// own timer and an empty queue.
			instance = null;
		}
	}
}
