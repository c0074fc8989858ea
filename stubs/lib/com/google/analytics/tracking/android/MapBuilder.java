/*
 * Stand-in for the analytics service's v3 hit builder: builds the map of hit parameters that
 * Tracker.send takes.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> map = new HashMap<String, String>();

	public static MapBuilder createAppView() {
		return new MapBuilder().set("&t", "appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action)
				.set("&el", label).set("&ev", value == null ? null : value.toString());
	}

	public MapBuilder set(String name, String value) {
		if (value != null)
			map.put(name, value);
		else
			map.remove(name);
		return this;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
