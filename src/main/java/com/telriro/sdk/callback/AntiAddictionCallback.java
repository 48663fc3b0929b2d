/*
 * Single-method listener that receives a message string through onResult.
 */
package com.telriro.sdk.callback;

public interface AntiAddictionCallback {

	public void onResult(String message);

}
