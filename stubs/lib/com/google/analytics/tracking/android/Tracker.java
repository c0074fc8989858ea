/*
 * Stand-in for the analytics service's v3 Tracker. It sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {
	Tracker() {
	}

	public void send(Map<String, String> params) {
	}
}
