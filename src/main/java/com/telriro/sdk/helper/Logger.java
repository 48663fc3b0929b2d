/*
 * Wraps android.util.Log under the fixed tag "SDKV3". The short methods v, d, i, w and e forward
 * to private helpers, which log only when the static DEBUG flag is true and the message is
 * non-null.
 */
package com.telriro.sdk.helper;

import android.util.Log;

public class Logger {
	public static final String TAG = "SDKV3";

	/**
	 * Public and mutable, false by default. Callers set it to true to get any output from v, d, i,
	 * w or e.
	 */
	public static boolean DEBUG = false;

	public Logger() {
	}

	public static void print(Throwable throwable) {
		if (!DEBUG || throwable == null) {
			return;
		}
		if (throwable != null) {
			String s = Log.getStackTraceString(throwable);
		}
	}

	public static void v(String s) {
		verbose(TAG, s);
	}

	public static void d(String s) {
		debug(TAG, s);
	}

	public static void i(String s) {
		info(TAG, s);
	}

	public static void w(String s) {
		warning(TAG, s);
	}

	public static void e(String s) {
		error(TAG, s);
	}

	private static void verbose(String tag, String msg) {
		if (DEBUG && msg != null) {
			Log.v(tag, msg);
		}
	}

	private static void debug(String tag, String msg) {
		if (DEBUG && msg != null) {
			Log.d(tag, msg);
		}
	}

	private static void info(String tag, String msg) {
		if (DEBUG && msg != null) {
			Log.i(tag, msg);
		}
	}

	private static void warning(String tag, String msg) {
		if (DEBUG && msg != null) {
			Log.w(tag, msg);
		}
	}

	private static void error(String tag, String msg) {
		if (DEBUG && msg != null) {
			Log.e(tag, msg);
		}
	}

}
