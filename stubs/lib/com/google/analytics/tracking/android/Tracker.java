/*
 * Stand-in for the analytics service's v3 Tracker. It keeps the hits it is given and sends
 * nothing anywhere.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final String trackingId;
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public synchronized void send(Map<String, String> params) {
		hits.add(params);
	}
}
