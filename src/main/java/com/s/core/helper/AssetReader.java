package com.s.core.helper;

import android.content.Context;

import com.telriro.sdk.helper.FileHelper;

public final class AssetReader {
	/**The asset's text (line breaks dropped), or null when it is missing.*/
	public static String readAsset(Context context, String path) {
		return FileHelper.openAssetsTextFile(context, path);
	}
}
