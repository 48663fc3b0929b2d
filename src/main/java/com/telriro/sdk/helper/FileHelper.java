/*
 * Reads files bundled in the app's assets: openAssetsFile opens a stream, returning null if
 * opening fails, and openAssetsTextFile reads that stream into one string.
 */
package com.telriro.sdk.helper;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class FileHelper {

	/**
	 * Returns null when the asset cannot be opened and "" for an empty file. Lines are joined with
	 * no separator, so "a\nb" becomes "ab"; a read error keeps the lines read so far.
	 */
	public static String openAssetsTextFile(Context context, String fileName) {
		String text = null;
		InputStream is = openAssetsFile(context, fileName);
		if (is != null) {
			text = "";
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			try {
				while ((line = br.readLine()) != null) {
					text = text + line;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return text;
	}

	public static InputStream openAssetsFile(Context context, String fileName) {
		InputStream is = null;
		try {
			is = context.getAssets().open(fileName);
		} catch (IOException e) {
		}
		return is;
	}
}
