/*
 * Wraps a lazily created ProgressDialog that the user cannot cancel. show and dismiss both post
 * their work to the context's main looper, so they can be called from any thread. show first
 * queues a dismiss, and because both tasks go to the same queue, any dialog already showing is
 * closed before the new message appears.
 */
package com.s.core.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

public class LoadingDialog {
	private Context context;
	private ProgressDialog progressDialog;
	public LoadingDialog(Context context) {
		this.context = context;
	}
	public Context getContext() {
		return context;
	}
	
	public void show(final String message) {
		// This is queued ahead of the show task below on the same main looper, so it always runs
		// first.
		dismiss();
		
		Handler handler = new Handler(getContext().getMainLooper());
		handler.post(new Runnable() {	
			@Override
			public void run() {
				// Created on the first show and reused afterwards, so every message appears in one
				// dialog instance.
				if(progressDialog == null) {
					progressDialog = new ProgressDialog(getContext());
				}
				progressDialog.setMessage(message);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});
	}
	
	public void dismiss() {
		Handler handler = new Handler(getContext().getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
					progressDialog.dismiss();
				}
			}
		});
	}
}
