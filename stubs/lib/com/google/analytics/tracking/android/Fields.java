/*
 * Stand-in for the analytics service's v3 parameter names.
 */
package com.google.analytics.tracking.android;

public class Fields {
	public static String customDimension(int index) {
		return "&cd" + index;
	}
}
