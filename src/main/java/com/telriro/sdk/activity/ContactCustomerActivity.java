/*
 * Shows a web page in a WebView sized to four fifths of the screen width and height, with a close
 * icon that finishes the activity. The address comes from the shared DataCenter singleton's mKFURL
 * when it is set, otherwise from DEFAULT_URL. A RequestDialog appears when each page starts
 * loading and is dismissed when it finishes, so links followed inside the WebView show it again.
 */
package com.telriro.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telriro.sdk.utils.DataCenter;
import com.telriro.sdk.utils.ResourceUtil;
import com.telriro.sdk.utils.ScreenUtil;
import com.telriro.sdk.view.RequestDialog;

@SuppressLint("NewApi")
public class ContactCustomerActivity extends Activity {

    /**
     * Loaded only when DataCenter.mKFURL is null.
     */
    private String DEFAULT_URL = "http://support.example/yhdzz/affiche?pfid=101&label=3";
	private RequestDialog requestDialog;

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(ResourceUtil.getLayout(this,"layout_contact_custom"));
	        
	        // Created before the WebViewClient is attached, because both page callbacks use it.
	        requestDialog = new RequestDialog(this);
	        
	        WebView mWbContact = findViewById(ResourceUtil.getId(this,"wb_contact"));
	        RelativeLayout rlContact = findViewById(ResourceUtil.getId(this,"rl_contact"));
	        ImageView ivWebClose = findViewById(ResourceUtil.getId(this,"iv_web_close"));
	        
	        // The container and the WebView get the same size: on a 1080 x 1920 screen both become
	        // 864 x 1536, since integer division gives 4*1080/5 = 864 and 4*1920/5 = 1536.
	        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(4*ScreenUtil.screenWidth()/5, 4 * ScreenUtil.screenHeight() / 5);
	        rlContact.setLayoutParams(param);

	        // The cast needs the WebView's parent in the layout to be a RelativeLayout; any other
	        // parent type throws ClassCastException here.
	        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mWbContact.getLayoutParams();
	        mParams.width = 4 * ScreenUtil.screenWidth() / 5;
	        mParams.height = 4 * ScreenUtil.screenHeight() / 5;
	        mWbContact.setLayoutParams(mParams);
	        WebSettings webSettings =mWbContact.getSettings();
	        webSettings.setJavaScriptEnabled(true);
	        webSettings.setTextZoom(100);
	        webSettings.setUseWideViewPort(true);
	        webSettings.setLoadWithOverviewMode(true); 
	        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	        
	        mWbContact.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	        // Passing true also deletes cached disk files, so each opening of this screen fetches
	        // the page again.
	        mWbContact.clearCache(true);
	        
	        mWbContact.setWebViewClient(new WebViewClient() {
	        	@Override
	        	public void onPageFinished(WebView view, String url) {
	        		super.onPageFinished(view, url);
	        		requestDialog.dismiss();
	        	}
	        	@Override
	        	public void onPageStarted(WebView view,String url,Bitmap favicon){
	        		super.onPageStarted(view, url, favicon);
	        		requestDialog.show();
	        	}
	        		
			});
	        
	        // Only null selects the default address; any non-null value, even an empty string, is
	        // passed to loadUrl as it is.
	        if (DataCenter.getInstance().mKFURL != null) {
	        	mWbContact.loadUrl(DataCenter.getInstance().mKFURL);
	        }else {
	        	mWbContact.loadUrl(DEFAULT_URL);
			}
	        
	        ivWebClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	 }
}
