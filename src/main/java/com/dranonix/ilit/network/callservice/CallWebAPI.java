/*
 * Sends the instructor app's web service requests and routes their replies back to the screen that
 * asked. Each public method stores the calling activity and a DoWork callback in shared fields and
 * checks connectivity. It then builds a JSON body, either inline or through ILITMessagePackets,
 * and posts it with a new ILITHttpConnection that reports to responseHandler. The nested
 * ResponseHandler sends failures to DoWork.PostFailureWork plus an alert, and sends successes
 * through generalResponseParser and then to DoWork.PostdoWork. Because fg, doing and the static
 * TAG are read only when the reply arrives, one instance serves one outstanding request at a time.
 * A second call before the first reply redirects that reply to the newer callback.
 */
package com.dranonix.ilit.network.callservice;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilit.instructor.view20.ILITInstructorApplication;
import com.dranonix.ilit.instructor.view20.ILITInstructorSessionActivity;
import com.dranonix.ilit.instructor.view20.ILITLoginActivity;
import com.dranonix.ilit.network.ContentTypeHTTP;
import com.dranonix.ilit.network.ILITHttpConnection;
import com.dranonix.ilit.subview.ILITCustomDialogError;
import com.dranonix.ilit.subview.ILITTextView;
import com.dranonix.ilit.utility.ILITMessagePackets;
import com.dranonix.ilit.utility.ILITUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class CallWebAPI {
	/**
	 * Static, so every instance shares the application last passed to a constructor. URL bases,
	 * tokens, the selected class and user info are all read through it at call time, not captured
	 * per request.
	 */
	private static ILITInstructorApplication myApp;
	/**
	 * Handler that every ILITHttpConnection created here reports to, and that offline notices are
	 * posted to directly. By default it is a ResponseHandler bound to this instance, so replies
	 * reach fg and doing.
	 */
	private Handler responseHandler;
	/**
	 * Callback of the most recent request. ResponseHandler reads it when a reply arrives, not when
	 * the request starts, so it must still refer to the right DoWork at that point.
	 */
	private DoWork doing;
	/**
	 * Activity of the most recent request that set it; alerts are shown through it.
	 * ShowPopupMessages casts it, so it must be an ILITInstructorSessionActivity or an
	 * ILITLoginActivity. SetBulkLog, GetMessageList, ReAssignGradableItem,
	 * SetScoreForGradeableItem and ListOfAvailableCacheForProductGrades leave it unchanged, so
	 * their alerts go to whichever activity was stored earlier.
	 */
	FragmentActivity fg;
	ILITTextView titleTextView;

	/**
	 * Static name of the operation in flight, shared by all instances. Each request method
	 * overwrites it, the offline logging in ReAssignGradableItem and SetScoreForGradeableItem uses
	 * it, and a successfully parsed reply resets it to an empty string.
	 */
	private static String TAG="";
	/**
	 * The ResponseHandler is built with Handler's no-argument constructor, which binds it to the
	 * calling thread's Looper. This constructor must therefore run on a thread that has a Looper,
	 * usually the main thread, and replies are then handled on that thread.
	 */
	public CallWebAPI(ILITInstructorApplication myApp) {
		// Assigning the static field means a later constructor call replaces the application seen
		// by every existing instance.
		CallWebAPI.myApp = myApp;
		responseHandler = new ResponseHandler(this);
	}

	/**
	 * Runs the one-argument constructor first, then replaces the default handler with the
	 * caller's. After that, connection results and offline notices go to reHandler, not to the
	 * built-in dispatch through fg and doing.
	 */
	public CallWebAPI(ILITInstructorApplication myApp,  Handler reHandler) {
		this(myApp);
		responseHandler = reHandler;
		if(reHandler!=null){
			new ResponseHandler(this);
		}
	}

	/**
	 * Requests a service token, sending Token_ID as LastTokenID and version as AppVersionNumber.
	 * Unlike most methods it makes no connectivity check, so an offline device does not trigger
	 * the INTERNET_OFFLINE alert from this call.
	 */
	public void GetServiceToken(FragmentActivity fg, DoWork doing,String version,String Token_ID){
		// TAG, fg and doing are set before sending so that the reply, handled later on the
		// handler's thread, finds them; every request method begins this way.
		TAG="GetServiceToken";
		this.fg = fg;
		this.doing = doing;
		JSONObject params = new JSONObject();
		// A JSONException while filling params is only printed; the body is still posted with
		// whatever keys were added before it.
		try {
			params.put("AppType", "andrd");
			params.put("AppVersionNumber", version);
			params.put("PassCode", "<passcode>");
			params.put("LastTokenID",Token_ID);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Each request gets a new connection, but all of them share responseHandler. The reply is
		// therefore matched to this request only through the fg and doing fields stored above.
		ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
		// Any exception from building the URL or posting is printed and swallowed, so the DoWork
		// receives no callback for it.
		try {
			String serviceURL=myApp.appConstants.BASE_URL+"GetServiceTokenID";
			connection.post(serviceURL, params.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The token sent comes from appConstants.TOKENID. There is no connectivity check.
	 * DeviceTimeStamp is System.currentTimeMillis(), epoch milliseconds, whereas the class-level
	 * methods further down use ILITUtility.getCurrentTimestamp().
	 */
	public void GetDistrictList(FragmentActivity fg,DoWork doing,String Token_ID){
		TAG="GetDistrictList";
		this.fg = fg;
		this.doing = doing;
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", System.currentTimeMillis());
			params.put("ProductType", "ilit");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
		String serviceURL=myApp.appConstants.BASE_URL+"GetDistrictList";
		connection.post(serviceURL, params.toString());
	}

	/**
	 * Shows the pattern most methods below follow. When checkNetwork fails, an INTERNET_OFFLINE
	 * message is queued, which later shows the no-internet alert through fg without calling
	 * doing.PostFailureWork; otherwise the current-class packet is posted.
	 */
	public void GetUserFeedbackforAllBooks(FragmentActivity fg, DoWork doing) {
		TAG="GetUserFeedbackforAllBooks";
		this.fg = fg;
		this.doing = doing;
		// Message.obtain takes a pooled Message aimed at responseHandler and sendMessage only
		// queues it, so the alert appears after this method returns, on the handler's thread.
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String serviceURL = myApp.appConstants.BASE_URL+ "GetUserFeedbackforAllBooks";
			connection.post(serviceURL, ILITMessagePackets.getCurrentClassPacket(myApp));
		}
	}

	/**
	 * Sends one paragraph for automated feedback as a JSON body (ContentTypeHTTP.JSON): a Prologue
	 * object, then promptId, paragraphType and the paragraph text, plus promptType and
	 * instructionalLevel, which are literals.
	 */
	public void GetParagraphFeedbackRequest(FragmentActivity fg, DoWork doing,String data,String promptid,String paragraphType) {
		TAG="GetParagraphFeedbackRequest";
		this.fg = fg;
		this.doing = doing;

		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {

			try
			{
				// The Prologue carries the token, a millisecond timestamp and fixed client and
				// student fields. The same shape is built separately in this method,
				// GetEssayRequest, GetEssayFeedbackRequest and both summary requests.
				JSONObject innerparam = new JSONObject();

				innerparam.put("TokenID",  myApp.appConstants.TOKENID);
				innerparam.put("DeviceTimeStamp", System.currentTimeMillis());
				// The fixed Prologue values are literals repeated in each of those five methods,
				// so changing one means editing every copy.
				innerparam.put("clientId", "ilit");
				innerparam.put("clientPassword", "<client-password>");
				innerparam.put("transactionId", "c17a43e1-46a6-11e1-a0cd-c82a1416fe11");
				innerparam.put("studentId", "123XYZ");

				JSONObject param= new JSONObject();
				param.put("Prologue",innerparam);
				param.put("promptId", promptid);
				param.put("promptType", "narrative");
				param.put("paragraphType", paragraphType);
				// instructionalLevel is a literal here and in GetEssayFeedbackRequest, with a
				// different value in each; no argument feeds it.
				param.put("instructionalLevel", "L12");
				param.put("paragraph", data);

				ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
				String urlwithcredential =  myApp.appConstants.BASE_URL+"paragraphFeedbackRequest";
				// The inner catch logs posting failures. The outer catch silently drops
				// JSON-building failures, in which case nothing is sent and doing gets no
				// callback.
				try {
					connection.post(urlwithcredential, param.toString(), ContentTypeHTTP.JSON);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Requests an essay score: the same Prologue as GetParagraphFeedbackRequest, plus promptId and
	 * the essay text, posted as JSON to essayScoreRequest.
	 */
	public void GetEssayRequest(FragmentActivity fg,DoWork doing, String data,String promptid) {
		TAG="GetEssayRequest";
		this.fg = fg;
		this.doing = doing;


		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {

			try
			{
				JSONObject innerparam = new JSONObject();
				innerparam.put("TokenID",  myApp.appConstants.TOKENID);
				innerparam.put("DeviceTimeStamp", System.currentTimeMillis());
				innerparam.put("clientId", "ilit");
				innerparam.put("clientPassword", "<client-password>");
				innerparam.put("transactionId", "c17a43e1-46a6-11e1-a0cd-c82a1416fe11");
				innerparam.put("studentId", "123XYZ");
				JSONObject param= new JSONObject();
				param.put("Prologue", innerparam);
				param.put("promptId", promptid);
				param.put("essay", data);

					ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
					String urlwithcredential =  myApp.appConstants.BASE_URL+"essayScoreRequest";
					try {
						connection.post(urlwithcredential, param.toString(), ContentTypeHTTP.JSON);
					} catch (Exception e) {
						e.printStackTrace();
					}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Requests essay feedback without a prompt id. Its Prologue uses a different transactionId
	 * from the score requests, and instructionalLevel is a literal in the body.
	 */
	public void GetEssayFeedbackRequest(FragmentActivity fg,DoWork doing, String data) {
		TAG="GetEssayFeedbackRequest";
		this.fg = fg;
		this.doing = doing;


		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {

			try
			{
				JSONObject innerparam = new JSONObject();
				innerparam.put("TokenID",  myApp.appConstants.TOKENID);
				innerparam.put("DeviceTimeStamp", System.currentTimeMillis());
				innerparam.put("clientId", "ilit");
				innerparam.put("clientPassword", "<client-password>");
				innerparam.put("transactionId", "a838c99e-46a6-11e1-a9a8-c82a1416fe11");
				innerparam.put("studentId", "123XYZ");
				JSONObject param= new JSONObject();
				param.put("Prologue", innerparam);
				param.put("instructionalLevel", "L8");
				param.put("essay", data);

					ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
					String urlwithcredential =  myApp.appConstants.BASE_URL+"essayFeedbackRequest";
					try {
						connection.post(urlwithcredential, param.toString(), ContentTypeHTTP.JSON);
					} catch (Exception e) {
						e.printStackTrace();
					}

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Scores a reading summary: Prologue plus readingId and summary, posted as JSON to
	 * scoreSummaryRequest.
	 */
	public void GetScoreSummaryRequest(FragmentActivity fg, DoWork doing,final String data,String readingId) {
		TAG="GetScoreSummaryRequest";
		this.fg = fg;
		this.doing = doing;


		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {

			try
			{
				JSONObject innerparam = new JSONObject();
				innerparam.put("TokenID",  myApp.appConstants.TOKENID);
				innerparam.put("DeviceTimeStamp", System.currentTimeMillis());
				innerparam.put("clientId", "ilit");
				innerparam.put("clientPassword", "<client-password>");
				innerparam.put("transactionId", "c17a43e1-46a6-11e1-a0cd-c82a1416fe11");
				innerparam.put("studentId", "123XYZ");

				JSONObject param= new JSONObject();
				param.put("Prologue", innerparam);
				param.put("readingId", readingId);
				param.put("summary", data);

					ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
					String urlwithcredential =  myApp.appConstants.BASE_URL+"scoreSummaryRequest";
					try {
						connection.post(urlwithcredential, param.toString(), ContentTypeHTTP.JSON);
					} catch (Exception e) {
						e.printStackTrace();
					}

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Builds exactly the body GetScoreSummaryRequest builds; only the endpoint
	 * (summaryFeedbackRequest) and TAG differ, so changes to the summary packet usually belong in
	 * both.
	 */
	public void GetScoreSummaryFeedBackRequest(FragmentActivity fg, DoWork doing,final String data,String readingId) {
		TAG="GetScoreSummaryFeedBackRequest";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {

			try
			{
				JSONObject innerparam = new JSONObject();
				innerparam.put("TokenID",  myApp.appConstants.TOKENID);
				innerparam.put("DeviceTimeStamp", System.currentTimeMillis());
				innerparam.put("clientId", "ilit");
				innerparam.put("clientPassword", "<client-password>");
				innerparam.put("transactionId", "c17a43e1-46a6-11e1-a0cd-c82a1416fe11");
				innerparam.put("studentId", "123XYZ");

				JSONObject param= new JSONObject();
				param.put("Prologue", innerparam);
				param.put("readingId", readingId);
				param.put("summary", data);

					ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
					String urlwithcredential =  myApp.appConstants.BASE_URL+"summaryFeedbackRequest";
					try {
						connection.post(urlwithcredential, param.toString(), ContentTypeHTTP.JSON);
					} catch (Exception e) {
						e.printStackTrace();
					}

			} catch (Exception e) {

			}
		}
	}


	/**
	 * Posts a buzz comment built by ILITMessagePackets.getSetBuzzComment from the five caller
	 * strings. Every value, StarCount included, is passed through as a string without checks here.
	 */
	public void SetBuzzComment(FragmentActivity fg, DoWork doing,String ResetCmtForClass,String IsCommentForClass,String StudentID,String StarCount,String CMTForBuzz) {
		TAG="SetSesSetBuzzComment";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String serviceURL = myApp.appConstants.BASE_URL+ "SetBuzzComment";
			connection.post(serviceURL, ILITMessagePackets.getSetBuzzComment(myApp,ResetCmtForClass,IsCommentForClass,StudentID,StarCount,CMTForBuzz));
		}
	}


	/**
	 * Fetches one poll identified by PollID, using the packet from getPollInfo.
	 */
	public void GetPollInfo(FragmentActivity fg, DoWork doing,String PollID) {
		TAG="GetPollInfo";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String serviceURL = myApp.appConstants.BASE_URL+ "GetPollInfo";
			connection.post(serviceURL, ILITMessagePackets.getPollInfo(myApp, PollID));
		}
	}

	/**
	 * Every poll field, including DeletePoll, travels as a string packed by getUpdatePoll. The
	 * choices arrive as one preformatted string, and nothing here validates or combines them.
	 */
	public void UpdatePoll(FragmentActivity fg, DoWork doing,String PollID,String PollTitle,String PollQuestion,String PollChoices ,String DeletePoll) {
		TAG="UpdatePoll";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String serviceURL = myApp.appConstants.BASE_URL+ "UpdatePoll";
			connection.post(serviceURL, ILITMessagePackets.getUpdatePoll(myApp, PollID,PollTitle,PollQuestion,PollChoices,DeletePoll));
		}
	}

	/**
	 * Lists polls for the current class, using the same getCurrentClassPacket body that several
	 * other read calls send.
	 */
	public void GetPollList(FragmentActivity fg, DoWork doing) {
		TAG="GetPollList";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String serviceURL = myApp.appConstants.BASE_URL+ "GetPollList";
			connection.post(serviceURL, ILITMessagePackets.getCurrentClassPacket(myApp));
		}
	}

	/**
	 * The nine setting strings are handed to getSaveClassSettingsPacket in the order listed, with
	 * saveGlobally between sPS and sALRS, so call sites must follow exactly this order.
	 */
	public void SaveClassSettings(FragmentActivity fg, DoWork doing,String sASM,String sAOFS,String sSCR,String sCGN,String sSDS,String sPS,String saveGlobally,String sALRS,String sANERS) {
		TAG="SaveClassSettings";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String serviceURL = myApp.appConstants.BASE_URL+ "SaveClassSettings";
			connection.post(serviceURL, ILITMessagePackets.getSaveClassSettingsPacket(myApp,sASM,
					sAOFS, sSCR,sCGN,sSDS,sPS,saveGlobally, sALRS, sANERS));
		}
	}

	/**
	 * Saves the single calendar setting sACJ together with the saveGlobally flag through
	 * getSaveClassCalenderSettingsPacket.
	 */
	public void SaveClassCalendarSettings(FragmentActivity fg, DoWork doing,String sACJ,String saveGlobally) {
		TAG="SaveClassCalendarSettings";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String serviceURL = myApp.appConstants.BASE_URL+ "SaveClassCalendarSettings";
			connection.post(serviceURL, ILITMessagePackets.getSaveClassCalenderSettingsPacket(myApp,sACJ,
					saveGlobally));
		}
	}

	/**
	 * Reads settings for the current class; the body has no input beyond what
	 * getCurrentClassPacket takes from myApp.
	 */
	public void GetClassSettings(FragmentActivity fg, DoWork doing) {
		TAG="GetClassSettings";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String serviceURL = myApp.appConstants.BASE_URL+ "GetClassSettings";
			connection.post(serviceURL, ILITMessagePackets.getCurrentClassPacket(myApp));
		}
	}

	/**
	 * Fetches table-of-contents items for the given class, user and product grade, always from
	 * BASE_URL regardless of isAWS.
	 */
	public void GetTOCItems(FragmentActivity fg, DoWork doing,String classID,String userID, String productgradid) {
		TAG="GetTOCItems";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String serviceURL = myApp.appConstants.BASE_URL+ "GetTOCItems";
			connection.post(serviceURL, ILITMessagePackets.getTOCItemPacket(myApp, classID,userID,productgradid));
		}
	}

	/**
	 * Nothing here catches exceptions from getSessionpacket or the connection, and the declared
	 * throws Exception passes them to the caller.
	 */
	public void SetSession(FragmentActivity fg,DoWork doing,String classID,String userID, String sessionState) throws Exception {
		TAG="SetSession";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String serviceURL = myApp.appConstants.BASE_URL+ "SetSession";
			connection.post(serviceURL, ILITMessagePackets.getSessionpacket(myApp, classID,userID,sessionState));
		}
	}

	/**
	 * Posts a caller-built survey object unchanged. A posting exception is printed and dropped; a
	 * null param throws inside the try and is dropped the same way.
	 */
	public void SetSurvey(FragmentActivity fg,DoWork doing,JSONObject param) {
		TAG="SetSurvey";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			try {
				String serviceURL=myApp.appConstants.BASE_URL+"SetSurvey";
				connection.post(serviceURL, param.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts caller-built projection params unchanged; unlike SetSurvey, exceptions from toString
	 * or the post are not caught here.
	 */
	public void SetProjection(FragmentActivity fg,DoWork doing,JSONObject params) {
		TAG="SetProjection";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String serviceURL = myApp.appConstants.BASE_URL+ "SetProjection";
			connection.post(serviceURL, params.toString());
		}
	}

	/**
	 * Works like SetProjection for broadcasts: the JSONObject is serialized with toString and
	 * posted without a content-type argument.
	 */
	public void SetBroadcast(FragmentActivity fg, DoWork doing, JSONObject params) {
		TAG="SetBroadcast";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String serviceURL = myApp.appConstants.BASE_URL+ "SetBroadcast";
			connection.post(serviceURL, params.toString());
		}
	}

	/**
	 * When isAWS is false this reads selectedClass for the server address, so a class must be
	 * selected first. The body carries that class's ID and the logged-in user's ID.
	 */
	public void GetRosterForClass(FragmentActivity fg, DoWork doing) {
		TAG="GetRosterForClass";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			// Cloud deployments use the base URL, otherwise the class's local server
			String	serviceURL = (ILITUtility.isAWS(myApp)?  myApp.appConstants.BASE_URL:
					myApp.appConstants.selectedClass.getLocalServerAddress())+"GetRosterForClass";
			// The class and user IDs are read while the request is built, so changing the
			// selection afterwards does not alter a request already sent.
			connection.post(serviceURL, ILITMessagePackets.getRosterForClassPacket(myApp,
					myApp.appConstants.selectedClass.getClassID(),myApp.appConstants.userInfo.getUserID()));
		}
	}

	/**
	 * Sends the same getRosterForClassPacket body as GetRosterForClass, with the same server
	 * choice, to the GetClassUserDetails endpoint.
	 */
	public void GetClassUserDetails(FragmentActivity fg, DoWork doing) {
		TAG="GetClassUserDetails";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String	serviceURL = (ILITUtility.isAWS(myApp)?  myApp.appConstants.BASE_URL:
					myApp.appConstants.selectedClass.getLocalServerAddress())+"GetClassUserDetails";
			connection.post(serviceURL, ILITMessagePackets.getRosterForClassPacket(myApp,myApp.appConstants.selectedClass.getClassID(),myApp.appConstants.userInfo.getUserID()));
		}
	}

	/**
	 * Takes no content from the caller. The body is a fixed literal with a Data object holding a
	 * Prologue, a prompt id and a sample essay, posted as JSON.
	 */
	public void GetEssayScoreResponse(FragmentActivity fg, DoWork doing) {
		TAG="GetEssayScoreResponse";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String serviceURL = myApp.appConstants.BASE_URL+ "GetEssayScoreResponse";
			connection.post(serviceURL, "{\"Data\":{\"Prologue\": {"+
					"\"clientId\": \"ilit\","+
					"\"clientPassword\": \"<client-password>\","+
					"\"transactionId\": \"c17a43e1-46a6-11e1-a0cd-c82a1416fe11\","+
					"\"studentId\": \"123XYZ\""+
					"},"+
					"\"promptId\": \"prompt123\","+
					"\"essay\": \"The quick brown fox jumps teh over lazy grey dog.  The dog looks up.  The fox darts away.  And the dog looks up.\""+
					"}}",ContentTypeHTTP.JSON);
		}
	}

	/**
	 * This method takes userID before classID, but passes them to getGradeableItemPacket as
	 * classID, userID, currentUnit; call sites must follow this method's order.
	 */
	public void GetGradeableItemsForInstructor(FragmentActivity fg, DoWork doing,String userID,String classID, String currentUnit) {
		TAG="GetGradeableItemsForInstructor";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String	serviceURL = (ILITUtility.isAWS(myApp)?
					myApp.appConstants.BASE_URL:myApp.appConstants.selectedClass.getLocalServerAddress())+"GetGradeableItemsForInstructor";
			connection.post(serviceURL, ILITMessagePackets.getGradeableItemPacket(myApp, classID,userID,currentUnit));
		}
	}

	/**
	 * The only caller-supplied value is maxAttemptRevisionID, forwarded to getGradebookPacket, and
	 * the server is chosen by isAWS.
	 */
	public void GetGradebookForInstructor(FragmentActivity fg, DoWork doing,String maxAttemptRevisionID) {
		TAG="GetGradebookForInstructor";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {

			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String	serviceURL = (ILITUtility.isAWS(myApp)?
					myApp.appConstants.BASE_URL:myApp.appConstants.selectedClass.getLocalServerAddress())+"GetGradebookForInstructor";
			connection.post(serviceURL, ILITMessagePackets.getGradebookPacket(myApp, maxAttemptRevisionID));
		}
	}

	/**
	 * Reads user levels for the current class from the isAWS-selected server, sending only the
	 * current-class packet.
	 */
	public void GetClassUserLevel(FragmentActivity fg, DoWork doing) {
		TAG="GetClassUserLevel";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String	serviceURL = (ILITUtility.isAWS(myApp)?
					myApp.appConstants.BASE_URL:
					myApp.appConstants.selectedClass.getLocalServerAddress())+"GetClassUserLevel";
			connection.post(serviceURL, ILITMessagePackets.getCurrentClassPacket(myApp));
		}
	}

	/**
	 * attempIDs is handed to getGradebookAttemptDataPacket as one string; this method neither
	 * splits nor joins it.
	 */
	public void GetGradebookAttemptData(FragmentActivity fg, DoWork doing,String attempIDs) {
		TAG="GetGradebookAttemptData";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String	serviceURL = (ILITUtility.isAWS(myApp)?
					myApp.appConstants.BASE_URL: myApp.appConstants.selectedClass.getLocalServerAddress())+"GetGradebookAttemptData";
			connection.post(serviceURL, ILITMessagePackets.getGradebookAttemptDataPacket(myApp,attempIDs));
		}
	}

	/**
	 * The URL is built before the network check and always from BASE_URL. Posting exceptions are
	 * swallowed silently, so doing gets no callback for them.
	 */
	public void AssignGradeableItem(FragmentActivity fg,DoWork doing,String params) {
		TAG="AssignGradeableItem";
		this.fg = fg;
		this.doing = doing;
		String serviceURL = myApp.appConstants.BASE_URL+ "AssignGradeableItem";
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			try {
				ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
				connection.post(serviceURL, params);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Mirrors AssignGradeableItem: a caller-formatted params string, a BASE_URL endpoint, and
	 * posting exceptions swallowed.
	 */
	public void RemoveGradeableItem(FragmentActivity fg,DoWork doing,String params) {
		TAG="RemoveGradeableItem";
		this.fg = fg;
		this.doing = doing;
		String serviceURL = myApp.appConstants.BASE_URL+ "RemoveGradeableItem";
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			try {
				ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
				connection.post(serviceURL, params);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Parameter order differs from the other methods here: gradeID comes before doing.
	 */
	public void GetGradeInfoInDetail(FragmentActivity fg,String gradeID,DoWork doing) {
		TAG="GetGradeInfoInDetail";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String	serviceURL = (ILITUtility.isAWS(myApp)?
					myApp.appConstants.BASE_URL:
					 myApp.appConstants.selectedClass.getLocalServerAddress())+"GetGradeInfoInDetail";
			connection.post(serviceURL, ILITMessagePackets.getGradeInfoPackets(myApp,gradeID));
		}
	}

	/**
	 * Lists conference entries for one student and conference type, always from BASE_URL.
	 */
	public void GetListOfConferenceStudentData(FragmentActivity fg,DoWork doing,String studentID,String conferenceType) {
		TAG="GetListOfConferenceStudentData";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String serviceURL = myApp.appConstants.BASE_URL + "GetListOfConferenceStudentData";
			connection.post(serviceURL,ILITMessagePackets.getListOfConferenceDataPacket(myApp,studentID,conferenceType));
		}
	}

	/**
	 * Fetches one conference entry, identified by itemID together with studentID and
	 * conferenceType.
	 */
	public void GetConferenceStudentData(FragmentActivity fg,DoWork doing,String itemID,String studentID,String conferenceType) {
		TAG="GetConferenceStudentData";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String serviceURL = myApp.appConstants.BASE_URL+ "GetConferenceStudentData";
			connection.post(serviceURL, ILITMessagePackets.getConferenceDataPacket(myApp,itemID,studentID,conferenceType));
		}
	}

	/**
	 * params must already be the complete serialized body, because it is posted without change.
	 */
	public void SaveConferenceStudentData(FragmentActivity fg,DoWork doing,String params) {
		TAG="SaveConferenceStudentData";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String serviceURL = myApp.appConstants.BASE_URL+ "SaveConferenceStudentData";
			connection.post(serviceURL,params);
		}
	}

	/**
	 * Reads reading progress for one item and one student; GetLibraryProgressForClass sends the
	 * item alone for the whole class.
	 */
	public void GetLibraryProgress(FragmentActivity fg,DoWork doing,String itemID,String studentID) {
		TAG="GetLibraryProgress";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String serviceURL = myApp.appConstants.BASE_URL+ "GetLibraryProgress";
			connection.post(serviceURL, ILITMessagePackets.getLibraryProgressPacket(myApp,itemID, studentID));
		}
	}

	public void GetLibraryProgressForClass(FragmentActivity fg,DoWork doing,String itemID) {
		TAG="GetLibraryProgressForClass";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String serviceURL = myApp.appConstants.BASE_URL+ "GetLibraryProgressForClass";
			connection.post(serviceURL, ILITMessagePackets.getLibraryProgressForClassPacket(myApp,itemID));
		}
	}

	/**
	 * Saves progress from a caller-serialized body, posted unchanged to BASE_URL.
	 */
	public void SaveLibraryProgress(FragmentActivity fg,DoWork doing,String params) {
		TAG="SaveLibraryProgress";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String serviceURL = myApp.appConstants.BASE_URL+ "SaveLibraryProgress";
			connection.post(serviceURL, params);
		}
	}

	/**
	 * Reads the current book for studentID; SetCurrentBookForStudent writes it by itemID through
	 * getSaveCurrentBookPacket.
	 */
	public void GetCurrentBookForStudent(FragmentActivity fg,DoWork doing,String studentID) {
		TAG="GetCurrentBookForStudent";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String serviceURL = myApp.appConstants.BASE_URL+ "GetCurrentBookForStudent";
			connection.post(serviceURL, ILITMessagePackets.getCurrentBookPacket(myApp, studentID));
		}
	}

	public void SetCurrentBookForStudent(FragmentActivity fg,DoWork doing,String itemID,String studentID) {
		TAG="SetCurrentBookForStudent";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String serviceURL = myApp.appConstants.BASE_URL+ "SetCurrentBookForStudent";
			connection.post(serviceURL, ILITMessagePackets.getSaveCurrentBookPacket(myApp, itemID,studentID));
		}
	}

	/**
	 * call to SetBulkLog
	 * @param bulkLog
	 * @param doing
	 */
	public void SetBulkLog(final JSONObject bulkLog,final DoWork doing) {
		// Neither fg is updated nor connectivity checked. An error alert from this call therefore
		// goes to the activity stored by an earlier request, and a null bulkLog throws inside the
		// try and is dropped.
		TAG="SetBulkLog";
		this.doing = doing;
		try {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String	serviceURL=myApp.appConstants.BASE_URL+"SetBulkLog";
			connection.post(serviceURL,bulkLog.toString());
		} catch (Exception e) {
		}
	}

	/**
	 * Uses GET, not POST, with the product code and district ID as path segments. For example,
	 * local address A, product P and district D give A +
	 * "ListOfAvailableCacheForProductGrades/P/D". It always uses the local server, ignoring isAWS;
	 * when offline it sends nothing and queues no message, so doing is never called.
	 */
	public void ListOfAvailableCacheForProductGrades(FragmentActivity fg,DoWork doing) {
		TAG="ListOfAvailableCacheForProductGrades";
		this.doing = doing;
		if (ILITUtility.checkNetwork(fg)) {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String serviceURL = myApp.appConstants.selectedClass.getLocalServerAddress()+
					"ListOfAvailableCacheForProductGrades/"+myApp.appConstants.PRODUCT_CODE+"/"+myApp.appConstants.userInfo.getDistrictID();
			connection.get(serviceURL);
		}
	}

	/**
	 * When offline this returns without sending or queueing anything. fg is not stored, so reply
	 * alerts go through the activity stored earlier.
	 */
	public void GetMessageList(FragmentActivity fg,DoWork doing,String params) {
		TAG="GetMessageList";
		this.doing = doing;
		if (ILITUtility.checkNetwork(fg)) {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String	serviceURL = (ILITUtility.isAWS(myApp)?
					myApp.appConstants.BASE_URL:
					myApp.appConstants.selectedClass.getLocalServerAddress())+"GetMessageList";
			connection.post(serviceURL,params);
		}
	}

	/**
	 * reassign gradable item for selected student
	 * @param fg
	 * @param doing
	 */
	public void ReAssignGradableItem(FragmentActivity fg,DoWork doing,String params) {
		// When offline, only a log line tagged with the TAG set here is written; no message is
		// queued and doing is not called.
		TAG="ReAssignGradeableItem";
		this.doing = doing;
		if (ILITUtility.checkNetwork(fg)) {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String serviceURL = myApp.appConstants.BASE_URL+ "ReAssignGradeableItem";
			connection.post(serviceURL, params);
		} else {
			ILITUtility.log(TAG, "NETWORK UNAVAILABLE !");
		}
	}

	/**
	 * Has the same offline behaviour as ReAssignGradableItem: a log line and no callback.
	 */
	public void SetScoreForGradeableItem(FragmentActivity fg,DoWork doing,String params) {
		TAG="SetScoreForGradeableItem";
		this.doing = doing;
		if (ILITUtility.checkNetwork(fg)) {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String serviceURL = myApp.appConstants.BASE_URL+ "SetScoreForGradeableItem";
			connection.post(serviceURL, params);
		} else {
			ILITUtility.log(TAG, "NETWORK UNAVAILABLE !");
		}
	}

	/**
	 * Unlike most methods, a failure while posting is shown to the user through ShowPopupMessages
	 * with the exception's message, using the fg stored just above.
	 */
	public void SaveAttemptDataForGradeableItem(FragmentActivity fg,DoWork doing,String params) {
		TAG="SaveAttemptDataForGradeableItem";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			String urlwithcredential = myApp.appConstants.BASE_URL+"SaveAttemptDataForGradeableItem";
			try {
				ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
				connection.post(urlwithcredential, params);
			} catch (Exception ex) {
				ShowPopupMessages(ex.getMessage());
			}
		}
	}

	/**
	 * Reads attempt data from the isAWS-selected server using a caller-serialized body.
	 */
	public void GetAttemptDataForGradeableItem(FragmentActivity fg,DoWork doing,String params) {
		TAG="GetAttemptDataForGradeableItem";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String	urlwithcredential = (ILITUtility.isAWS(myApp)?
					myApp.appConstants.BASE_URL:
					myApp.appConstants.selectedClass.getLocalServerAddress())+"GetAttemptDataForGradeableItem";
			connection.post(urlwithcredential, params);
		}
	}

	/**
	 * Notes service
	 * @param fg
	 * @param doing
	 * @param noteID
	 * @param noteType
	 * @param noteTitle
	 * @param noteText
	 * @param itemID
	 * @param refUnitNumber
	 * @param refOtherData
	 * @param shortNoteText
	 */
	public void SaveNote(FragmentActivity fg,DoWork doing,String noteID,String noteType, String noteTitle,String noteText,String itemID,String refUnitNumber,String refOtherData,String shortNoteText) {
		// The packet from getSaveNotePacket is posted as JSON; exceptions from building or posting
		// it are printed and swallowed.
		TAG="SaveNote";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String urlwithcredential = myApp.appConstants.BASE_URL+"SaveNote";
			try {
				connection.post(urlwithcredential,ILITMessagePackets.getSaveNotePacket(myApp, noteID, noteType, noteTitle, noteText, itemID, refUnitNumber, refOtherData, shortNoteText), ContentTypeHTTP.JSON);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lists notes for userId, narrowed by noteType and noteRefID, from the isAWS-selected server.
	 */
	public void GetNoteList(FragmentActivity fg,DoWork doing,String userId,String noteType,String noteRefID) {
		TAG="GetNotelist";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
				ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
				String	urlwithcredential = (ILITUtility.isAWS(myApp)?
						myApp.appConstants.BASE_URL:
						myApp.appConstants.selectedClass.getLocalServerAddress())+"GetNoteList";
				connection.post(urlwithcredential,ILITMessagePackets.getNoteListPacket(myApp,userId,noteType,noteRefID));
		}
	}

	/**
	 * Takes no range arguments; the body is only the current-class packet, sent to the
	 * isAWS-selected server.
	 */
	public void GetskillbasedreportdatabyWeekRange(FragmentActivity fg,DoWork doing) {
		TAG="GetskillbasedreportdatabyWeekRange";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String	urlwithcredential = (ILITUtility.isAWS(myApp)?
					myApp.appConstants.BASE_URL:
					myApp.appConstants.selectedClass.getLocalServerAddress())+"GetskillbasedreportdatabyWeekRange";
			connection.post(urlwithcredential,ILITMessagePackets.getCurrentClassPacket(myApp));
		}
	}

	/**
	 * Looks up skill taxonomy with the current-class packet on the isAWS-selected server.
	 */
	public void GetSkillTaxonomyInformation(FragmentActivity fg,DoWork doing) {
		TAG="GetSkillTaxonomyInformation";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
				ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
				String	urlwithcredential = (ILITUtility.isAWS(myApp)?
						myApp.appConstants.BASE_URL:
						myApp.appConstants.selectedClass.getLocalServerAddress())+"GetSkillTaxonomyInformation";
				connection.post(urlwithcredential,ILITMessagePackets.getCurrentClassPacket(myApp));
		}
	}
	/**
	 * Reads selectedClass.classID directly as a field, alongside the logged-in user ID, to build
	 * the summary packet.
	 */
	public void GetLibraryProgressSummaryForClass(final FragmentActivity fg, DoWork doing){
		TAG="GetLibraryProgressSummaryForClass";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
				ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
				String	urlwithcredential = (ILITUtility.isAWS(myApp)?
						myApp.appConstants.BASE_URL:
						myApp.appConstants.selectedClass.getLocalServerAddress())+"GetLibraryProgressSummaryForClass";
				connection.post(urlwithcredential,ILITMessagePackets.getLibraryProgressSummaryForClass(myApp,myApp.appConstants.selectedClass.classID,myApp.appConstants.userInfo.getUserID()));
		}
	}

	/**
	 * Fetches a single note by noteID for userId, with the same server choice as GetNoteList.
	 */
	public void GetNoteInfo(FragmentActivity fg,DoWork doing,String userId,String noteID) {
		TAG="GetNoteInfo";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
				ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
				String	urlwithcredential = (ILITUtility.isAWS(myApp)?
						myApp.appConstants.BASE_URL:
						myApp.appConstants.selectedClass.getLocalServerAddress())+"GetNoteInfo";
				connection.post(urlwithcredential,ILITMessagePackets.getNoteInfoPacket(myApp,userId,noteID));
		}
	}

	/**
	 * Writes the current lesson from a caller-serialized body; GetCurrentLessonForClass reads it
	 * back with the same server choice.
	 */
	public void SetCurrentLessonForClass(FragmentActivity fg,DoWork doing, String params) {
		TAG = "SetCurrentLessonForClass";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String 	urlwithcredential = (ILITUtility.isAWS(myApp)?
					myApp.appConstants.BASE_URL:
					myApp.appConstants.selectedClass.getLocalServerAddress())+"SetCurrentLessonForClass";
			connection.post(urlwithcredential, params);
		}
	}

	public void GetCurrentLessonForClass(FragmentActivity fg,DoWork doing, String params) {
		TAG = "GetCurrentLessonForClass";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String 	urlwithcredential = (ILITUtility.isAWS(myApp)?
					myApp.appConstants.BASE_URL:
					myApp.appConstants.selectedClass.getLocalServerAddress())+"GetCurrentLessonForClass";
			connection.post(urlwithcredential, params);
		}
	}
	/**
	 * Always posts to BASE_URL, even where the lesson calls above would use the local server.
	 */
	public void AssignBookForClass(FragmentActivity fg,DoWork doing, String params) {
		TAG = "AssignBookForClass";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String 	urlwithcredential = myApp.appConstants.BASE_URL+"AssignBookForClass";
			connection.post(urlwithcredential, params);
		}
	}
	/**
	 * SetUserLevel and GetUserLevel both take a prebuilt params string and always use BASE_URL,
	 * while GetClassUserLevel follows isAWS.
	 */
	public void SetUserLevel(FragmentActivity fg, DoWork doing,String params){
		TAG = "SetUserLevel";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String 	urlwithcredential = myApp.appConstants.BASE_URL+"SetUserLevel";
			connection.post(urlwithcredential, params);
		}
	}
	public void GetUserLevel(FragmentActivity fg, DoWork doing,String params){
		TAG = "GetUserLevel";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String 	urlwithcredential = myApp.appConstants.BASE_URL+"GetUserLevel";
			connection.post(urlwithcredential, params);
		}
	}
	/**
	 * GetUserSettings and SaveUserSettings share one shape: a caller-serialized body, BASE_URL,
	 * and the offline alert.
	 */
	public void GetUserSettings(FragmentActivity fg, DoWork doing,String params){
		TAG = "GetUserSettings";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String 	urlwithcredential = myApp.appConstants.BASE_URL+"GetUserSettings";
			connection.post(urlwithcredential, params);
		}
	}

	public void SaveUserSettings(FragmentActivity fg, DoWork doing,String params){
		TAG = "SaveUserSettings";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String 	urlwithcredential = myApp.appConstants.BASE_URL+"SaveUserSettings";
			connection.post(urlwithcredential, params);
		}
	}
	/**
	 * Posts scribble data unchanged from the caller's string.
	 */
	public void SetScribbleData(FragmentActivity fg, DoWork doing,String params){
		TAG = "SetScribbleData";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String 	urlwithcredential = myApp.appConstants.BASE_URL+"SetScribbleData";
			connection.post(urlwithcredential, params);
		}
	}
	/**
	 * Chooses how to show the alert from fg's runtime type. A session activity shows it directly;
	 * any other non-null fg is cast to ILITLoginActivity, so an activity of a third type would
	 * throw ClassCastException. A null fg drops the message silently.
	 */
	private void ShowPopupMessages(String msg) {
		if(fg!=null){
		if(fg instanceof ILITInstructorSessionActivity){
			((ILITInstructorSessionActivity)fg).showAlert(msg,ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
		}else{
			((ILITLoginActivity)fg).showAlert(msg,ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
		}
		}
		
	}
	
	/**
	 * Only a session activity can show the timeout alert; with a login activity or a null fg, the
	 * expired-session code produces nothing.
	 */
	private void ShowSesionTimeout() {
		if(fg != null){
			if ( fg instanceof ILITInstructorSessionActivity) {
				( (ILITInstructorSessionActivity) fg).showAlert(fg.getString(R.string.alert_msg_timeout), ILITCustomDialogError.ALERT_SEESION_TIMEOUT);
			}
		}
		
	}
	/**
	 * Static nested class holding an explicit reference to its CallWebAPI instead of an implicit
	 * outer one. It dispatches on the ILITHttpConnection code in msg.what.
	 */
	private static class ResponseHandler extends Handler {
		private CallWebAPI callWebAPI;

		public ResponseHandler(CallWebAPI webAPI) {
			callWebAPI = webAPI;
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.what values not listed in the switch are ignored.
			if(callWebAPI!=null) {
				switch (msg.what) {
					case ILITHttpConnection.INTERNET_OFFLINE:
						// Reads fg without a null check, so the offline branch needs fg set. It
						// does not call doing.PostFailureWork, so a caller waiting on DoWork hears
						// nothing.
						callWebAPI.ShowPopupMessages(callWebAPI.fg.getString(R.string.error_info_internet));
						break;

					case ILITHttpConnection.DID_ERROR:
						// PostFailureWork is called before the alert. msg.obj, when present, is
						// cast to Exception without a check, so the connection must put an
						// Exception there for this code.
						callWebAPI.doing.PostFailureWork(msg);
						if (msg != null && msg.obj != null)
							callWebAPI.ShowPopupMessages(((Exception) msg.obj).getMessage());
						break;

					case ILITHttpConnection.SOCKET_TIME_OUT:
						// Timeout alerts use a string resource instead of an exception message and
						// are skipped when fg is null; the failure callback still runs.
						callWebAPI.doing.PostFailureWork(msg);
						if (callWebAPI.fg != null)
							callWebAPI.ShowPopupMessages(callWebAPI.fg.getString(R.string.alert_msg_server_timeout_error));
						break;

					case ILITHttpConnection.HTTP_HOST_CONNECTION_EXCEPTION:
						// Handled exactly like DID_ERROR: failure callback first, then the
						// exception's message.
						callWebAPI.doing.PostFailureWork(msg);
						if (msg != null && msg.obj != null)
							callWebAPI.ShowPopupMessages(((Exception) msg.obj).getMessage());
						break;

					case ILITHttpConnection.DID_SUCCEED:
						// msg.obj must be the response body as a String. If it is not valid JSON,
						// the constructor throws, the exception is printed, and neither
						// generalResponseParser nor PostdoWork runs.
						try {
							JSONObject responseObj = new JSONObject((String) msg.obj);
							// generalResponseParser runs first, so an expired-session alert is
							// raised before the caller's PostdoWork. PostdoWork still gets the raw
							// string, even when Status is not 200.
							callWebAPI.generalResponseParser(responseObj);
							callWebAPI.doing.PostdoWork(msg.obj);
							// Clearing TAG marks the request finished; because TAG is static, this
							// clears it for every instance.
							TAG="";
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						break;
				}
			}
		}
	}

	/**
	 * Only session activities have this progress indicator; for other or null activities the call
	 * does nothing.
	 */
	public void showHideProgress(FragmentActivity fg,boolean flag){
		if(fg!= null && fg instanceof ILITInstructorSessionActivity){
			( (ILITInstructorSessionActivity) fg).ShowHideProgress(flag);
		}
	}
	/**
	 * Only a non-200 Status is examined; a missing Status or Status 200 passes silently. A non-200
	 * Status without Error or ErrorCode makes getJSONObject or getString throw, and the exception
	 * is printed. Example: {"Status":500,"Error":{"ErrorCode":"U1065"}} shows the timeout alert,
	 * {"Status":200} does nothing.
	 */
	public void generalResponseParser(JSONObject jsonObj) throws Exception {
		try {
			if(jsonObj.has("Status")){
				if(jsonObj.getInt("Status")!=200){
					// U1065 marks an expired session
					if(jsonObj.getJSONObject("Error").getString("ErrorCode").equalsIgnoreCase("U1065"))
					ShowSesionTimeout();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Takes an ILITInstructorSessionActivity, not any FragmentActivity, so alerts here always go
	 * through the session branch. Posting exceptions are swallowed.
	 */
	public void GetLibraryProgressDetailForClass(final ILITInstructorSessionActivity fg, DoWork doWork) {
		TAG="GetLibraryProgressDetailForClass";
		this.fg = fg;
		this.doing = doWork;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			try {
				ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
				String serviceURL = myApp.appConstants.BASE_URL + "GetLibraryProgressDetailForClass";
				connection.post(serviceURL, ILITMessagePackets.getCurrentClassPacket(myApp));
			} catch (Exception e) {
			}
		}
	}

	// get score
	public void OralfluencyGetScoreData(FragmentActivity fg, DoWork doing,String testinstanceid) {
		// The object returned by getOralfluencyGetScoreData is serialized with toString before
		// posting; any exception is swallowed with no callback.
		TAG="OralfluencyGetScoreData";
		this.fg = fg;
		this.doing = doing;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			try {
				ILITHttpConnection	connection = new ILITHttpConnection(responseHandler);
				String urlwithcredential = myApp.appConstants.BASE_URL + "OralfluencyGetScoreData";
				connection.post(urlwithcredential, ILITMessagePackets.getOralfluencyGetScoreData(myApp, testinstanceid).toString());
			} catch (Exception e) {
			}
		}
	}

	// submit score
	public void OralfluencySubmitScoreRequest(FragmentActivity fg, DoWork dowork, String testinstanceid,String itemid,String filepath,String cmsUrl) {
		// Forwards the test instance, item, file path and CMS URL to
		// getOralfluencySubmitScoreRequest. The path and URL are only passed along; nothing here
		// reads them.
		TAG="OralfluencySubmitScoreRequest";
		this.fg = fg;
		this.doing = dowork;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			try {
				ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
				String urlwithcredential = myApp.appConstants.BASE_URL + "OralfluencySubmitScoreRequest";
				connection.post(urlwithcredential,ILITMessagePackets.getOralfluencySubmitScoreRequest(myApp,testinstanceid,itemid,filepath,cmsUrl));
			} catch (Exception e) {
			}
		}
	}


	// reservation
	public void OralfluencyReservation(FragmentActivity fg, DoWork dowork) {
		// Makes the reservation with only the current-class packet; exceptions are swallowed.
		TAG="OralfluencyReservation";
		this.fg = fg;
		this.doing = dowork;
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			try {
				ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
				String urlwithcredential = myApp.appConstants.BASE_URL + "OralfluencyReservation";
				connection.post(urlwithcredential,ILITMessagePackets.getCurrentClassPacket(myApp).toString());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The connection is created before the network check but used only when online; the body is
	 * sent as JSON.
	 */
	public void GetLibraryProgressSummary( FragmentActivity fg, DoWork doing,String studentID){
		TAG="GetLibraryProgressSummary";
		this.fg = fg;
		this.doing = doing;
		ILITHttpConnection	connection = new ILITHttpConnection(responseHandler);
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			try {
				String urlwithcredential = myApp.appConstants.BASE_URL + "GetLibraryProgressSummary";
				connection.post(urlwithcredential, ILITMessagePackets.getGetLibraryProgressSummury(myApp, studentID),ContentTypeHTTP.JSON);
			} catch (Exception e) {
			}
		}
	}

	
		//class list
		public void GetClassList(FragmentActivity fg,DoWork doing,String userID) {
			// Requests the user's classes. GetPendingClassList sends the same getClassListPacket
			// body, also as JSON, to its own endpoint.
			TAG="GetClassList";
			this.fg = fg;
			this.doing = doing;
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			if (!ILITUtility.checkNetwork(fg)) {
				responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
			} else {
				String serviceURL = myApp.appConstants.BASE_URL+"GetClassList";
			    connection.post(serviceURL, ILITMessagePackets.getClassListPacket(myApp, userID),ContentTypeHTTP.JSON);
		    }
		}

	
	//Pending class list
	public void GetPendingClassList(FragmentActivity fg,DoWork doing,String userID) {
		TAG="GetPendingClassList";
		this.fg = fg;
		this.doing = doing;
		ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			String serviceURL =myApp.appConstants.BASE_URL+"GetPendingClassList";
			connection.post(serviceURL, ILITMessagePackets.getClassListPacket(myApp, userID),ContentTypeHTTP.JSON);
		}

	}
	/*
	GetClassInfo(TokenID , DeviceTimeStamp , CallerUserID , ClassID)
	*/
	public void GetClassInfo(FragmentActivity fg,DoWork doing,String userID,String classID) {
		// Builds the body inline: token, a timestamp from ILITUtility.getCurrentTimestamp, the
		// logged-in user as CallerUserID, and the class. params exists before the first put, so if
		// a put throws, the partly filled object is still posted.
		TAG="GetPendingClassList";
		this.fg = fg;
		this.doing = doing;
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			params.put("ClassID", classID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			String serviceURL =myApp.appConstants.BASE_URL+"GetClassInfo";
			connection.post(serviceURL, params.toString(),ContentTypeHTTP.JSON);
		}

	}


	/**
	 * Uses the same inline body shape as GetClassInfo, with ProductID in place of ClassID.
	 */
	public void	 GetProductGradeList(FragmentActivity fg,DoWork doing,String productId){
		TAG="GetProductGradeList";
		this.fg = fg;
		this.doing = doing;
		JSONObject params = null;
		try{
			params = new JSONObject();
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			params.put("ProductID", productId);
		}catch (JSONException e){
			e.printStackTrace();
		}
		ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler, ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			String serviceURL =myApp.appConstants.BASE_URL+"GetProductGradeList";
			connection.post(serviceURL, params.toString(),ContentTypeHTTP.JSON);
		}
	}

	/**
	 * The body holds only the token, timestamp and caller ID; there is no other argument.
	 */
	public void	 GetGradeList(FragmentActivity fg,DoWork doing){
		TAG="GetGradeList";
		this.fg = fg;
		this.doing = doing;
		JSONObject params = null;
		try{
			params = new JSONObject();
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
		}catch (JSONException e){
			e.printStackTrace();
		}
		ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler, ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			String serviceURL =myApp.appConstants.BASE_URL+"GetGradeList";
			connection.post(serviceURL, params.toString(),ContentTypeHTTP.JSON);
		}
	}


	/**
	 * Copies five fields out of selectedData by name. getString throws JSONException for a missing
	 * key, which is printed, and the request is still posted with only the fields copied before
	 * it. Example: if ClassPeriod is absent, ProductGradeID, ClassID and ClassName are sent, but
	 * ClassPeriod and TargetGradeCode are not.
	 */
	public void UpdateClassForEasyBridgeLinkedClass(FragmentActivity fg, DoWork doing, JSONObject selectedData) {
		TAG="UpdateClassForEasyBridgeLinkedClass";
		this.fg = fg;
		this.doing = doing;
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			params.put("ProductGradeID", selectedData.getString("ProductGradeID"));
			params.put("ClassID",selectedData.getString("ClassID"));
			params.put("ClassName",selectedData.getString("ClassName"));
			params.put("ClassPeriod",selectedData.getString("ClassPeriod"));
			params.put("TargetGradeCode",selectedData.getString("TargetGradeCode"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			String serviceURL = myApp.appConstants.BASE_URL + "UpdateClassForEasyBridgeLinkedClass";
			connection.post(serviceURL, params.toString(),ContentTypeHTTP.JSON);
		}
	}

	/**
	 * Sends the class ID with token, timestamp and caller ID, the same shape
	 * ResetClassDataSetForEasyBridgeLinkedClass uses.
	 */
	public void UpdatePendingClassNotification(FragmentActivity fg, DoWork doing, String classId) {
		TAG="UpdatePendingClassNotification";
		this.fg = fg;
		this.doing = doing;
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			params.put("ClassID",classId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			String serviceURL = myApp.appConstants.BASE_URL + "UpdatePendingClassNotification";
			connection.post(serviceURL, params.toString(),ContentTypeHTTP.JSON);
		}
	}
	/**
	 * Builds the same body as UpdatePendingClassNotification; only the endpoint differs.
	 */
	public void ResetClassDataSetForEasyBridgeLinkedClass(FragmentActivity fg, DoWork doing, String classId) {
		TAG="ResetClassDataSetForEasyBridgeLinkedClass";
		this.fg = fg;
		this.doing = doing;
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			params.put("ClassID",classId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			String serviceURL = myApp.appConstants.BASE_URL + "ResetClassDataSetForEasyBridgeLinkedClass";
			connection.post(serviceURL, params.toString(),ContentTypeHTTP.JSON);
		}
	}

	/**
	 * weekNumber goes into getSetCurrentWeekForClassPacket; GetCurrentWeekForClass reads the value
	 * back using the plain current-class packet.
	 */
	public void SetCurrentWeekForClass(FragmentActivity fg, DoWork doing,String weekNumber) {
		TAG="SetCurrentWeekForClass";
		this.fg = fg;
		this.doing = doing;
		ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			String serviceURL = myApp.appConstants.BASE_URL+"SetCurrentWeekForClass";
			connection.post(serviceURL,ILITMessagePackets.getSetCurrentWeekForClassPacket(myApp,weekNumber),ContentTypeHTTP.JSON);
		}
	}
	public void GetCurrentWeekForClass(FragmentActivity fg, DoWork doing) {
		TAG="GetCurrentWeekForClass";
		this.fg = fg;
		this.doing = doing;
		ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			String serviceURL = myApp.appConstants.BASE_URL+"GetCurrentWeekForClass";
			connection.post(serviceURL,ILITMessagePackets.getCurrentClassPacket(myApp),ContentTypeHTTP.JSON);
		}
	}

	/**
	 * Sends only the current-class packet, as JSON, to BASE_URL.
	 */
	public void CheckAssignAutoScoreGradeableItems(FragmentActivity fg, DoWork doing) {
		TAG="CheckAssignAutoScoreGradeableItems";
		this.fg = fg;
		this.doing = doing;
		ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			String serviceURL = myApp.appConstants.BASE_URL+"CheckAssignAutoScoreGradeableItems";
			connection.post(serviceURL,ILITMessagePackets.getCurrentClassPacket(myApp),ContentTypeHTTP.JSON);
		}
	}

	/**
	 * The body comes from getItemSkillMappingPacket with no caller arguments.
	 */
	public void GetItemSkillMapping(FragmentActivity fg, DoWork doing) {
		TAG="GetItemSkillMapping";
		this.fg = fg;
		this.doing = doing;
		ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			String serviceURL = myApp.appConstants.BASE_URL+"GetItemSkillMapping";
			connection.post(serviceURL,ILITMessagePackets.getItemSkillMappingPacket(myApp),ContentTypeHTTP.JSON);
		}
	}

	/*
	GetRecommendedBooks(TokenID , DeviceTimeStamp , StudentID , CallerClassID , CallerUserID).
	 */
	public void GetRecommendedBooks(FragmentActivity fg, DoWork doing, String StudentId) {
		// No connectivity check: offline, the post is still attempted and no INTERNET_OFFLINE
		// alert is queued. CallerClassID reads selectedClass, which must be set.
		TAG="GetRecommendedBooks";
		this.fg = fg;
		this.doing = doing;
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			params.put("StudentID",StudentId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
		String serviceURL = myApp.appConstants.BASE_URL + "GetRecommendedBooks";
		connection.post(serviceURL, params.toString());
	}

	/**
	 * Parses the current-class packet string back into a JSONObject so StudentID can be added. A
	 * packet that is not valid JSON raises JSONException, which is printed, and nothing is sent;
	 * there is no connectivity check.
	 */
	public void GetInterestInventory(FragmentActivity fg, DoWork doing, String StudentId) {
		TAG="GetInterestInventory";
		this.fg = fg;
		this.doing = doing;
		try {
			JSONObject params = new JSONObject(ILITMessagePackets.getCurrentClassPacket(myApp));
			params.put("StudentID",StudentId);
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String serviceURL = myApp.appConstants.BASE_URL + "GetInterestInventory";
			connection.post(serviceURL, params.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows GetInterestInventory's approach with ItemIDs added as one string; the broader catch
	 * also drops runtime failures from the post.
	 */
	public void GetBookReviewFeedback(FragmentActivity fg, DoWork doing, String itemIDs, String StudentId) {
		TAG="GetBookReviewFeedback";
		this.fg = fg;
		this.doing = doing;
		try {
			JSONObject sendJobj = new JSONObject(ILITMessagePackets.getCurrentClassPacket(myApp));
			sendJobj.put("ItemIDs",itemIDs);
			sendJobj.put("StudentID",StudentId);
			ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
			String webServiceURL = myApp.appConstants.BASE_URL+"GetBookReviewFeedback";
			connection.post(webServiceURL, sendJobj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * This method and SaveClassesPreferencesForSS both post the current-class packet plus
	 * ClassPreferences to the same SaveClassesPreferences endpoint; only TAG tells them apart.
	 */
	public void SaveClassesPreferencesForClassList(FragmentActivity fg,DoWork doing, String classpreferences) {
		TAG = "SaveClassesPreferencesForClassList";
		this.fg=fg;
		this.doing=doing;
		ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			try {
				JSONObject params = new JSONObject(ILITMessagePackets.getCurrentClassPacket(myApp));
				params.put("ClassPreferences", classpreferences);
				String serviceURL = myApp.appConstants.BASE_URL + "SaveClassesPreferences";
				connection.post(serviceURL, params.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
		/**
		 * Sends the same request as SaveClassesPreferencesForClassList, under a different TAG.
		 */
		public void SaveClassesPreferencesForSS(FragmentActivity fg,DoWork doing, String classpreferences) {
		TAG = "SaveClassesPreferencesForSS";
		this.fg=fg;
		this.doing=doing;
		ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else{
			try {
				JSONObject params = new JSONObject(ILITMessagePackets.getCurrentClassPacket(myApp));
				params.put("ClassPreferences", classpreferences);
				String serviceURL = myApp.appConstants.BASE_URL + "SaveClassesPreferences";
				connection.post(serviceURL, params.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * ClassID_CSV is filled with only the selected class's ID, so the request names a single
	 * class.
	 */
	public void GetClassesPreferences(FragmentActivity fg, DoWork doing) {
		TAG = "GetClassesPreferences";
		this.fg=fg;
		this.doing=doing;
		ILITHttpConnection connection = new ILITHttpConnection(responseHandler);
		if (!ILITUtility.checkNetwork(fg)) {
			responseHandler.sendMessage(Message.obtain(responseHandler,ILITHttpConnection.INTERNET_OFFLINE, null));
		} else {
			try {
				JSONObject params = new JSONObject(ILITMessagePackets.getCurrentClassPacket(myApp));
				params.put("ClassID_CSV", myApp.appConstants.selectedClass.getClassID());
				String serviceURL = myApp.appConstants.BASE_URL + "GetClassesPreferences";
				connection.post(serviceURL, params.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
