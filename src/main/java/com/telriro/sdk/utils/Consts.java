/*
 * Holds the SDK's fixed strings: the version, platform and tag behind getters, broadcast action
 * names, request type keys, and API base URLs with relative endpoint paths. Nested classes group
 * them. KEY's SDK fields are protected, so code outside the package reaches them through the
 * getters on Consts.
 */
package com.telriro.sdk.utils;

public class Consts {
	public static String getSDKVersion() {
		return KEY.SDK_VERSION;
	}

	public static String getSDKPlatfrom() {
		return KEY.SDK_PLATFROM;
	}

	public static String getSDKTag() {
		return KEY.SDK_TAG;
	}

	public static class Action {
		public static final String ACTION_WECHAT_LOGIN = "action.sdk.wechat_login";
		public static final String ACTION_QQ_LOGIN = "action.sdk.qq_login";
		public static final String ACTION_CLOSE_PAY = "action.sdk.close_pay";
		public static final String ACTION_CLOSE_SHARE = "action.sdk.close_share";

	}

	public static class KEY {
		protected static final String SDK_VERSION = "4.2";
		protected static final String SDK_PLATFROM = "android";
		protected static final String SDK_TAG = "SDK";

		public static final String OS_TYPE = "22";
		public static final String REGISTER = "reg";
		public static final String MOBILE_BIND = "bind";
		public static final String WX_LOGIN = "wxbind";
		public static final String QQ_LOGIN = "qqbind";
		public static final String FIND_PWD = "resetpwd";
		public static final String VISITER_LOGIN = "visiter";
		public static final String TYPE = "type";
		/**
		 * Not final, so unlike the other keys it can be reassigned at runtime.
		 */
		public static String NEW_BIND = "new_bind";

		public static final String QQ_ENTRY_TYPE = "qq_entry_type";
	}

	public static class URL {
		/**
		 * Read once from the DataCenter singleton, when URL is first initialised; a later change
		 * to DataCenter.apiURL does not update this constant.
		 */
		public static final String API_URL = DataCenter.getInstance().apiURL;
		public static final String API_URL_Second = "http://api.gamesdk.example/";

		/**
		 * These paths carry no host. Some, such as the verification-code paths, end with a slash
		 * and others do not.
		 */
		public static final String URL_MOBILE_REG = "mobile/reg";
		public static final String URL_MOBILE_BIND = "mobile/bind";
		public static final String URL_USER_LOGIN = "user/login";
		public static final String URL_FAST_LOGIN = "user/quick_login";
		public static final String URL_MOBILE_RESET_PWD = "mobile/reset_passwd";
		public static final String URL_CHANGE_BIND = "mobile/change_bind";
		public static final String URL_VERCODE_CHECK = "mobile/vercode_check/";
		public static final String URL_VERCODE_GET = "mobile/vercode_get/";
		public static final String URL_VISITER_LOGIN = "user/exp_login";
		public static final String URL_WX_LOGIN = "weixin/login";
		public static final String URL_WX_LOGIN3 = "weixin/login3";
		public static final String URL_QQ_LOGIN = "qq/login";
		public static final String URL_QQ_LOGIN3 = "qq/login3";
		public static final String URL_Init = "app/init";
		public static final String URL_PAY_INIT = "pay/init";
		/**
		 * Not final, so unlike the other paths it can be replaced at runtime.
		 */
		public static String URL_PAY_ORDER = "pay/order";
		public static final String URL_RELNAME_STATUS = "user/realname_status";
		public static final String URL_RELNAME_VERTIFY = "user/realname_verify";
		public static final String URL_STATS = "stats/client";
	}

}
