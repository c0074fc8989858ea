/*
 * Holds the short string codes used as verb IDs for logged instructor events, grouped by prefix,
 * plus two static predicates that test a code against a fixed group while ignoring case. Callers
 * pass a code to isLessonEvent or isTextHelpEvent. A null code throws NullPointerException,
 * because each check calls equalsIgnoreCase on it.
 */
package com.dranonix.ilit.utility;

public class VerbIDs {
	public static final String LOGIN = "LI";
	public static final String LOGOUT = "LO";
	public static final String SurveyStarted = "T-SS";
	public static final String SurveyFinished = "T-SF";
	public static final String ClassStarted = "CS";
	public static final String BroadcastStarted = "T-SB";
	public static final String LessonTabOpened = "T-LTO";
	public static final String LibraryTabOpened = "T-LBTO";
	public static final String PlannerTabOpened = "T-PTO";
	public static final String MessageTabOpened = "T-MTO";
	public static final String PerformanceTabOpened = "T-PRTO";
	public static final String AssignmentTabOpened = "T-ATO";
	public static final String LessonConference = "T-LTO-CC";
	public static final String LessonRATA = "T-LTO-RT";
	public static final String LessonVocab = "T-LTO-VO";
	public static final String LessonWGroup = "T-LTO-WG";
	public static final String LessonWTime = "T-LTO-WT";
	public static final String LessonWUP = "T-LTO-WU";
	public static final String LessonTTR = "T-LTO-TTR";
	public static final String LessonMediaScribble = "T-LTO-MS";
	
	/**
	 * Item and asset codes carry no prefix and belong to neither predicate group.
	 */
	public static final String ItemLaunched = "IL";
	public static final String AssetProjected = "AP";
	public static final String ItemCompleted = "IC";
	
	public static final String BGDownload = "CD-BGD";
	public static final String FGDownload = "CD-FGD";
	public static final String SurveyAttempted = "S-SA";
	public static final String DOWNLOAD_ERROR = "CD-ERR";
		
	/**
	 * True for the eight T-LTO- sub-codes and for BroadcastStarted. LessonTabOpened itself is not
	 * in the group, so "t-lto" returns false while "t-lto-cc" returns true.
	 */
	public static boolean isLessonEvent(String verbID){
		return verbID.equalsIgnoreCase(VerbIDs.LessonConference) || verbID.equalsIgnoreCase(VerbIDs.LessonRATA) 
				|| verbID.equalsIgnoreCase(VerbIDs.LessonTTR) || verbID.equalsIgnoreCase(VerbIDs.LessonVocab) 
				|| verbID.equalsIgnoreCase(VerbIDs.LessonWGroup) || verbID.equalsIgnoreCase(VerbIDs.LessonWTime) 
				|| verbID.equalsIgnoreCase(VerbIDs.LessonWUP) || verbID.equalsIgnoreCase(VerbIDs.BroadcastStarted)
				|| verbID.equalsIgnoreCase(VerbIDs.LessonMediaScribble);
	}
	
	public static final String THSTextSpeech = "THS-TTS", THSTextTranslate = "THS-TR", THSTextPictureDic = "THS-PD", 
			THSTextDictionary = "THS-D"; 
	
	/**
	 * Matches only the four THS codes declared just above, ignoring case, so "ths-d" counts.
	 */
	public static boolean isTextHelpEvent(String verbID){
		return verbID.equalsIgnoreCase(THSTextSpeech) || verbID.equalsIgnoreCase(THSTextTranslate) 
				|| verbID.equalsIgnoreCase(THSTextPictureDic) ||
				verbID.equalsIgnoreCase(THSTextDictionary); 
	}
}
