/*
 * Writes log messages to Android Log, tagged with the SDK name. Only debug output depends on
 * SdkConfig's debug flag; the info, warn and error calls always write.
 */
package com.s.core.base;

import android.util.Log;

public final class Logger2 {
	public static void debug(String msg) {
		if(SdkConfig.getInstance().isDebug()) {
			Log.d(SdkInfo.getSdkName(), msg);
		}
	}
	
	public static void info(String msg) {
		Log.i(SdkInfo.getSdkName(), msg);
	}
	
	public static void warn(String msg) {
		Log.w(SdkInfo.getSdkName(), msg);
	}
	
	public static void error(String msg) {
		Log.e(SdkInfo.getSdkName(), msg);
	}
}
