/*
 * Hosts a WebView that runs a single sign-on flow and hands the resulting service ticket to the
 * host activity. onAttach requires that activity to implement EBInterface. onCreateView configures
 * the WebView, clears cookies and loads the SSO URL. Each loadWebPage call installs a fresh client
 * that follows SAML target URLs, raises an alert on certificate errors, and catches the first URL
 * that carries a "ticket=ST-" parameter. That URL and ticket go to onSuccesEB as JSON, while the
 * close button instead calls onEBClose; both paths empty the container and clear the cache and
 * cookies.
 */
package com.dranonix.ilit.instructor.view20;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilit.subview.ILITCustomDialogError;
import com.dranonix.ilit.utility.ILITUtility;
import com.dranonix.ilit.utility.URLType;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewFragment extends Fragment {
	/**
	 * Host activity, cast in onAttach; it receives either the ticket JSON or the close event.
	 */
	EBInterface listener;
	private String TAG = "WebViewFragment";
	public WebView webView;
	public Button close;
	private Context context;
	/**
	 * Kept so a dialog that is still showing is reused instead of stacked.
	 */
	private ILITCustomDialogError alertDialog;
	private FrameLayout prg_lay1;
	/**
	 * The parent passed to onCreateView; emptying it removes this fragment's view on close or
	 * ticket capture.
	 */
	ViewGroup webViewcontainer;

	public interface EBInterface {

		public void onSuccesEB(String data);

		public void onEBClose();
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		try {
			// A host without EBInterface fails here at attach time, with a message naming the
			// activity.
			listener = (EBInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement EBInterface ");
		}
		super.onAttach(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.easybridge_webview, container,
				false);
		this.webView = (WebView) v.findViewById(R.id.easyBridgewebview);
		this.close = (Button) v.findViewById(R.id.webClose);
		webViewcontainer = container;
		prg_lay1 = (FrameLayout) v.findViewById(R.id.prg_lay1);
		// Visible until the first page finishes; onPageStarted shows it again on each navigation.
		prg_lay1.setVisibility(View.VISIBLE);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webViewcontainer.removeAllViews();
				clearWebViewCache();
				listener.onEBClose();

			}
		});
		// Placeholder only; loadWebPage replaces it before the first load.
		webView.setWebViewClient(new WebViewClient() {

		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().getAllowContentAccess();
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NORMAL);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings()
				.setUserAgentString(
						"Android Mozilla/5.0 AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
		webView.setInitialScale(1);

		// Cookies are cleared before the SSO load, so sign-in starts with no stored session.
		clearWebViewCache();
		loadWebPage(URLType.SSO.getUrl());
		return v;
	}

	/**
	 * Installs a new client on every call, so a SAML reload or a retry after a certificate error
	 * replaces the previous one. Exceptions are logged and not rethrown.
	 */
	public void loadWebPage(final String url) {
		try {
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					prg_lay1.setVisibility(View.GONE);
					super.onPageFinished(view, url);
				}

				@Override
				public void onReceivedSslError(WebView view,
						final SslErrorHandler handler, SslError error) {
					ILITUtility.log(TAG, "onReceivedSslError ");
					// The listener keeps this error's handler, so the OK button answers the
					// request that failed.
					showAlert(
							getResources().getString(R.string.invalid_cert),
							ILITCustomDialogError.ALERT_SIMPLE_MESSAGE,
							new ILITCustomDialogError.ILITCustomDialogErrorListener() {

								@Override
								public void OnAlertYesButtonClicked(int alerttype) {
									// Yes and Cancel only dismiss the dialog; only OK calls the
									// handler.
									if (alertDialog != null) {
										alertDialog.dismiss();
									}

								}

								@Override
								public void OnAlertOkButtonClicked(int alerttype) {
									if (alertDialog != null) {
										alertDialog.dismiss();
									}
									// The failed load is cancelled, then the flow restarts from
									// the SSO URL with cookies cleared.
									handler.cancel();
									clearWebViewCache();
									loadWebPage(URLType.SSO.getUrl());

								}

								@Override
								public void OnAlertCancelButtonClicked(
										int alerttype) {
									if (alertDialog != null) {
										alertDialog.dismiss();
									}

								}
							});

				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					prg_lay1.setVisibility(View.VISIBLE);
					ILITUtility.log(TAG, "onPageStarted " + url);
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					ILITUtility.log(TAG, "onReceivedError " + description);
					super.onReceivedError(view, errorCode, description,
							failingUrl);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					ILITUtility.log(TAG, "shouldOverrideUrlLoading " + url);

					// Follow the SAML target directly, in place of the URL that carries it
					if (url.contains("samlTarget=")) {

						String substringsaml = "samlTarget=";
						int samlTargetIndex = url.indexOf(substringsaml);
						// Everything after the marker is taken, later parameters included; for
						// "…?samlTarget=T+U" the page loads "T%20U".
						url = url.substring(samlTargetIndex
								+ substringsaml.length()).replace("+", "%20");
						ILITUtility.log(TAG, "shouldOverrideUrlLoading SAMLURL=> " + url);

						loadWebPage(url);
						// Returning true stops the WebView from loading the URL that carries the
						// target.
						return true;

					}

					// Hand the captured service ticket back to the activity
					if (url.contains("ticket=ST-")) {
						ILITUtility.log(TAG, "Captured " + url);
						// The service URL is what precedes the ticket parameter; the ticket's value
						// ends at the next parameter.
						int ticketIndex = url.indexOf("ticket=ST-");
						// For "S?ticket=ST-9&x=1", the minus one drops the separator, giving
						// dataUrl "S", and the split gives token "ST-9".
						String dataUrl = url.substring(0, ticketIndex - 1);
						String token = url.substring(ticketIndex + "ticket=".length()).split("&")[0];
						JSONObject tokendata = new JSONObject();
						try {
							tokendata.put("url", dataUrl);
							tokendata.put("token", token);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The host receives {"url":..., "token":...}; a put failure only logs,
						// leaving that key out.
						listener.onSuccesEB(tokendata.toString());
						clearWebViewCache();
						webViewcontainer.removeAllViews();

					}
					// Every URL except a SAML one ends here, a captured ticket URL included, and
					// the default client returns false.
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void doUpdateVisitedHistory(WebView view, String url,
						boolean isReload) {
					super.doUpdateVisitedHistory(view, url, isReload);
				}
			});
			webView.loadUrl(url);
			webView.requestFocus();
		} catch (Exception e) {
			ILITUtility.log(TAG, "Exception " + e);
		}
	}

	/**
	 * The WebView null check lets this run before the view exists, but the cookie clearing below
	 * always runs and removes every cookie the app's WebViews hold.
	 */
	public void clearWebViewCache() {
		if (webView != null) {
			webView.loadUrl("about:blank");
			webView.clearCache(true);
			webView.destroyDrawingCache();
		}

		// clear all cookies
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

	}

	// Show Alert Dialog
	public void showAlert(String msg, int alertType,
			ILITCustomDialogError.ILITCustomDialogErrorListener _listener) {
		// A dialog is built for each alert that finds none showing, so its listener answers the
		// request that raised it.
		if (alertDialog == null || !alertDialog.isShowing()) {
			alertDialog = new ILITCustomDialogError(context,
					R.style.CustomDialogWhiteError, _listener);
		}

		// Text and type are set on every call, so an alert raised while one shows replaces its
		// message but keeps the first listener.
		alertDialog.setDialogText(this.getString(R.string.alert_msg_title),
				msg, alertType);
		alertDialog.show();
	}

}
