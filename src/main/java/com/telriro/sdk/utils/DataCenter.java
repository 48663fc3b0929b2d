/*
 * Keeps one process-wide instance that holds the SDK's shared state: the context, app ids and key,
 * registered callbacks, login and user data, third-party API handles, payment items and the API
 * base URL. Other code reads and writes the public fields directly through getInstance. Two
 * helpers sit alongside this state: one reads a channel id from the installed APK's entry names,
 * and the other throttles repeated calls by method name.
 */
package com.telriro.sdk.utils;

import android.content.Context;

import com.telriro.sdk.callback.AntiAddictionCallback;
import com.telriro.sdk.callback.BindMoblieCallback;
import com.telriro.sdk.callback.InitCallback;
import com.telriro.sdk.callback.LoginCallback;
import com.telriro.sdk.callback.LogoutCallback;
import com.telriro.sdk.callback.PayCallback;
import com.telriro.sdk.entity.DUserInfo;
import com.telriro.sdk.entity.PayInfo;
import com.telriro.sdk.entity.QQUserInfo;
import com.telriro.sdk.entity.WXUserInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.tauth.Tencent;

import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DataCenter {

	private static DataCenter mInstance = null;

	public Context mContext = null;

	public String publicKey = null;
	public String qqAppId = null;
	public String wxAppId = null;

	public InitCallback mInitCallback = null;
	public LoginCallback mLoginCallback = null;
	public PayCallback mPayCallback = null;
	public AntiAddictionCallback mRealnameCallback = null;
	public BindMoblieCallback mBindMoblieCallback;
	public LogoutCallback mLogoutCallback;

	public String mLoginType = null;
	public String mPrivateUrl;
	public String mQktoken;
	public String mQktime;
	public IWXAPI mWXAPI;
	public QQUserInfo mQQUserInfo;
	public WXUserInfo mWXUserInfo;
	public DUserInfo mUserInfo;
	public String mRoleName;
	public String mRoleLevel;
	public Tencent mTencent;
	public IOpenApi mIOpenApi;
	public String mKFURL;
	public List<PayInfo> mPayInfos;
	public String menuData = null;

	public String mChannelId = "";
	
	private final int LOGIN_TIME_INTERVAL = 2000;
	private long mLastTimeOfCallDoLoginMethod = 0;
	public String wxShow = "0";
	public String qqShow = "0";
	/**
	 * Consts.URL.API_URL copies this value when that class is first initialised.
	 */
	public String apiURL = "http://v2api.gamesdk.example/";

	/**
	 * Created lazily on the first call, with no locking.
	 */
	public static DataCenter getInstance() {
		if (null == mInstance) {
			mInstance = new DataCenter();
		}
		return mInstance;
	}

	private DataCenter() {

	}

	/** 在META-INF中获取渠道信息 */
	public String attainChannelFromMETAINF(Context ctx) {
		// Scans the APK's entries for the first name that starts with META-INF/channel; if none is
		// found, or reading fails, the string stays empty.
		String channelStr = "";
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(ctx.getApplicationInfo().sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				if (entryName.startsWith("META-INF/channel")) {
					channelStr = entryName;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// 渠道文件名以 "-" 分隔，去掉前两段后剩余部分即为渠道号
		String[] parts = channelStr.split("-");
		// Example: "META-INF/channel-a-xy-7" yields "xy-7", because later dashes are kept. Fewer
		// than three segments, including the empty string, gives "".
		if (parts.length >= 3) {
			channelStr = channelStr.substring(parts[0].length() + parts[1].length() + 2);
		} else {
			channelStr = "";
		}
		return channelStr;
	}

	/**
	 * methodName must not be null, because switching on a null String throws. Only "login" is
	 * throttled: a call within 2000 ms of the last accepted one returns false and leaves the
	 * timestamp unchanged. Any other name keeps lastTime and interval at 0 and returns true.
	 */
	public boolean isValidCallMethod(String methodName) {
		long lastTime = 0;
		int interval = 0;
		long currentTime = System.currentTimeMillis();
		switch (methodName) {
		case "login":
			lastTime = mLastTimeOfCallDoLoginMethod;
			interval = LOGIN_TIME_INTERVAL;
			break;
		}
		if ((currentTime - lastTime) <= interval) {
			return false;
		} else {
			switch (methodName) {
			case "login":
				mLastTimeOfCallDoLoginMethod = currentTime;
				break;
			}
			return true;
		}

	}
}
