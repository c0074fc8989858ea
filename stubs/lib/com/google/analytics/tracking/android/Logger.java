/*
 * Stand-in for the analytics service's v3 Logger: there is nothing to log.
 */
package com.google.analytics.tracking.android;

public class Logger {
	public enum LogLevel {
		VERBOSE, INFO, WARNING, ERROR
	}

	public void setLogLevel(LogLevel level) {
	}
}
