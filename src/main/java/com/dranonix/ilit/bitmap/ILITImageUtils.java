/*
 * Static helpers: a GIF test on a path or URL, and the device's per-app heap class.
 */
package com.dranonix.ilit.bitmap;

import android.app.ActivityManager;
import android.content.Context;

public class ILITImageUtils {

	public static boolean checekImageIfGif(String data) {
		// Matches .gif anywhere and in any case, so "a.GIF?x=1" counts as a GIF.
		return data.toLowerCase().contains(".gif");
	}

	/**
	 * The per-app heap limit in megabytes.
	 */
	public static int getMemoryClass(Context context) {
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}
}
