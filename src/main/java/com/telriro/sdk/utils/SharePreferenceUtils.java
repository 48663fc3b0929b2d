/*
 * Writes one string into the SDK's private "telriro_sdk" preferences through Sakura's context;
 * apply saves it in the background.
 */
package com.telriro.sdk.utils;

import android.content.Context;

import com.telriro.sdk.Sakura;

public class SharePreferenceUtils {
	private static final String NAME = "telriro_sdk";

	public static void saveString(String key, String value) {
		Sakura.getInstance().getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE)
				.edit().putString(key, value).apply();
	}
}
