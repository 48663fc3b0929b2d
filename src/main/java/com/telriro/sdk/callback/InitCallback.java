/*
 * Reports initialization as onSuccess, or onFail with code and message.
 */
package com.telriro.sdk.callback;

public interface InitCallback {
	public void onSuccess();

	public void onFail(int code, String error);
}
