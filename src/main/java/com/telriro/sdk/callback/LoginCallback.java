package com.telriro.sdk.callback;

/**
 * onSuccess hands over the uid, vtoken and vtime that User also holds.
 */
public interface LoginCallback {

	public void onSuccess(String uid, String vtoken, String vtime, String username);

	public void onCancel();

}
