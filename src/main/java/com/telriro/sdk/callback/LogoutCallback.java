/*
 * Listener with a single no-argument onLogout notification method.
 */
package com.telriro.sdk.callback;

public interface LogoutCallback {

	public void onLogout();

}
