/*
 * Wraps a WebView inflated from a layout; it is not a View itself and hands the inflated root to
 * callers through getWebView. It sets the page up for scripts, wide-viewport fit and media that
 * plays without a tap, and reports finished or failed loads to an optional listener. When the page
 * asks for full-screen video, it swaps the page for a container. The chrome client and
 * isVideoViewEnable share mCustomView, videoViewContainer and customViewCallback.
 */
package com.dranonix.ilit.instructor.view20;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dranonix.ilit.instructor.view.R;

public class ILITWebview {
	
	private WebView webView;
	private Context context;
	private ILITWebviewListener listener;
	private View mainView;
	/**
	 * Non-null only while a full-screen view from the page is shown.
	 */
	public View mCustomView;
	public FrameLayout videoViewContainer;
	private WebChromeClient.CustomViewCallback customViewCallback;
	
	public myWebChromeClient mWebChromeClient;
	public View getWebView(){
		return mainView;
	}
	public interface ILITWebviewListener {
		
		public void OnWebViewFinishLoading();
	}
	
	public ILITWebview(Context c) {
		context = c;
		initialize();
	}
	
	public ILITWebview(Context c,ILITWebviewListener _listener) {
		context = c;
		listener = _listener;
		initialize();
	}
	
	@SuppressLint("NewApi")
	public ILITWebview(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
       
    }
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initialize(){
		// Inflated with no parent; the caller attaches the view returned by getWebView.
		mainView = LayoutInflater.from(context).inflate(R.layout.webview_layout, null);
		videoViewContainer = (FrameLayout)mainView.findViewById(R.id.videoViewContainer);
		
		webView = (WebView)mainView.findViewById(R.id.webView);
		mWebChromeClient= new myWebChromeClient();
		webView.setWebChromeClient(mWebChromeClient );
		webView.setBackgroundColor(Color.WHITE);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		
		webView.getSettings().getAllowContentAccess();
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(false);
		// One percent is below any page's fit width, so with overview mode the page starts at its
		// smallest, fit-to-width zoom.
		webView.setInitialScale(1);
		
		webView.getSettings().setUserAgentString("Android Mozilla/5.0 AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
		
		/**** webView settings *****/
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			WebView.setWebContentsDebuggingEnabled(true);
		}
		
		// Version 17 and up is needed for setMediaPlaybackRequiresUserGesture; with it false, page
		// media can start without a tap.
		if(Build.VERSION.SDK_INT > 16)
		{
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
			webView.getSettings().setSupportMultipleWindows(true);
			// The pages are local files with a script bridge: they load their own scripts and media
			// from files, but no script of theirs may read other files or reach other origins. File
			// access itself is off by default from target SDK 30 on (the manifest targets 34).
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		
		
	}
	
	public void loadWebPage(String pageURL){
		try{
			// Each load clears the cache, disk files included, and installs a fresh client that
			// uses the current listener.
			webView.clearCache(true);
			webView.destroyDrawingCache();
			webView.setWebViewClient(new WebViewClient() {
			    public void onPageFinished(WebView view, String url) {
			    	if(listener!=null){
	    				// about:blank is skipped, so the blank page loaded by clearWebViewCache is
	    				// not reported to the listener as a finished page.
	    				if(!url.equalsIgnoreCase("about:blank"))
	    				{
							listener.OnWebViewFinishLoading();
						}
			    	}
			        super.onPageFinished(view, url);
			    }
			    
			    @Override
			    public void onPageStarted(WebView view, String url, Bitmap favicon) {
			    	super.onPageStarted(view, url, favicon);
			    }
			    
			    @Override
			    public void onReceivedError(WebView view, int errorCode,
			    		String description, String failingUrl) {
			    	
			    	// Failures are reported as finished too, so the listener hears back whether
			    	// the load succeeds or fails.
			    	if(listener!=null){
			    		listener.OnWebViewFinishLoading();
			    	}
			    	super.onReceivedError(view, errorCode, description, failingUrl);
			    }
			    
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    	return super.shouldOverrideUrlLoading(view, url);
			    }
			    
			    @Override
			    public void doUpdateVisitedHistory(WebView view, String url,
			    		boolean isReload) {
			    	 super.doUpdateVisitedHistory(view, url, isReload);
			    }
			});
			webView.loadUrl(pageURL);
		    webView.requestFocus();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	public void setVisibility(int visibility){
		if(mainView!=null){
			mainView.setVisibility(visibility);
		}
		
	}
	
	public int getVisibility(){
		if(mainView!=null){
			return mainView.getVisibility();
		}
		return View.INVISIBLE;
	}
	
	
	
	class myWebChromeClient extends WebChromeClient {

		 private View mVideoProgressView;
		 @Override
		
		 public boolean onConsoleMessage(ConsoleMessage cm) {
			 Log.d("MYAPPCONSOL", cm.message() + "\nLINE:: "+ cm.lineNumber() + "sourceID:: "+cm.sourceId());
			 return super.onConsoleMessage(cm);
		 }
		 
		 @Override
		 public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
	            // The orientation request is dropped and handled like the two-argument form.
	            onShowCustomView(view, callback);
         }

         @Override
		 public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
		 {
        	 // Only one full-screen view is shown at a time; a second request is declined at once
        	 // through its own callback.
        	 if(mCustomView != null)
        	 {
        		 callback.onCustomViewHidden();
        	 }
        	 else
        	 {
        		 mCustomView = view;
        		 // The page is hidden and the view shown in the container instead;
        		 // onHideCustomView reverses each step.
        		 webView.setVisibility(View.GONE);
        		 videoViewContainer.setVisibility(View.VISIBLE);
        		 videoViewContainer.addView(view);
        		 customViewCallback = callback;
        	 } 
         }

         @Override
         public View getVideoLoadingProgressView() {
             // Inflated once and reused for every later video.
             if (mVideoProgressView == null) {
                 LayoutInflater inflater = LayoutInflater.from(context);
                 mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
                 
             }
             return mVideoProgressView;
         }
         
         
         @Override
         public void onHideCustomView() {
        	 super.onHideCustomView();
        	 if(mCustomView != null)
        	 {
        		 webView.setVisibility(View.VISIBLE);
        		 videoViewContainer.setVisibility(View.GONE);
        		 mCustomView.setVisibility(View.GONE);
        		 videoViewContainer.removeView(mCustomView);
        		 // The stored callback tells the page that full screen has ended. Clearing
        		 // mCustomView then lets the next request through.
        		 customViewCallback.onCustomViewHidden();
        		 mCustomView = null;
        	 }
         }

	 }
	
	
	public void loadUrl(String string){
		if(webView!=null){
			WebView.HitTestResult testResult = webView.getHitTestResult();
			// A javascript: URL is dropped without running when the hit-test result is a text
			// field and the release is below API 18. Every other string is loaded.
			if (string.startsWith("javascript:")
	            && testResult != null
	            && testResult.getType() == WebView.HitTestResult.EDIT_TEXT_TYPE
	            && Build.VERSION.SDK_INT < 18) {
	        	
	        } 
	        else {
	        	webView.loadUrl(string);
	        }
		}
	}
	public void loadURLdata() {
		
	}
	public void addJavascriptInterface(ILITInstructorSessionActivity.JavascriptBridge mJavascriptBridge,
			String string) {
		// Exposes the bridge to page scripts as a global object with the given name; initialize
		// must have run first.
		webView.addJavascriptInterface(mJavascriptBridge, string);
		
		
		
	}
	
	public boolean isVideoViewEnable()
	{
		// Becomes true in onShowCustomView and false again in onHideCustomView.
		if(videoViewContainer.getVisibility()== View.VISIBLE)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Loads a blank page and clears the WebView cache.
	 */
	public void clearWebViewCache() {
		if (webView != null) {
			webView.loadUrl("about:blank");
			webView.clearCache(true);
		}
	}
	
	public void freeze() {
		if (webView != null) {
			// Scripts stay off until activateJS turns them on again.
			webView.getSettings().setJavaScriptEnabled(false);
		}
	}
	
	public void activateJS() {
		if (webView != null) {
			webView.getSettings().setJavaScriptEnabled(true);
		}
	}
}
