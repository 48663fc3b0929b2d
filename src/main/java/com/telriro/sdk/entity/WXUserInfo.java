package com.telriro.sdk.entity;

/**
 * The WeChat tokens of a new user, kept for the bind screens (weixin/login3).
 */
public class WXUserInfo {
	private String access_token;
	private String refresh_token;
	private String openid;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}
}
