/*
 * Stand-in for the analytics service's v3 client (GoogleAnalytics), which no registry serves.
 * An analytics service is not rebuilt: this sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private final Tracker tracker = new Tracker();
	private final Logger logger = new Logger();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	/**
	 * The id is ignored and one shared tracker is returned, unlike the library, which gives a
	 * tracker per id.
	 */
	public Tracker getTracker(String trackingId) {
		return tracker;
	}

	public void setDryRun(boolean dryRun) {
	}

	public Logger getLogger() {
		return logger;
	}
}
