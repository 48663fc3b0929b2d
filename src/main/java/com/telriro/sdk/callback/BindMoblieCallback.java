/*
 * Listener whose onBind receives the mobile number as a string.
 */
package com.telriro.sdk.callback;

public interface BindMoblieCallback {

	/**绑定手机号回调 */
	public void onBind(String mobile);

}
