package com.s.core.entity;

public class AppInfo {
	/**0 landscape, otherwise portrait.*/
	public int orientation;
	/**Index of SdkConfig.getLanguage.*/
	public int language;
	/**Picks SdkConfig's default API URL when none was set.*/
	public int region;
}
