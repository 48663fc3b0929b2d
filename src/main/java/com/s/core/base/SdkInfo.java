/*
 * Returns fixed identifying strings for the SDK: its version, its platform name, and the name
 * Logger2 uses as its log tag.
 */
package com.s.core.base;

public final class SdkInfo {
	public static String getSDKVersion() {
		return "2.5";
	}
	
	public static String getPlatform() {
		return "android";
	}
	
	public static String getSdkName() {
		return "SpadeSDK";
	}
}
