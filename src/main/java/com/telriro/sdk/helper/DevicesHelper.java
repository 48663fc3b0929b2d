/*
 * Collects device facts to send with requests: screen size, signs of root, network type, and ids
 * from telephony, secure settings and Wi-Fi. Every getter reads through the Context given to the
 * constructor. All of them except getScreenResolution and isDeviceRooted wrap their platform calls
 * in a try and turn a failure or a null into "" through orEmpty, so a caller can put the result
 * straight into a request.
 */
package com.telriro.sdk.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Device facts sent with each request. The getters never throw and give "" for what the device
 * will not tell (the telephony ids need READ_PHONE_STATE, and are refused from Android 10 on).
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DevicesHelper {

	private Context context;

	public DevicesHelper(Context context) {
		this.context = context;
	}

	// Example: a 1080 by 2340 screen with separator "x" gives "1080x2340"; nothing is caught here.
	public String getScreenResolution(String separator) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + separator + dm.heightPixels;
	}

	// True when the build tags contain test-keys or an su file exists at one of these three paths;
	// an su placed anywhere else is not found.
	public boolean isDeviceRooted() {
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
			return true;
		}
		for (String path : new String[] { "/system/bin/su", "/system/xbin/su", "/sbin/su" }) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	public String getNetworkType() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// A network that is present but not connected gives "" as well, so the type name, such
			// as "WIFI", is only sent while connected.
			return info != null && info.isConnected() ? info.getTypeName() : "";
		} catch (Exception e) {
			return "";
		}
	}

	/** The IMSI, or else the network operator. */
	public String getSubscriberId() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return orEmpty(tm.getSubscriberId());
		} catch (Exception e) {
			// The operator code is tried only when reading the IMSI throws, for example without
			// the permission; a null IMSI gives "" with no fallback.
			try {
				return orEmpty(tm.getNetworkOperator());
			} catch (Exception e1) {
				return "";
			}
		}
	}

	public String getDevicesId() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return orEmpty(tm.getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public String getAndroidId() {
		try {
			return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
			return "";
		}
	}

	public String getMacAddress() {
		try {
			// Taken from the application context, since fetching the Wi-Fi service from an
			// activity context can leak that activity on older Android versions.
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return orEmpty(wm.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
