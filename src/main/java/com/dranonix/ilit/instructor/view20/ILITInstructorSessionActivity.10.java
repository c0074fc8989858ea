package com.dranonix.ilit.instructor.view20;

import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import com.dranonix.ilit.core.GetGradeableItemsForInstructor;
import com.dranonix.ilit.core.ILITClassInfo;
import com.dranonix.ilit.instructor.canvas.ILITInstructorSketchToolBarView;
import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilit.network.callservice.CallWebAPI;
import com.dranonix.ilit.network.callservice.DoWork;
import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.subview.CustomClassListAdapter;
import com.dranonix.ilit.subview.ILITCustomDialogError;
import com.dranonix.ilit.subview.PendingClassFormFragment;
import com.dranonix.ilit.subview.PendingClassListAdapter;
import com.dranonix.ilit.utility.CommonResponseCode;
import com.dranonix.ilit.utility.Converter;
import com.dranonix.ilit.utility.DownloadQueueManager;
import com.dranonix.ilit.utility.ILITMessagePackets;
import com.dranonix.ilit.utility.ILITUtility;
import com.dranonix.ilitinstructor.view.sketch.ILITCanvasView;
import com.dranonix.ilitinstructor.view.sketch.ILITSketchColorPoupuView;
import com.radaee.pdf.Document;
import com.radaee.util.PDFFileStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ILITInstructorSessionActivity extends StateSafeClass implements PendingClassFormFragment.ILITPendingClassListener, PendingClassListAdapter.OnOpenListener, CustomClassListAdapter.OnHideListener, CommonResponseCode, ILITCustomDialogError.ILITCustomDialogErrorListener, ILITCanvasView.ILITCanvasListener, ILITInstructorSketchToolBarView.ILITInstructorSketchToolbarListener, View.OnClickListener, ILITWebview.ILITWebviewListener,ILITPDFView.ILITPDFViewListener,ILITSketchColorPoupuView.ILITSketchColorbarListener,DownloadQueueManager.DownloadQueueListener{

	private ILITCustomDialogError alertDialog;
	private PopupWindow appInfoPopup;

	private ReaderController m_vPDF = null; // PDF view controller
	private PDFFileStream stream = null;
	private Document doc = null;
	private Converter convert;
	private boolean GetAttempt;
	
	private ILITWebview ilitwebView;
	private DownloadQueueManager queueManager;

	private ArrayList<ILITClassInfo> initialList;
	
	private PopupWindow studentsPopup;

	private String totalAttemptIDs;
	private ArrayList<String> updateIDs;
	private String maxCacheRevision;
	
	// ------------------------------------------- webview js calls --------------------------------------------
	/**
	 * To set the user level for the perticuler student.
	 * 
	 * @param studentID
	 * @param lexileLevel
	 * @param readingLevel
	 */
	private void setUserLevel(String studentID, String lexileLevel, String readingLevel, String userlexileleveldetails,String userreadingleveldetails) {
		CallWebAPI callService = new CallWebAPI(myApp);

		callService.SetUserLevel(this,
				new DoWork() {

					@Override
					public void PostdoWork(Object pvalue) {

						ILITUtility.log(TAG, "SetUserLEvel Response : "+ pvalue.toString());

						String data = (String) pvalue;
						if(ilitwebView != null && pvalue != null){
							data = data.replace("'", "&#39;");
							ilitwebView.loadUrl("javascript:SetUserLevelCallback('"+data+"')");
						}
						
						if(myApp.appConstants.selectedClass.getProductCode().toLowerCase().startsWith("ilit20")){
							callForCheckAndAssignGradeableItems(false);
						}
					}

					@Override
					public void PostFailureWork(Object pvalue) {

						
						String data = (String) pvalue;
						if(ilitwebView != null && pvalue != null){
							data = data.replace("'", "&#39;");
							ilitwebView.loadUrl("javascript:SetUserLevelCallback('"+data+"')");
						}
					}

				},
				ILITMessagePackets.getSetUserLevelPacket(myApp, studentID,lexileLevel, readingLevel, userlexileleveldetails, userreadingleveldetails));
	}

	/**
	 * To retrieve the previously saved reading and lexile levels for the user
	 * 
	 * @param studentID
	 */
	private void getUserLevel(String studentID) {
		CallWebAPI callService = new CallWebAPI(myApp);

		callService.GetUserLevel(this,
				new DoWork() {

					@Override
					public void PostdoWork(Object pvalue) {

						ILITUtility.log(TAG, "GetUserLEvel Responce : "+ pvalue.toString());

						String data = (String) pvalue;
						if(ilitwebView != null && pvalue != null){
							data = data.replace("'", "&#39;").replace("\\", "\\\\");
							ilitwebView.loadUrl("javascript:GetUserLevelCallback('"+data+"')");
						}
					}

					@Override
					public void PostFailureWork(Object pvalue) {
					}

				},
				ILITMessagePackets.getUserLevelPacket(myApp, studentID));

	}

	private void getUserSettings() {
		CallWebAPI callService = new CallWebAPI(myApp);

		callService.GetUserSettings(this,
				new DoWork() {

					@Override
					public void PostdoWork(Object pvalue) {

						ILITUtility.log(TAG, "GetUserSettings Responce : "+ pvalue.toString());


						String data = (String) pvalue;
						if(ilitwebView != null && pvalue != null){
							data = data.replace("'", "&#39;").replace("\\", "\\\\");
							ilitwebView.loadUrl("javascript:GetUserSettingsCallback('"+data+"')");
						}
					}

					@Override
					public void PostFailureWork(Object pvalue) {
					}

				},
				ILITMessagePackets.getCurrentClassPacket(myApp));

	}

	private void saveUserSettings(String userPreferenceInfo) {
		CallWebAPI callService = new CallWebAPI(myApp);
		callService.SaveUserSettings(this,
				new DoWork() {

					@Override
					public void PostdoWork(Object pvalue) {

						ILITUtility.log(TAG, "SaveUserSettings Responce : "+ pvalue.toString());

						String data = pvalue.toString();
						if(ilitwebView != null && pvalue != null){
							data = data.replace("'", "&#39;");
							ilitwebView.loadUrl("javascript:SaveUserSettingsCallback('"+data+"')");
						}
					}

					@Override
					public void PostFailureWork(Object pvalue) {
						if(ilitwebView != null){
							ilitwebView.loadUrl("javascript:SaveUserSettingsCallback('')");
						}

					}

				},
				ILITMessagePackets.getSaveUserSettingsPacket(myApp, userPreferenceInfo));

	}
	
	private void getAssignmentListInfo(String passparameters) {
		GetGradeableItemsForInstructor gradebleItem = new GetGradeableItemsForInstructor(myApp);
		JSONObject localObject = new JSONObject();
		if(myApp.appConstants.selectedClass.getProductCode().toLowerCase().startsWith("ilit20")){
			String query = " where (ITEM_TYPE= 'assignment' OR (ITEM_TYPE='assessment' and  Item_SUB_Type != 'grade' OR (Item_Sub_Type='grade' and TARGET_GRADE_CODE='"+myApp.appConstants.selectedClass.getTargetGradeCode()+"'))) and PRODUCT_GRADE_ID='"+myApp.appConstants.selectedClass.getProductGradeID()+"' and UNIT_NUMBER in ("+passparameters+")";
			localObject = gradebleItem.getGradebleItem(query);
		}else{
			String query = " where ITEM_TYPE in ('assignment','assessment') and UNIT_NUMBER in ("+passparameters+") and PRODUCT_GRADE_ID='"+myApp.appConstants.selectedClass.getProductGradeID()+"'";
			localObject = gradebleItem.getGradebleItem(query);
		}
		
		if(ilitwebView != null && localObject != null){
			String data = localObject.toString();
			data = data.replace("'", "&#39;");
			ilitwebView.loadUrl("javascript:GetAssignmentListInfoCallback('"+data+"')");
		}
	}
	
	/**
	 * To get all Attempt Data using Attempt IDs
	 * 
	 * 
	 * @param passparameters
	 */
	private void getGradeBookAttempDataByAttemptID(String passparameters) {

		try {
			CallWebAPI callService = new CallWebAPI(myApp);

			callService.GetGradebookAttemptData(this,
					new DoWork() {

						@Override
						public void PostdoWork(Object pvalue) {
							JSONArray jTotalData = null;
							try {
								jTotalData = DBHelper.getInstance(myApp,getApplicationContext()).getAllAttemptedIDWithARID("IAID,ARID", myApp.appConstants.selectedClass.getClassID());
								if(jTotalData.length() == 0 ){
									DBHelper.getInstance(myApp,getApplicationContext()).updateCacheTimeStampInCacheStatus(System.currentTimeMillis()+"");
								}
								JSONObject jObj = new JSONObject(pvalue.toString());
								updateUserAttemptDB(jObj);
							} 
							catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void PostFailureWork(Object pvalue) {
						}

					},
					passparameters);

		} catch (Exception e) {
			showAlert(e.getMessage(), 3);
		}

	}
	/**
	 * To update the user attempts in DB
	 * 
	 * 
	 * @param jObj
	 */
	private void updateUserAttemptDB(JSONObject jObj) {
		JSONArray updateRecordsObj = new JSONArray();
		JSONArray insertRecordsObj = new JSONArray();
		try {
			if (jObj.has("Status") && jObj.getString("Status").equalsIgnoreCase("200") && jObj.has("Content")) {
				JSONArray jObjtemp = jObj.getJSONArray("Content");

				for (int i = 0; i < jObjtemp.length(); i++) {
					if(updateIDs.contains(((JSONObject)jObjtemp.get(i)).getString("IAID"))){
						updateRecordsObj.put(jObjtemp.get(i));
					}else{
						insertRecordsObj.put(jObjtemp.get(i));
					}
				}
				DBHelper dbHelper = DBHelper.getInstance(myApp,getApplicationContext());
				dbHelper.insertUserAttempt(insertRecordsObj);
				dbHelper.updateUserAttempt(updateRecordsObj);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		sendGradeBookDataFromCache();
		
		if(maxCacheRevision != null && maxCacheRevision.trim().length()>0){
			DBHelper.getInstance(myApp,getApplicationContext()).updateMaxCacheStatus(myApp.appConstants.selectedClass.getClassID(),maxCacheRevision);
		}
	
	}
	/**
	 * To check item IDs prior to get the values
	 * 
	 * @param jRoaster
	 */
	
	private void checkIfAttemptIDExistsInDB(JSONArray jRoaster) {
		StringBuilder attemptIDs = new StringBuilder("");		
		updateIDs = new ArrayList<String>();
		totalAttemptIDs = "";
		long revID;
		String IAID;
		DBHelper dbHelper = DBHelper.getInstance(myApp,getApplicationContext());
		JSONArray jTotalData = dbHelper.getAllAttemptedIDWithARID("IAID,ARID", myApp.appConstants.selectedClass.getClassID());
		
		for (int i = 0; i < jRoaster.length(); i++) {
			
			try {
					IAID = ((JSONObject) jRoaster.get(i)).getString("IAID");
					IAID = IAID.replace(IAID.split("_")[2], DBHelper.getInstance(myApp,getApplicationContext()).CMStoServItemID(IAID.split("_")[2]));
					revID = ((JSONObject) jRoaster.get(i)).getLong("ARID");
					if(totalAttemptIDs.equalsIgnoreCase("")){
						totalAttemptIDs += IAID;
					}
					else{
						totalAttemptIDs += "," + IAID;
					}
					if(!checkIfRecordExistsInDB(IAID, revID, jTotalData, attemptIDs)){
						if (attemptIDs.toString().equals("")) {
							attemptIDs.append(IAID);
						} else {
							attemptIDs.append("," + IAID);
						}	
					}		
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(!attemptIDs.toString().equalsIgnoreCase("")){
			getGradeBookAttempDataByAttemptID(attemptIDs.toString());	
		}	
		else{
			sendGradeBookDataFromCache();
		}

	}
	/**
	 * 
	 * To check whether IAID and Revision exists in DB 
	 * @param IAID
	 * @param revID
	 * @param jTotalData
	 * @param attemptIDs
	 * @return
	 */
	private boolean checkIfRecordExistsInDB(String IAID, long revID, JSONArray jTotalData, StringBuilder attemptIDs) {
		boolean flag = false;
		long DBrevID;
		String DBIAID;
		for (int j = 0; !flag && j < jTotalData.length(); j++) {
			try {
				
				DBIAID = ((JSONObject) jTotalData.get(j)).getString("IAID");
				DBrevID = ((JSONObject) jTotalData.get(j)).getLong("ARID");
				
				if(DBIAID.equalsIgnoreCase(IAID)){
					if(revID != DBrevID){
						if (attemptIDs.toString().equals("")) {
							updateIDs.add(IAID);
							attemptIDs.append(IAID);
						} else {
							updateIDs.add(IAID);
							attemptIDs.append("," + IAID);
						}
					}	
					flag = true;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
	
	private void sendGradeBookDataFromCache(){
		String encodestrtemp;
		DBHelper dbHelper = DBHelper.getInstance(myApp,getApplicationContext());
		ArrayList<String> jdata = dbHelper.getUserAttemptsByIAID("JSON_DATA", myApp.appConstants.selectedClass.getClassID());
		JSONObject respObj = new JSONObject();
		JSONArray contentArr = new JSONArray();
		for(int i=0;i<jdata.size();i++){
			try {
				contentArr.put(new JSONObject(jdata.get(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			respObj.put("Status", "200");
			respObj.put("Error", "");
			respObj.put("Content", convert.ConvertJSONArrayToCMS(contentArr, "IID"));
			encodestrtemp = URLEncoder.encode(respObj.toString(), "UTF-8");
			if(ilitwebView != null && respObj != null){
				ilitwebView.loadUrl("javascript:GetGradebookAttemptDataCallback('"+encodestrtemp+"')");
			}	
			totalAttemptIDs = "";
		} 
		catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	/** This method is calld to get the list of item notes. */
	private void getNoteList(String userId, String curRefid, String type, final String strCallBack) {

		try {
			// Creating service handler class instance
			CallWebAPI callService = new CallWebAPI(myApp);

			// Make a request to url and get response
			callService.GetNoteList(this, new DoWork() {

				@Override
				public void PostdoWork(Object pvalue) {
					if(ilitwebView != null && pvalue != null){
						ILITUtility.log(TAG, "GetNoteListV2 response : "+ pvalue.toString());
						
						String note = pvalue.toString();
						note = note.replace("'", "&#39;").replace("\\\"", "\\\\\"").replace("\\n", "\\\\n").replace("\\t", "\\\\t");
						
						ilitwebView.loadUrl("javascript:"+strCallBack+"('"+note+"')");
					}
				}

				@Override
				public void PostFailureWork(Object pvalue) {
				}

			}, userId, curRefid, type);

		} catch (Exception e) {
			showAlert(e.getMessage(), 3);
		}

	}
	
	/** This method is call to save the note. */
	private void saveNoteList(String noteID, String noteType, String noteTitle, String noteText, String itemID, String refUnitNumber, String refOtherData, final String callerType, String shortNoteText) {
		
		try {
			CallWebAPI callService = new CallWebAPI(myApp);
			callService.SaveNote(this, new DoWork() {
				
				@Override
				public void PostdoWork(Object pvalue) {
					if(ilitwebView != null && pvalue != null){
						ilitwebView.loadUrl("javascript:GetSaveNoteCallback('"+((String) pvalue).replace("'", "&#39;")+"', '"+callerType+"')");
						ILITUtility.log(TAG, "SaveNote Response : "+ ((String) pvalue));
					}
				}

				@Override
				public void PostFailureWork(Object pvalue) {

				}

			}, noteID, noteType, noteTitle, noteText, itemID, refUnitNumber, refOtherData, shortNoteText);
		} 
		catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	private void setScoreForGradeableItem(String inputParams){
		CallWebAPI callService = new CallWebAPI(myApp);
		callService.SetScoreForGradeableItem(this, new DoWork() {

			@Override
			public void PostdoWork(Object pvalue) {

				ILITUtility.log(TAG, "SetScoreForGradeableItem RESPONSE : " + pvalue.toString());
				if(ilitwebView != null) {
					ilitwebView.loadUrl("javascript:SetScoreForGradeableItemCallback('"+((String) pvalue).replace("'", "&#39;")+"')");
				}
			}

			@Override
			public void PostFailureWork(Object pvalue) {
			}
		}, 
		inputParams);
	}
	
	private void reAssignGradeableItem(String inputParams){
		CallWebAPI callService = new CallWebAPI(myApp);
		callService.ReAssignGradableItem(this, new DoWork() {
			
			@Override
			public void PostdoWork(Object pvalue) {

				ILITUtility.log(TAG, "ReAssignGradableItem RESPONSE : " + pvalue.toString());
				if(ilitwebView != null) {
					ilitwebView.loadUrl("javascript:ReAssignGradableItemCallback('"+((String) pvalue).replace("'", "&#39;")+"')");
				}
			}

			@Override
			public void PostFailureWork(Object pvalue) {
			}
		}, 
		inputParams);

	}
	
	private void getAttemptDataForGradeableItem(String passparameter) {
		try {
			CallWebAPI callService = new CallWebAPI(myApp);

			callService.GetAttemptDataForGradeableItem(this,
					new DoWork() {

						@Override
						public void PostdoWork(Object pvalue) {
							try {
								JSONObject	jTotalData = new JSONObject((String) pvalue);
								if(ilitwebView != null) {
									String str = jTotalData.toString().replace("'", "&#39;").replace("?", "&#63;").replace("\\\"", "\\\\\"");
									ILITUtility.log(TAG, "Response in ATTEMPT DATA : "+ str);
									ilitwebView.loadUrl("javascript:GetAttemptDataCallback('"+str+"')");
								}
							} 
							catch(Exception e){
								return;
							}
							finally{
								GetAttempt = false;
							}
						}
						@Override
						public void PostFailureWork(Object pvalue) {
						}

					},
					passparameter);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void saveAttemptDataForGradeableItem(String passparameter) {
		try {
			CallWebAPI callService = new CallWebAPI(myApp);

			callService.SaveAttemptDataForGradeableItem(this,
					new DoWork() {

						@Override
						public void PostdoWork(Object pvalue) {
							
							ILITUtility.log(TAG, "SaveAttemptDataForGradeableItem : "+ pvalue.toString());
							if(ilitwebView != null) {
							}
							hideProgressDialog();
						}

						@Override
						public void PostFailureWork(Object pvalue) {
						}

					},
					passparameter);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	// ------------------------------------------- webview js calls ends --------------------------------------------
	
	private boolean checkInvalidToken(String strResponse) {
		boolean isTimeout = false;
		try {
			JSONObject jResObj = new JSONObject(strResponse);

			if (!jResObj.isNull("Error")
					&& jResObj.getJSONObject("Error").getString("ErrorCode")
							.equalsIgnoreCase("U1065")) {
				isTimeout = true;

				showAlert(getString(R.string.alert_msg_timeout),
						7);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isTimeout;
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		if(initialList == null) {
			initialList = new ArrayList<ILITClassInfo>();
		}
		startStopRosterCall(true);
		Log.d(TAG, " ::: onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, " ::: onStart");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		Log.d(TAG, " ::: onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		startStopRosterCall(false);
		
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		
		if (appInfoPopup != null) {
			appInfoPopup.dismiss();
		}
		if (studentsPopup != null) {
			studentsPopup.dismiss();
		}
		Log.d(TAG, " ::: onStop");
	}

	@Override
	protected void onDestroy() 
	{
		if ( queueManager != null ) 
			queueManager.requestStop();
		myApp.appConstants.ROBOTO_TYPE_FACE = null;
		if (myApp.appConstants.bitmap != null
				&& !myApp.appConstants.bitmap.isRecycled()) {
			myApp.appConstants.bitmap.recycle();
		}
		myApp.appConstants.bitmap = null;
		myApp.appConstants.userInfo = null;
		myApp.appConstants.selectedClass = null;
		myApp.appConstants.gradeinfo = null;
		myApp.appConstants.idMap = null;
		myApp.appConstants.responseRoaster = "";
		myApp.appConstants.mergedRosterResponse = "";
		
		clearViews();
		
		if (m_vPDF != null) {
			m_vPDF.close();
			m_vPDF = null;
		}
		if (doc != null) {
			doc.Close();
			doc = null;
		}
		if (stream != null) {
			stream.close();
			stream = null;
		}
		
		super.onDestroy();
		Log.i("InstructorSessonActivity :::", "onDestroy called");
	}

	
}
