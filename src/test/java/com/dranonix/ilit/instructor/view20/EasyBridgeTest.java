/*
 * Tests the login screen's single sign-on web view and its info popup under Robolectric.
 * signOnPage opens the sign-on view and checks which URL it was given. Pages don't run in the
 * shadow web view, so signIn fetches the sign-on page over HTTP with the credentials as query
 * parameters and returns its first link. The tests then pass that link to the view's client
 * through shouldOverrideUrlLoading, as if the page had navigated to it. They also cover closing
 * and reopening the view, a service URL with its own query, certificate errors and dismissing the
 * popup.
 */
package com.dranonix.ilit.instructor.view20;

import static com.dranonix.ilit.instructor.view20.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.view.MotionEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilit.utility.URLType;

/** Jobs L4 (single sign-on) and L10 (info popover) of the login screen, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class EasyBridgeTest extends AppRun {
	/** The sign-on page the app shows, in its web view. */
	private static WebView signOnPage(ILITLoginActivity a) {
		// The button is clicked on every call, so a second call after closing checks that the web
		// view is created again rather than left over.
		a.findViewById(R.id.easyBridgeButtonId).performClick();
		until("sign-on page", () -> a.findViewById(R.id.easyBridgewebview) != null);
		WebView page = (WebView) a.findViewById(R.id.easyBridgewebview);
		// The shadow records URLs given to loadUrl without fetching them, so the last one shows
		// where the view was pointed.
		assertEquals(URLType.SSO.getUrl(), shadowOf(page).getLastLoadedUrl());
		return page;
	}

	/** The link the sign-on page offers after the user signs in on it (pages don't run here). */
	private static String signIn(String user, String password) throws Exception {
		// The parameters begin with an ampersand, so this relies on the configured SSO URL already
		// carrying a query string; credentials are appended unescaped.
		try (InputStream in = new URL(URLType.SSO.getUrl() + "&UserName=" + user + "&Password=" + password).openStream()) {
			// Only the first href on the page is taken, and the test fails here if there is none.
			Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertTrue(m.find());
			// HTML escapes ampersands inside attribute values; undoing that gives the URL a
			// browser would follow, so "...&amp;ticket=ST-1" becomes "...&ticket=ST-1".
			return m.group(1).replace("&amp;", "&");
		}
	}

	/**
	 * Closing must remove the web view and leave the login button usable; the second opening then
	 * checks the SAML hand-off and that a ticketed link ends sign-on and reaches the class
	 * chooser.
	 */
	@Test
	public void signOnTicketLogsInAndCloseReturnsToTheForm() throws Exception {
		ILITLoginActivity a = launch().get();
		until("districts", () -> ((ListView) a.findViewById(R.id.listViewID)).getAdapter() != null);

		signOnPage(a);
		a.findViewById(R.id.webClose).performClick();
		until("sign-on closed", () -> !shown(a, R.id.easyBridgeContainer));
		assertNull(a.findViewById(R.id.easyBridgewebview));
		assertTrue(a.findViewById(R.id.loginButtonId).isEnabled());

		WebView page = signOnPage(a);
		// A page that hands the sign-on over to its SAML target leaves its own URL unloaded.
		String target = URLType.SSO.getUrl();
		// True means the client handled the URL itself, and the next assert shows it loaded the
		// samlTarget value instead of the wayf address.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.store.host + "wayf?samlTarget=" + target));
		assertEquals(target, shadowOf(page).getLastLoadedUrl());
		String link = signIn("teacher1", "apple123");
		assertTrue(link, link.contains("ticket=ST-"));
		// The return value is ignored; the ticket link must hide the sign-on container at once,
		// since the next line checks without waiting.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
		assertFalse(shown(a, R.id.easyBridgeContainer));
		until("class chooser", () -> shown(a, R.id.clschooser));
		assertEquals(2, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void signOnForAServiceWithItsOwnQueryLogsIn() throws Exception {
		String sso = URLType.SSO.getUrl();
		// Overriding the property before launch gives a service URL with its own percent-encoded
		// query, which must survive ahead of the ticket in the returned link; the finally block
		// restores the default for later tests.
		System.setProperty("ilit.url.SSO", sso + "%3Fapp%3Dinstructor");
		try {
			ILITLoginActivity a = launch().get();
			WebView page = signOnPage(a);
			String link = signIn("teacher1", "apple123");
			assertTrue(link, link.contains("?app=instructor&ticket=ST-"));
			shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
			until("class chooser", () -> shown(a, R.id.clschooser));
		} finally {
			System.setProperty("ilit.url.SSO", sso);
		}
	}

	/**
	 * Each certificate error has its own handler, and OK on the invalid-certificate alert must
	 * cancel that one; doing it twice checks the second error isn't handled through the first
	 * handler.
	 */
	@Test
	public void okOnEachCertificateErrorCancelsItsOwnRequest() {
		ILITLoginActivity a = launch().get();
		WebView page = signOnPage(a);
		boolean[] cancelled = new boolean[2];
		for (int i = 0; i < 2; i++) {
			int n = i;
			// The SslError argument is null, so only the handler passed in is exercised.
			shadowOf(page).getWebViewClient().onReceivedSslError(page, new SslErrorHandler() {
				@Override
				public void cancel() {
					cancelled[n] = true;
				}
			}, null);
			assertEquals(a.getString(R.string.invalid_cert), alert());
			clickAlert(R.id.bmessageDialogOK);
			assertTrue("request " + n + " cancelled", cancelled[n]);
		}
	}

	@Test
	public void infoPopoverShowsAndATapOutsideClosesIt() {
		ILITLoginActivity a = launch().get();
		a.findViewById(R.id.infoId).performClick();
		PopupWindow info = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(info.isShowing());

		// A touch at (-20, -20) lies outside the popup's content, so dismissing on an outside
		// touch must close it.
		info.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -20, -20, 0));
		assertFalse(info.isShowing());
	}
}
