/*
 * A mutable holder for a QQ user's profile and tokens, with one plain getter and setter per field
 * and no checks. Any field is null until its setter runs.
 */
package com.telriro.sdk.entity;

/**
 * A QQ user as the QQ sign-in hands it on, kept until the qq/login answer is known.
 */
public class QQUserInfo {
	private String openid;
	private String gender;
	/**
	 * Kept as text, so nothing here parses it or checks its range.
	 */
	private String year;
	private String figureurl_qq_2;
	private String city;
	private String province;
	private String nickname;
	/**
	 * Both tokens are held as given. toString is not overridden, so printing the object shows
	 * neither token.
	 */
	private String access_token;
	private String pay_token;

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getFigureurl_qq_2() {
		return figureurl_qq_2;
	}

	public void setFigureurl_qq_2(String figureurl_qq_2) {
		this.figureurl_qq_2 = figureurl_qq_2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getPay_token() {
		return pay_token;
	}

	public void setPay_token(String pay_token) {
		this.pay_token = pay_token;
	}
}
