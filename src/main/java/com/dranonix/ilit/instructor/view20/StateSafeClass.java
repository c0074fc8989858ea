/*
 * Saves the signed-in session (login and grade JSON, token, district data, user name, deployment
 * option, selected class and product grades) to preferences, and rebuilds the shared
 * myApp.appConstants from them. setStaticConstants writes the values, and restoreStaticConstants
 * reads them back in a fixed order: token, user, class, grade and content paths, then the content
 * base URL. For deployment options 2 and 3, getListOfAvailableCache asks the district server for
 * its cached product grades. Its asynchronous callback picks the class's local server when the
 * current grade ID is listed; otherwise setFallbackURL switches to the grade's cloud URL and
 * option "A".
 */
package com.dranonix.ilit.instructor.view20;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dranonix.ilit.core.GradeInfoDetails;
import com.dranonix.ilit.core.ILITClassInfo;
import com.dranonix.ilit.core.ILITPerson;
import com.dranonix.ilit.network.callservice.CallWebAPI;
import com.dranonix.ilit.network.callservice.DoWork;
import com.dranonix.ilit.utility.ILITUtility;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class StateSafeClass extends FragmentActivity {

	/**
	 * Static and reassigned in every onCreate, so each method here depends on onCreate having run
	 * first.
	 */
	public static ILITInstructorApplication myApp;
	public static String TAG = "StateSafeClass";
	/**
	 * Restored from preferences, then overwritten with "A" when the cloud URL is chosen, or with
	 * the class's deployment option number when the district server has the grade.
	 */
	String currentDeploymentOption;
	/**
	 * Set only by the cache-list response; until that arrives it stays null.
	 */
	public JSONArray productGrades;
	public String userName, password;
	public String keyRATA = "SELECTEDRAT";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (ILITInstructorApplication) getApplication();
		keyRATA = "SELECTEDRAT";

	}

	/**
	 * The argument is stored under "DEPLOYMENTOPTION"; the other values come from appConstants and
	 * userName, so those must already be filled.
	 */
	public void setStaticConstants(String currentDeploymentOption) {
		ILITUtility.SavePrference(myApp, "LOGIN",
				myApp.appConstants.userInfo.mainJson);
		ILITUtility.SavePrference(myApp, "GRADE",
				myApp.appConstants.gradeinfo.mainjson);
		ILITUtility.SavePrference(myApp, "DEPLOYMENTOPTION",
				currentDeploymentOption);
		ILITUtility.SavePrference(myApp, "USERNAME", userName);
		ILITUtility.SavePrference(myApp, "TOKEN_ID",
				myApp.appConstants.TOKENID);
		ILITUtility.SavePrference(myApp, "DISTRICT_ID",
				myApp.appConstants.districtID);
		ILITUtility.SavePrference(myApp, "DISTRICT_SUFFIX",
				myApp.appConstants.districtSuffix);
		ILITUtility.SavePrference(myApp, "SELECTEDCLASS",
				myApp.appConstants.selectedClass.getMeAsJson());
		// When no cache response has set productGrades, toString throws and only this key is
		// skipped; the keys saved above remain.
		try {
			ILITUtility.SavePrference(myApp, "PRODUCTGRADE",
					productGrades.toString());
		} catch (Exception ex) {

		}

	}

	public void restoreStaticConstants() {

		myApp.appConstants.TOKENID = ILITUtility.ReadPrference(myApp,
				"TOKEN_ID");

		String loginResp = ILITUtility.ReadPrference(myApp, "LOGIN");
		// A fresh person object replaces any current one before it is filled from the stored login
		// JSON.
		myApp.appConstants.userInfo = new ILITPerson(myApp);

		ILITUtility.log("LOGIN", loginResp);

		myApp.appConstants.userInfo.parseME(loginResp);
		// The class comes first: the content paths below are built from its product code.
		try {
			myApp.appConstants.selectedClass = new ILITClassInfo();
			myApp.appConstants.selectedClass.parseJson(ILITUtility.ReadPrference(
					myApp, "SELECTEDCLASS"));
			myApp.appConstants.PRODUCT_CODE = myApp.appConstants.selectedClass.getProductCode();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Created before the try, so a grade parse failure leaves an empty GradeInfoDetails
		// instead of the earlier one.
		myApp.appConstants.gradeinfo = new GradeInfoDetails();
		try {
			String grade = ILITUtility
					.ReadPrference(myApp, "GRADE");

			myApp.appConstants.gradeinfo.parseJson(new JSONObject(grade));

			// With product code X1 this gives "content/X1/curriculum/" and, below,
			// "content/X1/library/".
			myApp.appConstants.productAssignmentFolderPath = "content/"
					+ myApp.appConstants.selectedClass.productCode
					+ "/curriculum/";

			myApp.appConstants.productLibraryFolderPath = "content/"
					+ myApp.appConstants.selectedClass.productCode + "/library/";

			myApp.appConstants.ContentLibDirMedia = myApp.appConstants.gradeinfo.libraryPath
					+ "/media/";

		} catch (JSONException e) {
			e.printStackTrace();
		}

		currentDeploymentOption = ILITUtility.ReadPrference(myApp,
				"DEPLOYMENTOPTION");
		userName = ILITUtility.ReadPrference(myApp, "USERNAME");

		if (myApp.appConstants.gradeinfo != null) {
			// CLOUD_URL is taken from the grade data whatever deployment option applies.
			myApp.appConstants.CLOUD_URL = myApp.appConstants.gradeinfo.ContentBaseURL;

			// Decide between the cloud and the district server url
			if (!ILITUtility.isDeploymentOpt2(myApp)
					&& !ILITUtility.isDeploymentOpt3(myApp)) {
				myApp.appConstants.CONTENT_BASE_URL = myApp.appConstants.gradeinfo.ContentBaseURL;
				currentDeploymentOption = "A";
			} else {
				// Returns before the reply arrives, so CONTENT_BASE_URL keeps its earlier value
				// until the callback sets it.
				getListOfAvailableCache();
			}
		}


	}

	public void getListOfAvailableCache() {
		ILITUtility.log(TAG, "ListOfAvailableCache : ");

		CallWebAPI webAPI = new CallWebAPI(myApp);
		webAPI.ListOfAvailableCacheForProductGrades(StateSafeClass.this,
				new DoWork() {

					@Override
					public void PostdoWork(Object obj) {
						ILITUtility.log(TAG, "ListOfAvailableCache : " + obj.toString());

						try {
							JSONObject responseObj = new JSONObject(obj.toString());
							if (responseObj.has("Content") && !responseObj.isNull("Content")) {


								JSONObject contentObj = responseObj.getJSONObject("Content");

								productGrades = contentObj.getJSONArray("ProductGradeItems");

								// getJSONArray throws rather than returning null when the key is
								// missing or not an array, so that case reaches the catch and
								// falls back to the cloud.
								if (productGrades != null) {


									// The grade ID counts wherever it stands whole in the
									// array's JSON text, but not inside a longer ID.
									if (Pattern.compile("(?<![\\w-])" + Pattern.quote(
											myApp.appConstants.gradeinfo.ProductGradeID) + "(?![\\w-])")
											.matcher(productGrades.toString()).find()) {

										// With grade ID 12, array text ["12","5"] matches, while
										// ["112"] and ["12-A"] do not.
										myApp.appConstants.CONTENT_BASE_URL = myApp.appConstants.selectedClass.getLocalServerAddress();
										
										currentDeploymentOption = myApp.appConstants.selectedClass.getDeploymentOptionNumber();
									} else {
										ILITUtility.log(TAG,
												"District server does not have matching product data.");
										// load from cloud
										setFallbackURL();

									}
								} else {
									ILITUtility.log(TAG,
											" No Records found / Service did not return anything.");
									// load from cloud
									setFallbackURL();
								}
							} else {
								ILITUtility.log(TAG,
										" No Records found / Service did not return anything.");
								// load from cloud
								setFallbackURL();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// load from cloud
							setFallbackURL();
						}

					}

					@Override
					public void PostFailureWork(Object obj) {
						ILITUtility.log(TAG, " District server did not respond.");
						// A failed request takes the same cloud fallback as an empty or unparsable
						// reply.
						setFallbackURL();
					}
				});
	}

	/**
	 * Shared by all non-matching paths: grade cloud URL and option "A", the same result as a
	 * deployment that is neither option 2 nor 3.
	 */
	private void setFallbackURL() {
		myApp.appConstants.CONTENT_BASE_URL = myApp.appConstants.gradeinfo.ContentBaseURL;
		currentDeploymentOption = "A";

	}

}
