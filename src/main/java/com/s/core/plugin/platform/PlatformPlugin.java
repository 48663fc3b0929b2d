package com.s.core.plugin.platform;

import com.s.core.plugin.PluginBase;

import java.util.Map;

/**
 * The account and pay platform plugin. Its results reach the callback registered in SPlugin under
 * PlatformPlugin.class.
 */
public abstract class PlatformPlugin extends PluginBase {
	public abstract String getPlatformKey();

	public abstract String getPlatformSDKVersion();

	/**Extra params sent with every framework request.*/
	public abstract Map<String, String> getCustomRequestParams();

	public abstract boolean isLogined();

	public abstract void doLogin();

	public abstract void doAccountSwitch();

	public abstract void doExit();

	public abstract void doPay(Map<String, String> payInfo);

	public abstract void setRoleInfo(Map<String, String> roleInfo);

	public abstract void onRoleLevelUpgrade(int level);

	public abstract void doAntiAddictionQuery();
}
