/*
 * Reads facts about the host app's own package. The PackageInfo loaded once in the constructor
 * backs the version code, version name, package name and label getters, which return 0 or null if
 * that lookup failed. The channel comes from entry names inside the APK file, and getSHA digests
 * the first signing certificate with a fresh lookup.
 */
package com.telriro.sdk.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class PackageInfoHelper {

	private Context context;
	private PackageInfo packageInfo;

	public PackageInfoHelper(Context context) {
		this.context = context;
		try {
			packageInfo = this.context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 when the constructor's package lookup failed.
	 */
	public int getVersionCode() {
		return packageInfo != null ? packageInfo.versionCode : 0;
	}

	public String getVersionName() {
		return packageInfo != null ? packageInfo.versionName : null;
	}

	public String getPackageName() {
		return packageInfo != null ? packageInfo.packageName : null;
	}

	public String getAppName() {
		return packageInfo != null ? packageInfo.applicationInfo
				.loadLabel(context.getPackageManager()).toString() : null;
	}

	/**从META-INF目录获取渠道信息*/
	public String attainChannelFromMETAINF() {
		ZipFile zipfile = null;
		String channel = null;
		try {
			zipfile = new ZipFile(context.getApplicationInfo().sourceDir);
			Enumeration<?> enumeration = zipfile.entries();
			while (enumeration.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
				// The first entry in zip iteration order whose name starts with META-INF/channel
				// is used, even if later entries also match.
				if (zipEntry.getName().startsWith("META-INF/channel")) {
					channel = zipEntry.getName();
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
		// Strips the first two dash-separated parts: "META-INF/channel-a-b" splits into three
		// parts, so the substring starts at 16+1+2=19 and gives "b". "META-INF/channel-a-b-c"
		// gives "b-c", and a name with fewer than three parts is returned whole.
		if (null != channel) {
			String[] splits = channel.split("-");
			if (splits.length >= 3) {
				channel = channel.substring(splits[0].length() + splits[1].length() + 2);
			}
		}
		return channel;
	}
	
	/** sha1 */
	public String getSHA() {
		Signature[] signs;
		try {
			// signatures are only filled in when explicitly requested
			signs = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		if (signs == null || signs.length == 0) {
			return null;
		}
		try {
			Signature sign = signs[0];
			// "SHA" resolves to SHA-1 in Java providers. Only signs[0] is hashed. Base64.DEFAULT
			// appends a trailing newline, so a caller comparing this value against a plain string
			// may need to trim it.
			MessageDigest messageDigest = MessageDigest.getInstance("SHA");
			messageDigest.update(sign.toByteArray());
			return Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
}
