package com.telriro.sdk.utils;

import android.util.DisplayMetrics;

import com.telriro.sdk.Sakura;

/**
 * Screen sizes and unit conversions, from the metrics of the context given to Sakura.init.
 */
public class ScreenUtil {

	private static DisplayMetrics metrics() {
		return Sakura.getInstance().getContext().getResources().getDisplayMetrics();
	}

	public static int screenWidth() {
		return metrics().widthPixels;
	}

	public static int screenHeight() {
		return metrics().heightPixels;
	}

	public static int dip2px(float dp) {
		return (int) (dp * metrics().density + 0.5f);
	}

	public static int px2dip(float px) {
		return (int) (px / metrics().density + 0.5f);
	}

	public static int sp2px(float sp) {
		return (int) (sp * metrics().scaledDensity + 0.5f);
	}

	/** Scales a size from a 750 px wide design to the screen width. */
	public static int getPixelWith750(float px) {
		return (int) (px * screenWidth() / 750f + 0.5f);
	}
}
