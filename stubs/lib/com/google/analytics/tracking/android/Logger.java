/*
 * Stand-in for the analytics service's v3 Logger: keeps the level it is given.
 */
package com.google.analytics.tracking.android;

public class Logger {
	public enum LogLevel {
		VERBOSE, INFO, WARNING, ERROR
	}

	private LogLevel level = LogLevel.WARNING;

	public void setLogLevel(LogLevel level) {
		this.level = level;
	}
}
