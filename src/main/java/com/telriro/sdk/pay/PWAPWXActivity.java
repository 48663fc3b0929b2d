package com.telriro.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PWAPWXActivity extends Activity {
	private RelativeLayout baseView;
	private RelativeLayout container;
	private WebView mWebView;
	/**
	 * Passed to loadUrl as an address, not rendered as markup; it stays null when the key is
	 * missing or the JSON fails to parse.
	 */
	private String renderHtml;
	/**
	 * When non-null, sent as the Referer header on every load the WebView makes, including the
	 * first.
	 */
	private String wxRefereURL;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		try {
			JSONObject json = new JSONObject(getIntent().getStringExtra("params"));
			// The null fallback keeps missing keys null, so the null checks in initWebView choose
			// the plain load or the blank page.
			renderHtml = json.optString("render_html", null);
			wxRefereURL = json.optString("wx_referer_url", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initView();
		setContentView(baseView);
	}

	private void initView() {
		baseView = new RelativeLayout(this);
		baseView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		baseView.setBackgroundColor(Color.parseColor("#FFFFFF"));

		container = new RelativeLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.setLayoutParams(lp);
		initWebView();
		container.addView(mWebView);
		baseView.addView(container);
	}

	@JavascriptInterface
	@SuppressLint({"JavascriptInterface", "NewApi", "SetJavaScriptEnabled"})
	private void initWebView() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mWebView = new WebView(this);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setLayoutParams(lp);

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		
		// Page scripts call window.wxResult.javaMethod(msg), and the string they pass becomes the
		// resultMSG the calling activity reads.
		mWebView.addJavascriptInterface(new JsToJava(), "wxResult");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only this prefix leaves the WebView; the system resolves the view intent to
				// whichever app handles the scheme.
				if (url.startsWith("weixin://wap/pay?")) {
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} else {
					// Every other link is loaded again by hand so the Referer header goes with it;
					// returning true stops the WebView from also loading it on its own.
					if (wxRefereURL != null) {
						Map<String, String> extraHeaders = new HashMap<String, String>();
						extraHeaders.put("Referer", wxRefereURL);
						view.loadUrl(url, extraHeaders);
					} else {
						view.loadUrl(url);
					}
				}
				return true;
			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of proceeding.
				handler.cancel();
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		// With no address, an empty page is shown and only the back key can end the activity.
		if (renderHtml == null) {
			mWebView.loadDataWithBaseURL("about:blank", null, "text/html", "UTF-8", null);
		} else {
			if (wxRefereURL != null) {
				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("Referer", wxRefereURL);
				mWebView.loadUrl(renderHtml, extraHeaders);
			} else {
				mWebView.loadUrl(renderHtml);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a press counts, so auto-repeat does not send "nopay" again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onLeftBtnClick(0,"nopay");
		}
		return false;
	}

	private void onLeftBtnClick(int ResultCode ,String resultMSG) {
		Intent intent = new Intent();
		intent.putExtra("resultStatus", ResultCode);
		intent.putExtra("resultMSG", resultMSG);
		// PayActivity.onActivityResult reads resultMSG only when the result code is 3.
		setResult(3, intent);
		finish();
	}

	/**
	 * Returns true when the URL contains both substrings anywhere, in either order.
	 */
	public boolean parseScheme(String url) {
		if (url.contains("platformapi") && url.contains("startapp")) {
			return true;
		} else if (url.contains("platformapi/startapp")) {
			return true;
		} else {
			return false;
		}
	}

	public class JsToJava{
		@JavascriptInterface
		public void javaMethod(String paramFromJS){
			onLeftBtnClick(0, paramFromJS);
		}
	}
}
