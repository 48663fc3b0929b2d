package com.telriro.sdk.callback;

/**
 * onSuccess hands over the uid, vtime and vtoken that User also holds, and the account's mobile
 * (empty when none is bound).
 */
public interface LoginCallback {

	public void onSuccess(String uid, String vtime, String vtoken, String mobile);

	public void onCancel();

}
