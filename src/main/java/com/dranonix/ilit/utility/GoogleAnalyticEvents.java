/*
 * Lookup table from a verb code to an event and action pair. The table is built once in the
 * constructor and shared through a lazily created instance. Both getters upper-case the code the
 * same way put does, so a verb matches in any case.
 */
package com.dranonix.ilit.utility;

import java.util.HashMap;

/**
 * Analytics event (category) and action names for the verbs of VerbIDs, looked up case-insensitively.
 * A verb with no entry is sent under its own code for both.
 */
public class GoogleAnalyticEvents {

	private static GoogleAnalyticEvents instance;

	/**
	 * Each value is a two-element array: index 0 holds the event name and index 1 the action name.
	 */
	private final HashMap<String, String[]> names = new HashMap<String, String[]>();

	private GoogleAnalyticEvents() {
		put(VerbIDs.AssignmentTabOpened, "Tab Opened", "Assignments");
		put(VerbIDs.LibraryTabOpened, "Tab Opened", "Library");
		put(VerbIDs.PlannerTabOpened, "Tab Opened", "Planner");
		put(VerbIDs.LessonTabOpened, "Tab Opened", "Lessons");
		put(VerbIDs.MessageTabOpened, "Tab Opened", "Messages");
		put(VerbIDs.PerformanceTabOpened, "Tab Opened", "Performance");
		put(VerbIDs.LessonConference, "Lesson Tool", "Conference");
		put(VerbIDs.LessonRATA, "Lesson Tool", "RATA");
		put(VerbIDs.LessonVocab, "Lesson Tool", "Vocabulary");
		put(VerbIDs.LessonWGroup, "Lesson Tool", "Work Group");
		put(VerbIDs.LessonWTime, "Lesson Tool", "Work Time");
		put(VerbIDs.LessonWUP, "Lesson Tool", "Wrap Up");
		put(VerbIDs.LessonTTR, "Lesson Tool", "Time To Read");
		put(VerbIDs.LessonMediaScribble, "Lesson Tool", "Media Scribble");
		put(VerbIDs.BroadcastStarted, "Lesson Tool", "Broadcast Started");
		put(VerbIDs.SurveyStarted, "Survey", "Survey Started");
		put(VerbIDs.SurveyFinished, "Survey", "Survey Finished");
		put(VerbIDs.THSTextSpeech, "Text Help", "Text To Speech");
		put(VerbIDs.THSTextTranslate, "Text Help", "Translate");
		put(VerbIDs.THSTextPictureDic, "Text Help", "Picture Dictionary");
		put(VerbIDs.THSTextDictionary, "Text Help", "Dictionary");
	}

	public static synchronized GoogleAnalyticEvents getInstance() {
		// Created on first use under the class lock, so concurrent first calls all get one
		// instance.
		if (instance == null)
			instance = new GoogleAnalyticEvents();
		return instance;
	}

	private void put(String verbID, String eventName, String actionName) {
		// The code is upper-cased here and in the getters. Two codes that differ only in case
		// share one entry, and the later put wins.
		names.put(verbID.toUpperCase(), new String[] { eventName, actionName });
	}

	public String getEventName(String verbID) {
		String[] entry = names.get(verbID.toUpperCase());
		// Unknown verbs pass through unchanged: getEventName("X") and getActionName("X") both
		// return "X".
		return entry != null ? entry[0] : verbID;
	}

	public String getActionName(String verbID) {
		String[] entry = names.get(verbID.toUpperCase());
		return entry != null ? entry[1] : verbID;
	}
}
