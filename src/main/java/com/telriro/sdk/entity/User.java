/*
 * Holds the logged-in session's uid, vtoken and vtime as public strings.
 */
package com.telriro.sdk.entity;

public class User {
	public String uid;
	public String vtoken;
	public String vtime;// 时间

}
