/*
 * Shows a full-screen activity holding one WebView that loads the URL passed in the launching
 * intent's "url" extra, with JavaScript on and a bridge object exposed to pages as "JsToClient".
 * Page scripts call the bridge's method with a JSON string, and its "action" field decides how the
 * screen closes. It can close at once on the UI thread, or later through the finishOnResume flag
 * that onResume checks. Every link the page follows is loaded back into the same WebView.
 */
package com.s.core.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.s.core.base.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class SWebActivity extends Activity {
	private WebView webView;
	/**
	 * Set by JsToClient on the bridge thread and read in onResume; it is a one-shot request to
	 * close the next time the activity resumes.
	 */
	private boolean finishOnResume;
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to run before setContentView below, otherwise the framework
		// throws because content has already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// An orientation value of 0 gives landscape and any other value gives portrait; AppInfo
		// must already be set in SdkConfig before this activity starts.
		setRequestedOrientation(SdkConfig.getInstance().getAppInfo().orientation == 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		//容器View
		RelativeLayout layout = new RelativeLayout(this);
		// This same params object is reused for the WebView, so both the container and the page
		// fill the screen.
		LayoutParams containerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(containerLayoutParams);
		layout.setBackgroundColor(Color.WHITE);
		setContentView(layout);

		//WebView
		webView = new WebView(this);
		webView.setLayoutParams(containerLayoutParams);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		// Pages reach the bridge under this name, as window.JsToClient.method(jsonString).
		webView.addJavascriptInterface(new JsToClient(), "JsToClient");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is loaded in this WebView and true is returned, so links never
				// leave the activity for another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		layout.addView(webView);
		
		//Init html url
		webView.loadUrl(getIntent().getExtras().getString("url"));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The flag is cleared before closing so that a later resume does not trigger a second
		// close.
		if(finishOnResume) {
			finishOnResume = false;
			close();
		}
	}
	
	private void close() {
		// Pending page loads are halted before the activity finishes.
		webView.stopLoading();
		finish();
	}
	
	public final class JsToClient {
		@JavascriptInterface
		public void method(String pars) {
			// Null or empty input is ignored without any parsing.
			if(pars == null || pars.length() <= 0) {
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(pars);
				// A missing "action" field makes getString throw, which the catch below logs;
				// action values other than the two handled are ignored.
				String action = jsonObject.getString("action");
				if(action.equals("closeWebview")) {
					// Called on WebView's JavaBridge thread; WebView methods need the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							close();
						}
					});
				}
				else if(action.equals("closeWebviewWhenApplicationWillEnterForeground")) {
					// No WebView call is made here, so the flag can be set directly on the bridge
					// thread; the actual close waits for the next onResume.
					finishOnResume = true;
				}
			} 
			catch (JSONException e) {
				// Malformed JSON is only logged, and the page stays open.
				e.printStackTrace();
			}
		}
	}
}
