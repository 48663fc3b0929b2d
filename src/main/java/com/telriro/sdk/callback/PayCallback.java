/*
 * Listener reporting payment success, failure with a message, or cancellation.
 */
package com.telriro.sdk.callback;

public interface PayCallback {
	public void onSuccess();

	public void onFail(String message);

	public void onCancel();
}
