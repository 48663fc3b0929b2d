/*
 * Moves request results onto the main thread: each method posts a Runnable to the main looper that
 * calls the wrapped RequestCallback, and does nothing when that callback is null. Success and
 * failure dismiss the waiting dialog first.
 */
package com.telriro.sdk.network;

import android.os.Handler;
import android.os.Looper;

import com.telriro.sdk.utils.DialogUtil;

public class MainThreadHandler extends Handler {

	private RequestCallback callback;

	public MainThreadHandler(RequestCallback callback) {
		super(Looper.getMainLooper());
		this.callback = callback;
	}

	public void onSuccess(final HttpResult result) {
		if (callback != null) {
			this.post(new Runnable() {
				public void run() {
					DialogUtil.dismissDialog();
					callback.onSuccess(result);
				}
			});
		}
	}

	public void onFailure(final int errorCode, final String msg) {
		if (callback != null) {
			this.post(new Runnable() {
				@Override
				public void run() {
					DialogUtil.dismissDialog();
					callback.onFailure(errorCode, msg);
				}
			});
		}
	}

	/**
	 * Unlike the other two methods, this does not dismiss the dialog.
	 */
	public void onLoading(final long current, final long length) {
		if (callback != null) {
			this.post(new Runnable() {
				@Override
				public void run() {
					callback.onLoading(current, length);
				}
			});
		}
	}

}
