/*
 * Holds process-wide SDK settings in a lazily created singleton: app info, the debug flag, the API
 * base URL, the spare URL list and its index, and JSON parameters read once from a bundled asset.
 * getLanguage and getApiURL read AppInfo fields, so setAppInfo must be called before either is
 * used. The API URL is resolved from the app's region on first use and cached, though setApiURL
 * can replace it. Other classes, such as Logger2 and the web activity, read their settings through
 * getInstance.
 */
package com.s.core.base;

import android.content.Context;
import android.text.TextUtils;

import com.s.core.entity.AppInfo;
import com.s.core.helper.AssetReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkConfig {
	private boolean apiUrlChanged;
	private boolean screenShotEnabled;
	public final String spareUrlChangedKey = "spare_url_changed";
	
	private int certificationColor;
	private boolean overseas; //是否是海外(默认false)
	private boolean netReportEnabled;
	private boolean isDebug;
	private AppInfo appInfo;
	private JSONObject jsonSDKParams;
	private final String platformKey = "platform"; 
	private final String shareKey = "share";
	
	//api相关
	private boolean useSpareURL; //是否使用备用url
	/**
	 * An empty string means the URL has not been resolved yet; getApiURL fills it from the region
	 * on its first call.
	 */
	private String apiURL = "";
	/**
	 * Starts as an empty array, so getSpareURLs returns a non-null value until setSpareURLs is
	 * given null.
	 */
	private String[] spareURLs = new String[0];
	/**
	 * Stored as given; nothing here checks it against the length of spareURLs.
	 */
	private int spareURLIndex;
	
	private static SdkConfig instance;
	private SdkConfig() {
		
	}
	public final static SdkConfig getInstance() {
		// Created on the first call and shared by every later caller.
		if(instance == null) {
			instance = new SdkConfig();
		}
		return instance;
	}
	
	public final int getCertificationColor() {
		return certificationColor;
	}

	public final void setCertificationColor(int certificationColor) {
		this.certificationColor = certificationColor;
	}

	public final boolean isDebug() {
		return isDebug;
	}

	public final void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public final AppInfo getAppInfo() {
		return appInfo;
	}

	public final void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}
	
	public final JSONObject loadSdkParams(Context context) {
		// The parsed object is cached only after a successful parse; a missing, empty or invalid
		// asset returns null and causes the file to be read again on the next call.
		if(jsonSDKParams == null) {
			String json = AssetReader.readAsset(context, "SResources/sdkParams.json");
			if(json != null && json.length() > 0) {
				try {
					jsonSDKParams = new JSONObject(json);
				} 
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonSDKParams;
	}
	
	public final JSONObject getPlatformParams(Context context) {
		// Returns the "platform" object when the key exists, or the whole params object when it
		// does not; if "platform" exists but is not an object, optJSONObject yields null.
		return loadSdkParams(context) == null ? null : loadSdkParams(context).has(platformKey) ? loadSdkParams(context).optJSONObject(platformKey) : loadSdkParams(context);
	}
	
	public final JSONArray getShareParams(Context context) {
		// Returns the "share" array, or null when the params are missing or the value is absent or
		// not an array.
		return loadSdkParams(context) == null ? null : loadSdkParams(context).optJSONArray(shareKey);
	}
	
	public final String getLanguage() {
		String language;
		// Maps the numeric language to a tag; for example, 2 gives "en", and any value outside 0
		// to 8 falls back to "zh-cn".
		switch (getAppInfo().language) {
		case 0:
			language = "zh-cn";
			break;
			
		case 1:
			language = "zh-tw";
			break;
				
		case 2:
			language = "en";
			break;	
			
		case 3:
			language = "th";
			break;	
			
		case 4:
			language = "ko";
			break;

		case 5:
			language = "fr";
			break;
			
		case 6:
			language = "de";
			break;
			
		case 7:
			language = "es";
			break;
			
		case 8:
			language = "in";
			break;
			
		default:
			language = "zh-cn";
			break;
		}
		return language;
	}
	
	public String getApiURL() {
		// The URL is resolved only while it is empty; for example, region 101 picks the partner-b
		// base, and an unknown region falls back to the region 0 base. Calling setApiURL with an
		// empty string makes the next call resolve it again.
		if(TextUtils.isEmpty(apiURL))
		{
			switch (getAppInfo().region) {
			case 0:
				apiURL = "https://region0.example/";
				break;
			case 1:
				apiURL = "https://region1.example/";
				break;
			case 2:
				apiURL = "https://region2.example/";
				break;
			case 3:
				apiURL = "https://region3.example/";
				break;
			case 4:
				apiURL = "https://region4.example/";
				break;	
				
			case 100:
				apiURL = "https://partner-a.example/";
				break;
			case 101:
				apiURL = "https://partner-b.example/";
				break;	
			case 102:
				apiURL = "https://partner-c.example/";
				break;
				
			default:
				apiURL = "https://region0.example/";
				break;
			}
		}
		return apiURL;
	}
	
	public void setApiURL(String apiURL) {
		this.apiURL = apiURL;
	}
	
	public String[] getSpareURLs() {
		return spareURLs;
	}
	
	public void setSpareURLs(String[] spareURLs) {
		this.spareURLs = spareURLs;
	}
	
	public int getSpareURLIndex() {
		return spareURLIndex;
	}
	
	public void setSpareURLIndex(int spareURLIndex) {
		this.spareURLIndex = spareURLIndex;
		
		// Each change of the spare index is logged at info level.
		Logger2.info("this.spareURLIndex=" + this.spareURLIndex);
	}
	
	public boolean isOverseas() {
		return overseas;
	}
	public void setOverseas(boolean overseas) {
		this.overseas = overseas;
	}
	
	public void setScreenShotEnabled(boolean screenShotEnabled) {
		this.screenShotEnabled = screenShotEnabled;
	}
	
	public boolean isNetReportEnabled() {
		return netReportEnabled;
	}
	public void setNetReportEnabled(boolean netReportEnabled) {
		this.netReportEnabled = netReportEnabled;
	}
	
	public boolean isUseSpareURL() {
		return useSpareURL;
	}
	public void setUseSpareURL(boolean useSpareURL) {
		this.useSpareURL = useSpareURL;
	}
	
	public boolean isApiUrlChanged() {
		return apiUrlChanged;
	}
	
	public void setApiUrlChanged(boolean apiUrlChanged) {
		this.apiUrlChanged = apiUrlChanged;
	}
}
