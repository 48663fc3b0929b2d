package com.telriro.sdk.utils;

import android.content.Context;

/**
 * Looks resources up by name under the app's package, so the SDK needs no R of its own. An
 * unknown name gives 0.
 */
public class ResourceUtil {

	public static int getLayout(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getDrawable(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getAnim(Context context, String name) {
		return getIdentifier(context, name, "anim");
	}

	public static String getString(Context context, String name) {
		int id = getIdentifier(context, name, "string");
		return id == 0 ? "" : context.getString(id);
	}

	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
