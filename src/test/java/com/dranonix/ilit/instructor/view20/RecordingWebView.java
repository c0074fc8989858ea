/*
 * Shadows WebView in Robolectric so that every loadUrl call is also appended to one static list
 * shared by all tests. Tests clear the list before an action and search it afterwards.
 */
package com.dranonix.ilit.instructor.view20;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Keeps every URL the app's web views load, so a test reads each page callback in turn. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
	public static final List<String> urls = new CopyOnWriteArrayList<String>();

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		urls.add(url);
	}
}
