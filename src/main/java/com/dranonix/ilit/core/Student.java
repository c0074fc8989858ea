/*
 * Holds one user's ID, role, display name, current Lexile level, current reading book ID, current
 * reading level and whether the user is in a live session. All data sits in private fields reached
 * only through the getters and setters, which store and return values unchanged.
 */
package com.dranonix.ilit.core;

public class Student {

	/**
	 * Strings start null and the live-session flag starts false until the setters are called.
	 */
	private String UserID;
	private String UserRole;
	private String UserDisplayName;
	/**
	 * Both levels are kept as text rather than numbers, so any numeric comparison needs parsing by
	 * the caller.
	 */
	private String UserCurrentLexileLevel;
	private String UserCurrentReadingBookID;
	private boolean UserInLiveSession;
	private String UserCurrentReadingLevel;

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public boolean isUserInLiveSession() {
        return UserInLiveSession;
    }

    public void setUserInLiveSession(boolean userInLiveSession) {
        UserInLiveSession = userInLiveSession;
    }

    public String getUserCurrentReadingLevel() {
        return UserCurrentReadingLevel;
    }

    public void setUserCurrentReadingLevel(String userCurrentReadingLevel) {
        UserCurrentReadingLevel = userCurrentReadingLevel;
    }

    public String getUserRole() {
        return UserRole;
    }

    public void setUserRole(String userRole) {
        UserRole = userRole;
    }

    public String getUserDisplayName() {
        return UserDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        UserDisplayName = userDisplayName;
    }

    public String getUserCurrentLexileLevel() {
        return UserCurrentLexileLevel;
    }

    public void setUserCurrentLexileLevel(String userCurrentLexileLevel) {
        UserCurrentLexileLevel = userCurrentLexileLevel;
    }

    public String getUserCurrentReadingBookID() {
        return UserCurrentReadingBookID;
    }

    public void setUserCurrentReadingBookID(String userCurrentReadingBookID) {
        UserCurrentReadingBookID = userCurrentReadingBookID;
    }
}
