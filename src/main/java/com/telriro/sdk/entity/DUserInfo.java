/*
 * Holds one saved account: username, password, uid, qktime, qktoken, mobile and LoginType. It
 * round-trips through JSONObject using the same keys in toJson and in the JSON constructor, so the
 * output of one can rebuild the other. getType/setType and getLoginType/setLoginType both read and
 * write the same LoginType field.
 */
package com.telriro.sdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class DUserInfo {


	public String username;
	public String password;
	public String uid;
	public String qktime;
	public String qktoken;
	public String mobile;
	public int LoginType;

	

	/**
	 * On Android, put with a null value removes the key, so a null username is omitted here and
	 * comes back as "" when read by the JSON constructor. A JSONException is printed and whatever
	 * was filled so far is returned.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("username", username);
			json.put("password", password);
			json.put("uid", uid);
			json.put("qktime", qktime);
			json.put("qktoken", qktoken);
			json.put("LoginType", LoginType);
			json.put("mobile", mobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * The opt methods return "" or 0 for missing keys instead of throwing; a null json makes the
	 * first call throw, which is caught and leaves every field at its default.
	 */
	public DUserInfo(JSONObject json) {
		try {
			this.username = json.optString("username");
			this.password = json.optString("password");
			this.uid = json.optString("uid");
			this.qktime = json.optString("qktime");
			this.qktoken = json.optString("qktoken");
			this.LoginType = json.optInt("LoginType");
			this.mobile = json.optString("mobile");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public DUserInfo() {
		super();

	}
	
	public int getType() {
		return LoginType;
	}

	public void setType(int type) {
		this.LoginType = type;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getQktime() {
		return qktime;
	}

	public void setQktime(String qktime) {
		this.qktime = qktime;
	}

	public String getQktoken() {
		return qktoken;
	}

	public void setQktoken(String qktoken) {
		this.qktoken = qktoken;
	}

	public int getLoginType() {
		return LoginType;
	}

	public void setLoginType(int loginType) {
		LoginType = loginType;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	@Override
	public String toString() {
		return "UserInfo [LoginType=" + LoginType + ", username="
				+ username + ", password=" + password + ", uid=" + uid
				+ ", qktime=" + qktime + ", qktoken=" + qktoken + "], mobile="
				+ mobile + "]";
	}
}
