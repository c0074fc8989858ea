/*
 * Builds the JSON request bodies that the instructor app sends to its web service, plus the JSON
 * configuration strings handed to locally stored lesson, library, planner and performance content.
 * It also parses roster responses into Student lists and builds sketch messages. Nearly every
 * builder reads shared session state from myApp.appConstants (TOKENID, userInfo, selectedClass,
 * gradeinfo, folder paths), so login, class selection and grade loading must have filled those
 * fields before the builder is called. Most service packets open with TokenID and DeviceTimeStamp,
 * then add caller ids and call-specific keys. On a caught exception the stack trace is printed and
 * the partly filled object is still returned.
 */
package com.dranonix.ilit.utility;

import com.dranonix.ilit.core.ILITBroadcastItem;
import com.dranonix.ilit.core.ILITSessionItem;
import com.dranonix.ilit.core.Student;
import com.dranonix.ilit.instructor.view20.ILITInstructorApplication;
import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.sqllite.GradeItems;
import com.dranonix.ilitinstructor.view.sketch.ILITSketchObject;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contain message packets Used for communication
 */
public class ILITMessagePackets {
	
	/**
	 * Log tag used only by the two scoring packets that write their contents to the log through
	 * getLoggablePacket.
	 */
	private static final String TAG = "ILITMessagePackets";

	/**
	 * Login request: there is no signed-in user yet, so it carries UserName and Password instead
	 * of CallerUserID/CallerClassID. It also carries the app and zip revision numbers alongside
	 * the platform and product type taken from constants.
	 */
	public static String getValidateLoginPacket(ILITInstructorApplication myApp, String userName,
			String password, String appVersion, String zipVersion) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("UserName", userName);
			params.put("Password", password);
			params.put("IsCallerProjectionApp", "N");
			params.put("CallerAppType", myApp.appConstants.PLATEFORM);
			params.put("CurrentAppVersionNo", appVersion);
			params.put("CurrentAppZipRevisionNo", zipVersion);
			params.put("MasterProductType", ILITConstants.PRODUCT_TYPE);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any exception is caught above, so the returned string holds whatever keys were put
		// before the failure, possibly only TokenID.
		return params.toString();
	}
	
	/**
	 * Ticket-based login variant: RumbaTicketID and ServiceURL take the place of the user name,
	 * password and version fields of getValidateLoginPacket.
	 */
	public static String getValidateLoginPacketSAML(ILITInstructorApplication myApp, String RumbaTicketID,
			String ServiceURL) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("RumbaTicketID", RumbaTicketID);
			params.put("ServiceURL", ServiceURL);
			params.put("IsCallerProjectionApp", "N");
			params.put("CallerAppType", myApp.appConstants.PLATEFORM);
			params.put("MasterProductType", ILITConstants.PRODUCT_TYPE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params.toString();
	}
	
	
	/**
	 * Asks for the data of one product grade for the signed-in user and the selected class;
	 * userInfo and selectedClass must already be set or the caught exception leaves the packet
	 * without its caller ids.
	 */
	public static String getGradeInfoPackets(ILITInstructorApplication myApp, String gradeID) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			params.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			params.put("ProductGradeID", gradeID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return params.toString();
	}

	/**
	 * Unlike most builders, this one takes classID and userID as arguments instead of reading
	 * selectedClass, so it can be built before a class is stored in appConstants.
	 */
	public static String getSessionpacket(ILITInstructorApplication myApp, String classID,
			String userID, String sessionState) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", userID);
			params.put("CallerClassID", classID);
			params.put("SessionState", sessionState);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * Lists notes of one type and reference for the given user in the selected class.
	 */
	public static String getNoteListPacket(ILITInstructorApplication myApp, String userID,
			String noteType, String noteRefId) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", userID);
			params.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			params.put("NoteType", noteType);
			params.put("NoteRefID", noteRefId);

			// This request is always a full fetch: the range is fixed to Full and the revision
			// marker is blank, unlike getGradebookPacket, which can ask for a delta.
			params.put("DataRangeType", "Full");
			params.put("MaxAttemptRevisionID", "");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * Fetches a single note by NoteID; the user id is passed in, while the class comes from the
	 * selected class.
	 */
	public static String getNoteInfoPacket(ILITInstructorApplication myApp, String userID, String noteID) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", userID);
			params.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			params.put("NoteID", noteID);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * Save-note request. noteID identifies the note being written; both the full NoteText and the
	 * ShortNoteText are sent, and the caller is taken from the signed-in user rather than a
	 * parameter.
	 */
	public static String getSaveNotePacket(ILITInstructorApplication myApp, String noteID,
			String noteType, String noteTitle, String noteText, String refID, String refUnitNumber,
			String refOtherData, String shortNoteText) {
		JSONObject param = new JSONObject();
		try {

			param.put("TokenID", myApp.appConstants.TOKENID);
			param.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			param.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			param.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			param.put("NoteType", noteType);
			param.put("NoteTitle", noteTitle);
			param.put("NoteText", noteText);
			param.put("NoteRefID", refID);

			param.put("RefUnitNumber", refUnitNumber);
			param.put("RefOtherData", refOtherData);
			param.put("NoteID", noteID);
			param.put("ShortNoteText", shortNoteText);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return param.toString();
	}

	/**
	 * Produces the same four keys as getRosterForClassPacket; the two differ only in the service
	 * they are sent to.
	 */
	public static String getLogoutPacket(ILITInstructorApplication myApp, String classID, String userID) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", userID);
			params.put("CallerClassID", classID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * Roster request for an explicit class and user; the reply can be parsed with parseRosterList
	 * or getStudentList.
	 */
	public static String getRosterForClassPacket(ILITInstructorApplication myApp, String classID, String userID) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", userID);
			params.put("CallerClassID", classID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * Requests gradeable items of one unit for the given class and user; currentUnit is passed
	 * through as a string without checking.
	 */
	public static String getGradeableItemPacket(ILITInstructorApplication myApp, String classID, String userID,
			String currentUnit) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", userID);
			params.put("CallerClassID", classID);
			params.put("UnitNumber", currentUnit);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * Gradebook request whose range depends on maxAttemptRevisionID: a marker from an earlier
	 * reply asks only for changes since then.
	 */
	public static String getGradebookPacket(ILITInstructorApplication myApp, String maxAttemptRevisionID) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			params.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			params.put("MaxAttemptRevisionID", maxAttemptRevisionID);

			// Worked cases: "1532" gives Delta; "" or "   " gives Full after trim; null also gives
			// Full, and the MaxAttemptRevisionID key is absent because JSONObject.put with a null
			// value removes the key.
			if((maxAttemptRevisionID != null) && (maxAttemptRevisionID.trim().length()>0))
				params.put("DataRangeType", "Delta");
			else
				params.put("DataRangeType", "Full");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * Fetches attempt data for the ids listed in attemptIds, which is sent as a single string, not
	 * a JSON array.
	 */
	public static String getGradebookAttemptDataPacket(ILITInstructorApplication myApp, String attemptIds) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			params.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			params.put("Item_Attempt_IDs", attemptIds);
			// A non-blank id list gives Delta and a blank one gives Full, following the same rule
			// as getGradebookPacket.
			if(attemptIds.trim().length()>0)
				params.put("DataRangeType", "Delta");
			else
				params.put("DataRangeType", "Full");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return params.toString();
	}

	/**
	 * studentItems is put as a String, so it is serialized as an escaped JSON string inside the
	 * packet, not as a nested array; the caller must pass text the service can parse.
	 */
	public static String getAssignGradableItemPacket(ILITInstructorApplication myApp, String studentItems) {
		JSONObject paramObj = new JSONObject();
		try {
			paramObj.put("TokenID", myApp.appConstants.TOKENID);
			paramObj.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			paramObj.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			paramObj.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			paramObj.put("StudentItemsJsonArray", studentItems);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return paramObj.toString();
	}	

	/**
	 * Removes assigned gradeable items named by the IAIDs string, which is sent as given.
	 */
	public static String getRemoveGradeableItemPacket(ILITInstructorApplication myApp, String IAIDs) {
		JSONObject paramObj = new JSONObject();
		try {
			paramObj.put("TokenID", myApp.appConstants.TOKENID);
			paramObj.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			paramObj.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			paramObj.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			paramObj.put("IAIDs", IAIDs);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return paramObj.toString();

	}	

	/**
	 * Fetches the attempt data for one item attempt id, sent under the IAID key.
	 */
	public static String getAttempDataPacket(ILITInstructorApplication myApp, String itemAttemptId) {
		JSONObject paramObj = new JSONObject();
		try {
			paramObj.put("TokenID", myApp.appConstants.TOKENID);
			paramObj.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			paramObj.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			paramObj.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			paramObj.put("IAID", itemAttemptId);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return paramObj.toString();
	}

	/**
	 * Saves a student attempt. The assignmentID argument is sent under ItemID, and every score and
	 * completion flag travels as a string.
	 */
	public static String getSaveAttemptDataPacket(ILITInstructorApplication myApp, String assignmentID,
			String studentAttemptData, String attemptSummary, String systemScore, String finalScore, String itemCompleted) {
		JSONObject paramObj = new JSONObject();
		try {
			paramObj.put("TokenID", myApp.appConstants.TOKENID);
			paramObj.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			paramObj.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			paramObj.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			paramObj.put("ItemID", assignmentID);
			paramObj.put("StudentAttemptData", studentAttemptData);
			paramObj.put("StudentAttemptSummary", attemptSummary);
			paramObj.put("SystemScore", systemScore);
			paramObj.put("FinalScore", finalScore);
			paramObj.put("ItemCompleted", itemCompleted);

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return paramObj.toString();
	}

	/**
	 * Records the current lesson for the selected class by its item id.
	 */
	public static String getSaveCurrentLessonPacket(ILITInstructorApplication myApp, String itemID) {
		JSONObject paramObj = new JSONObject();
		try {
			paramObj.put("TokenID", myApp.appConstants.TOKENID);
			paramObj.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			paramObj.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			paramObj.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			paramObj.put("ItemID", itemID);

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return paramObj.toString();
	}	

	/**
	 * The message-list request additionally carries the product code and platform so that the
	 * service can filter by app type.
	 */
	public static String getMessageListPacket(ILITInstructorApplication myApp) {
		JSONObject paramObj = new JSONObject();
		try {
			paramObj.put("TokenID", myApp.appConstants.TOKENID);
			paramObj.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			paramObj.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			paramObj.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			paramObj.put("ProductCode", myApp.appConstants.PRODUCT_CODE);
			paramObj.put("AppType", myApp.appConstants.PLATEFORM);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return paramObj.toString();
	}	

	/**
	 * Lists a student's conference records of one ConfType; the item id is not sent, unlike in
	 * getConferenceDataPacket.
	 */
	public static String getListOfConferenceDataPacket(ILITInstructorApplication myApp, String studentID,
			String conferenceType) {
		JSONObject paramObj = new JSONObject();
		try {
			paramObj.put("TokenID", myApp.appConstants.TOKENID);
			paramObj.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			paramObj.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			paramObj.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			paramObj.put("ConfType", conferenceType);
			paramObj.put("StudentID", studentID);			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return paramObj.toString();
	}	

	/**
	 * Fetches one conference record identified by student, item and ConfType. itemID is sent as
	 * given, whereas the save path converts it first.
	 */
	public static String getConferenceDataPacket(ILITInstructorApplication myApp, String itemID, String studentID,
			String conferenceType) {
		JSONObject paramObj = new JSONObject();
		try {
			paramObj.put("TokenID", myApp.appConstants.TOKENID);
			paramObj.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			paramObj.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			paramObj.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			paramObj.put("ConfType", conferenceType);
			paramObj.put("StudentID", studentID);
			paramObj.put("ItemID", itemID);

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return paramObj.toString();
	}	

	/**
	 * Saves a conference record. The item id goes through the database helper before sending, so
	 * read and save packets may carry different ItemID values for the same item.
	 */
	public static String getSaveConferenceDataPacket(ILITInstructorApplication myApp, String itemID,String studentID,
			String finalScore, String conferenceData, String conferenceTitle, String conferenceType) {
		JSONObject paramObj = new JSONObject();
		try {
			paramObj.put("TokenID", myApp.appConstants.TOKENID);
			paramObj.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			paramObj.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			paramObj.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			paramObj.put("StudentID", studentID);
			// The ItemID sent is the result of DBHelper's CMStoServItemID for itemID, not itemID
			// itself; an exception here is caught and drops ItemID and every later key.
			paramObj.put("ItemID", DBHelper.getInstance(myApp, myApp.getApplicationContext()).CMStoServItemID(itemID));
			paramObj.put("FinalScore", finalScore);
			paramObj.put("ConferenceData", conferenceData);
			paramObj.put("ConferenceTitle", conferenceTitle);
			paramObj.put("ConfType", conferenceType);

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return paramObj.toString();
	}

	/**
	 * Fetches one student's reading progress for one library item; itemID is sent without
	 * conversion.
	 */
	public static String getLibraryProgressPacket(ILITInstructorApplication myApp, String itemID, String studentID) {
		JSONObject paramObj = new JSONObject();
		try {
			paramObj.put("TokenID", myApp.appConstants.TOKENID);
			paramObj.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			paramObj.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			paramObj.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			paramObj.put("StudentID", studentID);
			paramObj.put("ItemID", itemID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return paramObj.toString();
	}	
	/**
	 * Class-wide form of getLibraryProgressPacket: there is no StudentID, so the request covers
	 * the whole selected class.
	 */
	public static String getLibraryProgressForClassPacket(ILITInstructorApplication myApp, String itemID) {
		JSONObject paramObj = new JSONObject();
		try {
			paramObj.put("TokenID", myApp.appConstants.TOKENID);
			paramObj.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			paramObj.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			paramObj.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			paramObj.put("ItemID", itemID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return paramObj.toString();
	}

	/**
	 * Saves reading progress: a summary and a detail blob, plus word count, seconds spent and
	 * lexile level, all as strings.
	 */
	public static String getSaveLibraryProgressPacket(ILITInstructorApplication myApp, String itemID,
			String studentID, String progressSummary, String progressData, String numberOfWords,
			String totalNumberOfSecondsSpent, String bookLexileLevel) {

		JSONObject paramObj = new JSONObject();
		try {

			paramObj.put("TokenID", myApp.appConstants.TOKENID);
			paramObj.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			paramObj.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			paramObj.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			paramObj.put("StudentID", studentID);
			// Converted through CMStoServItemID like the conference save; this call passes myApp
			// itself as the second argument to getInstance.
			paramObj.put("ItemID", DBHelper.getInstance(myApp, myApp).CMStoServItemID(itemID) );
			paramObj.put("ProgressDataSummary", progressSummary);
			paramObj.put("ProgressDataDetails", progressData);
			paramObj.put("TotalNumberOfWordsRead", numberOfWords);
			paramObj.put("TotalNumberOfSecondsSpent", totalNumberOfSecondsSpent);
			paramObj.put("BookLexileLevel", bookLexileLevel);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return paramObj.toString();
	}	

	/**
	 * Neither current-book packet carries CallerUserID; the student is named by StudentID and the
	 * class comes from the selected class.
	 */
	public static String getCurrentBookPacket(ILITInstructorApplication myApp, String studentID) {
		JSONObject paramObj = new JSONObject();
		try {

			paramObj.put("TokenID", myApp.appConstants.TOKENID);
			paramObj.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());			
			paramObj.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			paramObj.put("StudentID", studentID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return paramObj.toString();
	}	

	/**
	 * Sets a student's current book, with the item id converted through CMStoServItemID before
	 * sending.
	 */
	public static String getSaveCurrentBookPacket(ILITInstructorApplication myApp, String itemID, String studentID) {
		JSONObject paramObj = new JSONObject();
		try {
			paramObj.put("TokenID", myApp.appConstants.TOKENID);
			paramObj.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			paramObj.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			paramObj.put("StudentID", studentID);
			paramObj.put("ItemID", DBHelper.getInstance(myApp, myApp.getApplicationContext()).CMStoServItemID(itemID));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return paramObj.toString();
	}	

	/**
	 * Sends an attempt back to the student with a comment and oral fluency results, then logs the
	 * packet.
	 */
	public static String getReassignGradeableItemPacket(ILITInstructorApplication myApp, String iaid, String comments, String pktoralfluencyresults) {
		JSONObject paramObj = new JSONObject();
		try {
			paramObj.put("TokenID", myApp.appConstants.TOKENID);
			paramObj.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			paramObj.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			paramObj.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			paramObj.put("IAID", iaid);
			paramObj.put("Comment", comments);
			paramObj.put("pktoralfluencyresults", pktoralfluencyresults);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Logging runs after the catch, so a partly built packet is logged too; the logged text
		// comes from getLoggablePacket and omits TokenID.
		ILITUtility.log(TAG, "PACKET : " + getLoggablePacket(paramObj));
		return paramObj.toString();
	}	

	/**
	 * Sets instructor scoring on an attempt: instructor score, rubric score, word count, final
	 * score, comments and oral fluency results. The packet is logged without its TokenID.
	 */
	public static String getSetScoreGradeableItemPacket(ILITInstructorApplication myApp, String iaid, String instScore,
			String finalScore, String comments, String wordCount, String instRubericScore, String PKTOralFluencyResults) {
		JSONObject paramObj = new JSONObject();
		try {
			paramObj.put("TokenID", myApp.appConstants.TOKENID);
			paramObj.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			paramObj.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			paramObj.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			paramObj.put("IAID", iaid);
			paramObj.put("InstructorScore", instScore);
			paramObj.put("InstructorScoreRubric", instRubericScore);
			paramObj.put("WordCount", wordCount);
			paramObj.put("FinalScore", finalScore);
			paramObj.put("Comments", comments);
			paramObj.put("PKTOralFluencyResults", PKTOralFluencyResults);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Same logging rule as the reassign packet: the copy without TokenID is logged and the
		// full packet is returned.
		ILITUtility.log(TAG, "PACKET : " + getLoggablePacket(paramObj));
		return paramObj.toString();
	}

	// Copy of the packet without the session token, safe to write to the log
	private static String getLoggablePacket(JSONObject packet) {
		try {
			// Round-tripping through toString builds an independent object, so removing TokenID
			// from the copy leaves the packet that will be sent untouched.
			JSONObject copy = new JSONObject(packet.toString());
			copy.remove("TokenID");
			return copy.toString();
		} catch (JSONException e) {
			// An unparsable copy logs as an empty string instead of falling back to the full
			// packet text.
			return "";
		}
	}
	    
	/**
	 * Returns the JSONObject itself rather than its string, so the caller can still add or change
	 * keys before sending.
	 */
	public static JSONObject getSurveyPacket(ILITInstructorApplication myApp, String questionInfo, String questionId,
				String action, String surveyType) {
		JSONObject paramObj = new JSONObject();
		try {
			paramObj.put("TokenID", myApp.appConstants.TOKENID);
			paramObj.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());			
			paramObj.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			
			// Any action other than "start" (in any letter case) yields Stop; for example "START"
			// gives Start and "pause" gives Stop.
			if(action.equalsIgnoreCase("start")) {				
				paramObj.put("ActionType", "Start");
			} else {				
				paramObj.put("ActionType", "Stop");
			}
			paramObj.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			paramObj.put("QuestionID", questionId);
			paramObj.put("QuestionInfo", questionInfo);
			// UserResponseItemNo is always blank here; UserType is taken from the signed-in user's
			// role.
			paramObj.put("UserResponseItemNo", "");
			paramObj.put("UserType", myApp.appConstants.userInfo.getUserRole());
			paramObj.put("SurveyType", surveyType);
					
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return paramObj;
	}
	
	/**
	 * Turns one grade-item JSON object into a GradeItems record for the current grade. A null
	 * object gives an empty GradeItems instead of null.
	 */
	public static GradeItems getGradeItemObject(ILITInstructorApplication myApp, JSONObject jsonObj ) {		
		
		GradeItems item = new GradeItems();
		if (jsonObj != null) {
			try {
				// Grade code, revision and product code come from session state and are set before
				// parseME runs.
				item.setGradeCode(myApp.appConstants.gradeinfo.GradeCode);
				item.setGradeVersionNumber(myApp.appConstants.gradeinfo.RevisionNumber);
				item.setProductCode(myApp.appConstants.selectedClass.productCode);
				item.parseME(jsonObj);				
				// The four download flags are cleared after parsing, so a freshly built item
				// always starts as not yet downloaded.
				item.setJSONZipDownload(false);
				item.setVideoZipDownload(false);
				item.setAudioZipDownload(false);
				item.setImagesZipDownload(false);
				
				
			} catch (JSONException e) {				
				// If parseME throws, the flags are not cleared and the partly parsed item is still
				// returned.
				e.printStackTrace();
			}
		}
		
		return item;
	}
	
	/**
	 * Projection command built from the session item's media action, type, id, URL and question
	 * data. It is returned as a JSONObject for further use by the caller.
	 */
	public static JSONObject getProjectionPacket(ILITInstructorApplication myApp, ILITSessionItem
			currentProjectedItem) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			params.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());

			params.put("ActionType", currentProjectedItem.getMediaAction());			
			params.put("ProjectItemType", currentProjectedItem.getProjectItemType());
			params.put("MediaID", currentProjectedItem.getMediaID()); 			
			params.put("MediaFullURL", currentProjectedItem.getMediaURL());
			params.put("MediaActionType", currentProjectedItem.getMediaActionType());
			params.put("QuestionInformation", currentProjectedItem.getQuestionData()); 
		}
		 catch (JSONException e) {			
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Scribble update tied to one media id; resetAll travels as a string flag.
	 */
	public static String getScribbleMessagePacket(ILITInstructorApplication myApp, String mediaID, JSONArray scribbleDataRecords,
			String resetAll) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			params.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());

			params.put("ResetAll", resetAll);
			params.put("Ref_MediaID", mediaID);
			// ScribbleDataRecords is put as a JSONArray, so it serializes as a nested array,
			// unlike the string-valued list fields in other packets.
			params.put("ScribbleDataRecords", scribbleDataRecords);			
		}
		catch (JSONException e) {			
			e.printStackTrace();
		}
		return params.toString();
	}

	
	/**
	 * Broadcast counterpart of getProjectionPacket: it uses MediaType instead of ProjectItemType
	 * and adds the target StudentIDs and ScreenMetadata.
	 */
	public static JSONObject getBroadcastPacket(ILITInstructorApplication myApp, ILITBroadcastItem broadcastItem) {
		
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			params.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());			
			params.put("ActionType", broadcastItem.getMediaAction());			
			params.put("MediaType", broadcastItem.getMediaType());
			params.put("MediaID", broadcastItem.getMediaID());			
			params.put("MediaFullURL", broadcastItem.getMediaURL());
			
			params.put("MediaActionType", broadcastItem.getMediaActionType());
			params.put("QuestionInformation", broadcastItem.getQuestionData()); 
			params.put("StudentIDs", broadcastItem.getStudentIDs()); // telling to whom this broadcast should go
			params.put("ScreenMetadata", broadcastItem.getScreenMetadata());
		}
		catch (JSONException e) {			
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Fetches survey results for one question; the id is written under the key exactly as spelled
	 * here.
	 */
	public static String getSurveyResultPacket(ILITInstructorApplication myApp, String questionID) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			params.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());			
		
			params.put("QuestonID", questionID);
		}
		catch (JSONException e) {			
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * Assigns a book to the selected class, sending bookID under ItemID without conversion.
	 */
	public static String getAssignBookPacket(ILITInstructorApplication myApp, String bookID) {

		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			params.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());			
			params.put("ItemID", bookID);
		}
		catch (JSONException e) {			
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * Sets a student's lexile and reading levels, together with the detail strings for each.
	 */
	public static String getSetUserLevelPacket(ILITInstructorApplication myApp, String studentID, 
			String lexileLevel, String readingLevel,String userlexileleveldetails,String userreadingleveldetails) {

		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			params.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			params.put("StudentID", studentID);
			params.put("LexileLevel", lexileLevel);			
			params.put("ReadingLevel", readingLevel);
			params.put("UserLexileLevelDetails", userlexileleveldetails);
			params.put("UserReadingLevelDetails", userreadingleveldetails);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * CallerUserID carries the student's id here, not the signed-in instructor's;
	 * getGetLibraryProgressSummury does the same.
	 */
	public static String getUserLevelPacket(ILITInstructorApplication myApp, String studentID) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", studentID);
			params.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
		}
		catch (JSONException e) {			
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * Saves the personal settings string for the signed-in user in the selected class.
	 */
	public static String getSaveUserSettingsPacket(ILITInstructorApplication myApp, String personalSettings) {

		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			params.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());			
			params.put("PersonalSettings", personalSettings);
		}
		catch (JSONException e) {			
			e.printStackTrace();
		}
		return params.toString();

	}
	
	/**
	 * Local configuration for the eBook reader rather than a service packet, so it carries no
	 * TokenID. The paths are all rooted at location plus productLibraryFolderPath.
	 */
	public static String getEbookInfo(ILITInstructorApplication myApp, String ebookID,
			String currentUnit, String currentWeek, String currentRATA) {

		JSONObject ebookObj = new JSONObject();
		try {
			// The folder path is appended right after the "/" with nothing in between, so it must
			// end with a separator. For example, location "/data/app" and folder "lib/" give
			// "/data/app/lib/".
			ebookObj.put("rootFolderPath", myApp.appConstants.location + "/"
					+ myApp.appConstants.productLibraryFolderPath);
			ebookObj.put("gradeId", myApp.appConstants.gradeinfo.GradeCode);
			ebookObj.put("bookPath", myApp.appConstants.location + "/"
					+ myApp.appConstants.productLibraryFolderPath
					+ ebookID + "/");
			ebookObj.put("mediaPath", myApp.appConstants.location + "/"
					+ myApp.appConstants.productLibraryFolderPath + "media/");
			ebookObj.put("jsPath",
					getJSFilePath(myApp, "library"));
			ebookObj.put("currentUnit", currentUnit);
			ebookObj.put("currentWeek", currentWeek);
			ebookObj.put("currentRataBookId", currentRATA);
			ebookObj.put("targetGradeCode", myApp.appConstants.selectedClass
					.getTargetGradeCode());
			ebookObj.put("isAutoCompleteGradeAssessment",
					myApp.appConstants.userInfo.IsAutoCompleteGradeAssessment);
			ebookObj.put("isAutoReadBook",
					myApp.appConstants.userInfo.IsAutoReadBook);
			ebookObj.put("classStartDate", myApp.appConstants.selectedClass
					.getClassStartDate());
			ebookObj.put("ShowOfflineAlert",
					myApp.appConstants.userInfo.getShowOfflineAlert());
			ebookObj.put("userRoleInClass",myApp.appConstants.selectedClass.userRoleInClass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ebookObj.toString();
	}

	

	/**
	 * Planner configuration built from local paths, the grade code and user and class flags; the
	 * view type is always "week".
	 */
	public static String getPlannerInfo(ILITInstructorApplication myApp, String itemID, String unitNumber, String weekNumber, String versionName) {
		
		JSONObject plannerObj = new JSONObject();
		try {
			plannerObj.put("rootFolderPath",
					myApp.appConstants.location + "/" + myApp.appConstants.productAssignmentFolderPath);
			plannerObj.put("gradeId", myApp.appConstants.gradeinfo.GradeCode);
			plannerObj.put("jsPath", getJSFilePath(myApp, "planner"));
			plannerObj.put("tocJsPath", getJSFilePath(myApp, "grade_items"));

			// A null itemID blanks itemID, unitNumber and weekNumber together, so unit and week
			// are sent only when an item is given.
			if (itemID != null) {
				plannerObj.put("itemID", itemID);
				plannerObj.put("viewType", "week");
				plannerObj.put("unitNumber", unitNumber);
				plannerObj.put("weekNumber", weekNumber);
			} else {
				plannerObj.put("itemID", "");
				plannerObj.put("unitNumber", "");
				plannerObj.put("weekNumber", "");
				plannerObj.put("viewType", "week");
			}

			plannerObj.put("currentVersion", versionName);
			plannerObj.put("appPlatform", myApp.appConstants.PLATEFORM);
			plannerObj.put("targetGradeCode", myApp.appConstants.selectedClass.getTargetGradeCode());
			plannerObj.put("isAutoCompleteGradeAssessment", myApp.appConstants.userInfo.IsAutoCompleteGradeAssessment);
			plannerObj.put("isAutoReadBook", myApp.appConstants.userInfo.IsAutoReadBook);	
			plannerObj.put("ShowOfflineAlert",myApp.appConstants.userInfo.getShowOfflineAlert());
			plannerObj.put("userRoleInClass",myApp.appConstants.selectedClass.userRoleInClass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return plannerObj.toString();
	}

	/**
	 * Lesson-player configuration: the item's own script and media folder, the library script, the
	 * preview flag, unit and week, and the grade's unit and week details.
	 */
	public static String getLessonInfoPacket(ILITInstructorApplication myApp, String itemID, String isPreviewMode,
			String currentUnit, String currentWeek, String lessonType) {
		JSONObject lessonObj = new JSONObject();
		try {

			lessonObj.put("rootFolderPath", myApp.appConstants.location + "/" + myApp.appConstants.productAssignmentFolderPath);
			lessonObj.put("gradeId", myApp.appConstants.gradeinfo.GradeCode);
			lessonObj.put("itemId", itemID);
			lessonObj.put("mediaPath", getMediaPath(myApp, "lesson", itemID));
			// Per-item script path, for example GradeCode "G7" and item "L5" give location/folder
			// + "G7/L5/L5.js".
			lessonObj.put("jsPath", myApp.appConstants.location + "/" + myApp.appConstants.productAssignmentFolderPath
					+ myApp.appConstants.gradeinfo.GradeCode + "/" + itemID + "/" + itemID + ".js");
			lessonObj.put("jsPathLibrary", getJSFilePath(myApp, "library"));
			lessonObj.put("previewLesson", isPreviewMode);
			lessonObj.put("unitNumber", currentUnit);
			lessonObj.put("weekNumber", currentWeek);
			lessonObj.put("currentVersion", myApp.versionName);
			lessonObj.put("appPlatform", myApp.appConstants.PLATEFORM);
			// serviceVersion is fixed at "v2"; getUnitDetailsPacket sends the same value.
			lessonObj.put("serviceVersion", "v2");
			lessonObj.put("lessonType", lessonType);
			lessonObj.put("videoPath", myApp.getLessonVideoPath(itemID));
			lessonObj.put("UnitsWeeksDetails", myApp.appConstants.gradeinfo.UnitsWeeksDetails);
			lessonObj.put("targetGradeCode", myApp.appConstants.selectedClass.getTargetGradeCode());
			lessonObj.put("isAutoCompleteGradeAssessment", myApp.appConstants.userInfo.IsAutoCompleteGradeAssessment);
			lessonObj.put("isAutoReadBook", myApp.appConstants.userInfo.IsAutoReadBook);
			lessonObj.put("ShowOfflineAlert",myApp.appConstants.userInfo.getShowOfflineAlert());
			lessonObj.put("userRoleInClass",myApp.appConstants.selectedClass.userRoleInClass);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lessonObj.toString();
	}

	/**
	 * Library configuration for the teacher view; lastPage is passed through as "referral".
	 */
	public static String getLibraryInfo(ILITInstructorApplication myApp, String lastPage) {
		JSONObject libraryObj = new JSONObject();
		try {
			libraryObj.put("rootFolderPath",
					myApp.appConstants.location + "/"
							+ myApp.appConstants.productLibraryFolderPath);
			libraryObj.put("gradeId", myApp.appConstants.gradeinfo.GradeCode);
			libraryObj
					.put("mediaPath", myApp.appConstants.location + "/"
							+ myApp.appConstants.productLibraryFolderPath
							+ "media/");
			libraryObj.put("jsPath", getJSFilePath(myApp, "library"));
			libraryObj.put("referral", lastPage);
			libraryObj.put("gradeItemjsPath", getJSFilePath(myApp, "grade_items"));
			// Always the teacher view, since this builder is used only by the instructor app.
			libraryObj.put("viewType", "teacher");
			libraryObj.put("currentVersion", myApp.versionName);
			libraryObj.put("appPlatform", myApp.appConstants.PLATEFORM);
			libraryObj.put("productCode", myApp.appConstants.selectedClass.getProductCode());
			libraryObj.put("targetGradeCode", myApp.appConstants.selectedClass
					.getTargetGradeCode());
			libraryObj.put("isAutoCompleteGradeAssessment",
					myApp.appConstants.userInfo.IsAutoCompleteGradeAssessment);
			libraryObj.put("isAutoReadBook",
					myApp.appConstants.userInfo.IsAutoReadBook);
			libraryObj.put("classStartDate", myApp.appConstants.selectedClass
					.getClassStartDate());
			libraryObj.put("ShowOfflineAlert",
					myApp.appConstants.userInfo.getShowOfflineAlert());
			libraryObj.put("userRoleInClass",myApp.appConstants.selectedClass.userRoleInClass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return libraryObj.toString();
	}

	/**
	 * Maps a name to a grade-level script path. Matching ignores letter case; any other name
	 * returns null, and JSONObject.put with null then leaves that key out.
	 */
	private static String getJSFilePath(ILITInstructorApplication myApp, String whichFile) {
		String filepath = null;
		if (whichFile.equalsIgnoreCase("planner")) {
			// Example: location "/data/app", assignment folder "asg/" and GradeCode "G7" give
			// "/data/app/asg/G7/grade_info_detail.js".
			filepath = myApp.appConstants.location + "/"
					+ myApp.appConstants.productAssignmentFolderPath
					+ myApp.appConstants.gradeinfo.GradeCode + "/"
					+ "grade_info_detail.js";
		} else if (whichFile.equalsIgnoreCase("library")) {
			// The library script sits directly in the library folder and is named after the grade,
			// for example "G7_library.js".
			filepath = myApp.appConstants.location + "/"
					+ myApp.appConstants.productLibraryFolderPath
					+ myApp.appConstants.gradeinfo.GradeCode + "_library.js";
		} else if (whichFile.equalsIgnoreCase("grade_items")) {
			filepath = myApp.appConstants.location + "/"
					+ myApp.appConstants.productAssignmentFolderPath 
					+ myApp.appConstants.gradeinfo.GradeCode + "/"
					+ "grade_items.js";
		}
		return filepath;
	}

	/**
	 * "planner" gives the grade-wide media folder; "lesson", "assignment" and "assesment" give the
	 * item's own media folder. Any other name returns null.
	 */
	public static String getMediaPath(ILITInstructorApplication myApp, String whichFile, String itemID) {
		String filepath = null;
		if (whichFile.equalsIgnoreCase("planner")) {
			filepath = myApp.appConstants.location + "/"
					+ myApp.appConstants.productAssignmentFolderPath
					+ myApp.appConstants.gradeinfo.GradeCode + "/media/";
		} else if (whichFile.equalsIgnoreCase("lesson") || whichFile.equalsIgnoreCase("assignment") || whichFile.equalsIgnoreCase("assesment")) {
			filepath = myApp.appConstants.location + "/"
					+ myApp.appConstants.productAssignmentFolderPath
					+ myApp.appConstants.gradeinfo.GradeCode + "/" + itemID
					+ "/media/";
		}
		return filepath;
	}

	/**
	 * Parses a roster reply and returns only entries whose role is "S", with students in the live
	 * session first. Each group is ordered by AlphaNumComparator.
	 */
	public static ArrayList<Student> getStudentList(String jsonStr) {

		ArrayList<Student> studList = new ArrayList<Student>();
		studList = parseRosterList(jsonStr);

		// Separate Live and Non-Live Student
		ArrayList<Student> studOnline = new ArrayList<Student>();
		ArrayList<Student> studOffline = new ArrayList<Student>();

		// Entries with any other role are dropped. Roster [S live, T, S offline, S live] gives the
		// two live students followed by the offline one.
		for(int i=0; i<studList.size(); i++)
		{
			Student studeItem = studList.get(i);
			if(studeItem.isUserInLiveSession() && studeItem.getUserRole().equalsIgnoreCase("S"))
				studOnline.add(studeItem);
			else if(studeItem.getUserRole().equalsIgnoreCase("S"))
				studOffline.add(studeItem);
		}
		
		// Each group is sorted separately so that the live-first split survives the ordering.
		Collections.sort(studOnline, new AlphaNumComparator());
		Collections.sort(studOffline, new AlphaNumComparator());
		// The parsed list is cleared and refilled, so the returned list is the same object that
		// parseRosterList built.
		studList.clear();
		studList.addAll(studOnline);
		studList.addAll(studOffline);

		return studList;
	}

	/**
	 * Reads the Content array of a roster reply into Student objects. Malformed JSON gives an
	 * empty list.
	 */
	public static  ArrayList<Student> parseRosterList(String jsonStr) {
		Student studObj = null;
		ArrayList<Student> rosterLIst = new ArrayList<Student>();
		try {
			JSONObject roasterObj = new JSONObject(jsonStr);
			// A missing or null Content yields an empty list rather than an error.
			if (!roasterObj.isNull("Content")) {
				JSONArray jsonArr = roasterObj.getJSONArray("Content");
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject jobj = jsonArr.getJSONObject(i);
					studObj = new Student();
					// Each listed field is required. A missing one throws and ends the loop, so
					// students parsed before it are returned and the rest are lost.
					studObj.setUserID(jobj.getString("UserID"));
					studObj.setUserRole(jobj.getString("UserRole"));
					studObj.setUserDisplayName(jobj.getString("UserDisplayName"));
					studObj.setUserCurrentReadingLevel(jobj.getString("UserCurrentReadingLevel"));
					studObj.setUserInLiveSession(jobj.getBoolean("UserInLiveSession"));
					studObj.setUserCurrentLexileLevel(jobj.getString("UserCurrentLexileLevel"));
					studObj.setUserCurrentReadingBookID(jobj.getString("UserCurrentReadingBookID"));
					rosterLIst.add(studObj);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rosterLIst;
	}

	/**
	 * Returns the item-level media folder, the same path getMediaPath builds for "lesson".
	 */
	public static String getLessonAssetsPath(ILITInstructorApplication myApp, String itemID, int type) {

		return myApp.appConstants.location + "/" + myApp.appConstants.productAssignmentFolderPath
				+ myApp.appConstants.gradeinfo.GradeCode + "/" + itemID + "/media/";
	}

	/**
	 * Encodes a single sketch stroke as a compact JSON message with short keys. With no sketch
	 * object the point, colour and size arrays stay empty.
	 */
	public static String getSketchMessage(ILITSketchObject sketchObject,
			boolean showSkatch, boolean showTable,
			int targetIndex, String bookId, int lastPageIndex,
			boolean isTeacherView, String colorCode, float canvasScale,
			int sketchSourceType,String elementId, String messageType,
			int inSampleSize, boolean isInstructor,
			float widthRation, float heightRation) {
		JSONObject obj = new JSONObject();
		try {
			try {
				JSONArray defaultArray = new JSONArray();
				JSONArray linesArray = new JSONArray();
				JSONArray colorArray = new JSONArray();
				JSONArray sizeArray = new JSONArray();

				JSONArray line = new JSONArray();

				if (sketchObject != null) {
					ArrayList<Float> xPoints = sketchObject.getxPoints();
					ArrayList<Float> yPoinst = sketchObject.getyPoints();
					// The loop runs over the x-point count, and the y point at the same index is
					// paired with each x.
					int length = xPoints.size();
					for (int i = 0; i < length; i++) {
						// A failure for one point, such as a missing y value, is swallowed, so
						// only that point is skipped.
						try {
							JSONArray point = new JSONArray();
							float x = xPoints.get(i);
							float y = yPoinst.get(i);
							// Only an instructor drawing at target index 0 gets its points scaled.
							// With inSampleSize 4, the point (12.5, 3) is sent as (50, 12).
							if (isInstructor && targetIndex == 0 ) {
								x = x * inSampleSize;
								y = y * inSampleSize;
							}
							point.put(x);
							point.put(y);
							line.put(point);
						} catch (Exception e) {
						}
					}
					// One stroke gives one entry each in the colour, size and lines arrays, kept
					// at matching indexes.
					colorArray.put(sketchObject.getColorString());
					sizeArray.put(sketchObject.getStrokeWidth());
					linesArray.put(line);
				}

				// The same lines array is also placed under "fcp" and "scp" below, and the empty
				// default array fills the remaining slots.
				obj.put("p", linesArray);
				obj.put("c", colorArray);
				obj.put("sz", sizeArray);
				// Fixed values sent with every sketch message, unchanged by any argument.
				obj.put("aID", "100");
				obj.put("sst", "42002");
				obj.put("cs", canvasScale);
				obj.put("cc", colorCode);
				obj.put("showSkatch", convertBooleanToString(showSkatch));
				obj.put("it", convertBooleanToString(isTeacherView));
				obj.put("lpi", lastPageIndex + "");
				obj.put("bi", bookId);
				obj.put("ti", targetIndex + "");
				obj.put("showTable", convertBooleanToString(showTable));
				obj.put("bc", defaultArray);
				obj.put("fcp", linesArray);
				obj.put("bfcp",  defaultArray);
				obj.put("bscp", defaultArray);
				obj.put("bp", defaultArray);
				obj.put("scp", linesArray);
				obj.put("bsz", defaultArray);
				obj.put("mt", messageType);
				obj.put("eid", elementId);

				// Serialized here only for logging; the return statement serializes the object
				// again.
				String str = obj.toString();
				ILITUtility.log("createSketchMessage ",
						"createSketchMessage " + str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returned even after a caught error, so the caller may get a message with only some keys.
		return obj.toString();
	}

	/**
	 * Wraps an already serialized sketch payload in a message marked "complete"; the length is
	 * sent as a string.
	 */
	public static String getCompleteSketchMessage(String messageType,int messageLength, String dataStr ) {
		JSONObject obj = new JSONObject();

		try {
			obj.put("t", "sketche");
			obj.put("len", "" + messageLength);
			obj.put("d",  dataStr);
			obj.put("eid", "0");
			obj.put("i", "0");
			obj.put("a", "complete");
			obj.put("mt", messageType);			

		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Gives "true" or "false", matching String.valueOf for a boolean.
	 */
	public static String convertBooleanToString(boolean value) {
		String str = "false";
		if (value) {
			str = "true";
		}
		return str;
	}

	/**
	 * Configuration for the performance view, built from grade totals, unit and week details and
	 * class flags.
	 */
	public static String getPerformancePacket(ILITInstructorApplication myApp, String curUnitNumber, String curWeekNumber) {
		JSONObject mperf;
		String str = "";
		try { 
			mperf = new JSONObject();
			try {

				mperf.put("rootFolderPath", myApp.appConstants.location + "/" + myApp.appConstants.productAssignmentFolderPath);
				mperf.put("gradeId", myApp.appConstants.gradeinfo.GradeCode);
				mperf.put("jsPath", myApp.appConstants.location + "/" + myApp.appConstants.productAssignmentFolderPath+ myApp.appConstants.gradeinfo.GradeCode + "/" + "performance_info.js");
				mperf.put("totalUnits", myApp.appConstants.gradeinfo.TotalUnits);
				mperf.put("totalWeeks",myApp.appConstants.gradeinfo.TotalWeeksWithInGrade);
				mperf.put("totalLessons", myApp.appConstants.gradeinfo.TotalLessonsWithInGrade);
				mperf.put("currentVersion", myApp.versionName);
				mperf.put("appPlatform", myApp.appConstants.PLATEFORM);
				mperf.put("unitsWeeksDetails", myApp.appConstants.gradeinfo.UnitsWeeksDetails);
				mperf.put("productCode", myApp.appConstants.selectedClass.getProductCode());
				mperf.put("targetGradeCode", myApp.appConstants.selectedClass.getTargetGradeCode());
				mperf.put("isAutoCompleteGradeAssessment", myApp.appConstants.userInfo.IsAutoCompleteGradeAssessment);
				mperf.put("isAutoReadBook", myApp.appConstants.userInfo.IsAutoReadBook);
				mperf.put("classStartDate",myApp.appConstants.selectedClass.getClassStartDate());
				mperf.put("ShowOfflineAlert",myApp.appConstants.userInfo.getShowOfflineAlert());
				mperf.put("userRoleInClass",myApp.appConstants.selectedClass.userRoleInClass);

				// A null unit or week number is sent as an empty string rather than being left
				// out.
				if(curUnitNumber != null)
					mperf.put("curUnitNumber", curUnitNumber);
				else
					mperf.put("curUnitNumber", "");

				if(curWeekNumber != null)
					mperf.put("curWeekNumber", curWeekNumber);
				else
					mperf.put("curWeekNumber", "");

				// The string is set only after every put succeeds, so any failure returns ""
				// instead of a partial object.
				str = mperf.toString();

			} catch (Exception e) {
			}
		}
		catch (Exception e) {			
		}

		return str;
	}

	/**
	 * Small context object with no token: the current unit, week and lesson, the app version, the
	 * platform and the fixed service version.
	 */
	public static String getUnitDetailsPacket(ILITInstructorApplication myApp, String currentUnit, String currentWeek,
			String currentLessonID) {
		JSONObject params = new JSONObject();
		try {
			params.put("currentUnit", currentUnit);
			params.put("currentWeek", currentWeek);
			params.put("currentLesson", currentLessonID);
			params.put("currentVersion", myApp.versionName);
			params.put("appPlatform", myApp.appConstants.PLATEFORM);
			params.put("serviceVersion", "v2");

		}
		catch (JSONException e) {			
			e.printStackTrace();
		}
		return params.toString();

	}
	
	/**
	 * Rewrites UserDisplayName in each roster entry from appConstants.idMap, keyed by UserID. Only
	 * a reply with Status 200 is changed.
	 */
	public static String addUserNametoRoaster(ILITInstructorApplication myApp, String str)
	{
		JSONArray ar = null; 
		JSONArray arNew = new JSONArray(); 
		if(str != null)
		{
			try {
				JSONObject jobj = new JSONObject(str);
				// A missing or non-integer Status throws; the catch below then returns the
				// original string unchanged.
				int Status = jobj.getInt("Status");
				if(Status == 200)
				{
					
					// A missing Content array also throws, so the original string is returned
					// unchanged.
					ar = jobj.getJSONArray("Content");
					
					for(int i= 0 ;i < ar.length() ;i++)
					{
						JSONObject item = null;
						try {
							item = ar.getJSONObject(i);
							// The name is replaced only when idMap exists; otherwise the entry is
							// kept as it was.
							if(myApp.appConstants.idMap != null  && item != null && item.getString("UserID") != null)
							item.put("UserDisplayName", myApp.appConstants.idMap.get(item.getString("UserID")));
							// An entry that throws, for example one lacking UserID, is never
							// added, so it is missing from the rewritten Content.
							arNew.put(item);
						} catch (JSONException e) {
							e.printStackTrace();
						} 
						
					}
					
					// Content is replaced with the rebuilt array, which holds the entries in their
					// original order.
					jobj.put("Content", arNew);
					str = jobj.toString();

				}
				else
				{

					// A non-200 reply is re-serialized without changes, so only its formatting may
					// differ from the input.
					str = jobj.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return str;
	}
	
	/**
	 * Requests the table-of-contents items of one product grade; class and user are passed in
	 * rather than read from the session.
	 */
	public static String getTOCItemPacket(ILITInstructorApplication myApp, String classID, String userID, String productgradid) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("ProductGradeID", productgradid);
			params.put("CallerClassID", classID);
			params.put("CallerUserID", userID);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return params.toString();
	}

	/**
	 * Class-wide library progress summary for explicit class and user ids.
	 */
	public static String getLibraryProgressSummaryForClass(ILITInstructorApplication myApp, String classID,
			String userID) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerClassID", classID);
			params.put("CallerUserID", userID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}
	
	/**
	 * Per-student summary: the student's id is sent as CallerUserID, and the class comes from the
	 * session.
	 */
	public static String getGetLibraryProgressSummury(ILITInstructorApplication myApp, String studentID) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", studentID);
			params.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
		}
		catch (JSONException e) {			
			e.printStackTrace();
		}
		return params.toString();
	}
	
	/**
	 * Lists the user's classes for this product type; no class id is sent, since no class has been
	 * chosen yet.
	 */
	public static String getClassListPacket(ILITInstructorApplication myApp, String userID) {

		JSONObject params = new JSONObject();
		try {

			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", userID);
			params.put("MasterProductType", ILITConstants.PRODUCT_TYPE);
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}
	
	/**
	 * Fetches oral fluency scoring for one test instance.
	 */
	public static String getOralfluencyGetScoreData(ILITInstructorApplication myApp, String testinstanceid) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			params.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			params.put("TestInstanceId",testinstanceid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}
	
	/**
	 * Submits a recorded WAV for scoring; cmsUrl is put as an Object, so its JSON form depends on
	 * its runtime type.
	 */
	public static String getOralfluencySubmitScoreRequest(ILITInstructorApplication myApp, 
			String testinstanceid, String itemid, String filepath, Object cmsUrl) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			params.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			params.put("TestInstanceId",testinstanceid);
			params.put("ItemType", "AUDIO_WAV");
			params.put("ItemId", itemid);
			// ContentName is the last "/" segment: "/rec/u1/take1.wav" gives "take1.wav" and
			// "take1.wav" stays as is. "a/b/" gives "b", because split drops trailing empty
			// strings.
			params.put("ContentName", filepath.split("/")[filepath.split("/").length - 1]);
			params.put("ContentURL", cmsUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}
	
	/**
	 * Sets a comment and star count for one student or, through the flags, for the whole class;
	 * all values travel as strings.
	 */
	public static String getSetBuzzComment(ILITInstructorApplication myApp, String resetCmtForClass, String isCommentForClass,
			String studentID, String starCount, String cMTForBuzz) {

		JSONObject params = new JSONObject();
		try {

			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			params.put("CMTForBuzz", cMTForBuzz);
			params.put("IsCommentForClass", isCommentForClass);
			params.put("ResetCmtForClass", resetCmtForClass);
			params.put("StarCount", starCount);
			params.put("StudentID", studentID);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * Fetches one poll by id for the selected class.
	 */
	public static String getPollInfo(ILITInstructorApplication myApp, String pollID) {
		JSONObject params = new JSONObject();

		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerClassID",  myApp.appConstants.selectedClass.getClassID());
			params.put("CallerUserID",  myApp.appConstants.userInfo.getUserID());
			params.put("PollID", pollID);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return params.toString();

	}


	/**
	 * Creates, edits or, through DeletePoll, removes a poll; the choices are sent as one string.
	 */
	public static String getUpdatePoll(ILITInstructorApplication myApp, String pollID, String pollTitle, String PollQuestion,
			String PollChoices, String DeletePoll ) {

		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			params.put("PollID", pollID);			
			params.put("PollTitle", pollTitle);
			params.put("PollQuestion", PollQuestion);
			params.put("PollChoices", PollChoices);
			params.put("DeletePoll", DeletePoll);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * Saves class settings from short string flags. SaveSettingsToAllNewClasses carries
	 * saveGlobally, and AvatarLibrary is always sent blank.
	 */
	public static String getSaveClassSettingsPacket(ILITInstructorApplication myApp, String sASM, String sAOFS, 
			String sSCR,
			String sCGN, String sSDS, String sPS, String saveGlobally,  String sALRS, String sANERS) {

		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			params.put("AssignmentSendingMode", sASM);
			params.put("AcceptOralFluencyScore", sAOFS);			
			params.put("ShowCriticalResponse", sSCR);
			params.put("ClassGraphSnapshot", sCGN);
			params.put("StudentDataSnapshot", sSDS);
			params.put("ProjectSnapshot", sPS);
			params.put("SaveSettingsToAllNewClasses", saveGlobally);
			params.put("AvatarLibrary", "");
			params.put("AcceptLibraryResponseScore", sALRS);
			params.put("AcceptNarrativeEssayResponseScore", sANERS);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * Saves the academic calendar JSON string, with the same apply-to-new-classes flag as the
	 * class settings.
	 */
	public static String getSaveClassCalenderSettingsPacket(ILITInstructorApplication myApp, String sACJ,
			String saveGlobally) {

		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			params.put("AcademicCalendarJSON", sACJ);
			params.put("SaveSettingsToAllNewClasses", saveGlobally);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * Sets the class's current week, sent under WeekNo as the given string.
	 */
	public static String getSetCurrentWeekForClassPacket(ILITInstructorApplication myApp, String weekNumber) {
		JSONObject params = new JSONObject();
		try {

			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			params.put("WeekNo", weekNumber);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * Carries only the common token, timestamp, class and user keys; the endpoint alone decides
	 * what it returns.
	 */
	public static String getCurrentClassPacket(ILITInstructorApplication myApp){
		JSONObject params = new JSONObject();
		try {

			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}
	
	/**
	 * Requests item-to-skill mapping for the selected class's product grade, read from
	 * selectedClass rather than gradeinfo.
	 */
	public static String getItemSkillMappingPacket(ILITInstructorApplication myApp){
		
		JSONObject params = new JSONObject();
		try {

			params.put("TokenID", myApp.appConstants.TOKENID);
			params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerClassID", myApp.appConstants.selectedClass.getClassID());
			params.put("CallerUserID", myApp.appConstants.userInfo.getUserID());
			params.put("ProductGradeID", myApp.appConstants.selectedClass.getProductGradeID());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}

}
