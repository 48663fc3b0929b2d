/*
 * Shows and dismisses a single waiting dialog held in a static field, so at most one is up at a
 * time. The overloads without a context use Sakura's context. Each overload fills in a null
 * message and a non-cancelable default before reaching the full version.
 */
package com.telriro.sdk.utils;

import android.app.Activity;
import android.content.Context;

import com.telriro.sdk.Sakura;
import com.telriro.sdk.view.RequestDialog;

public class DialogUtil {
	private static RequestDialog dialog;

	public static void showWaitingDialog() {
		showWaitingDialog(Sakura.getInstance().getContext());
	}

	public static void showWaitingDialog(String msg) {
		showWaitingDialog(Sakura.getInstance().getContext(), msg);
	}

	public static void showWaitingDialog(String msg, boolean cancelable) {
		showWaitingDialog(Sakura.getInstance().getContext(), msg, cancelable);
	}

	public static void showWaitingDialog(Context context) {
		showWaitingDialog(context, null);
	}

	public static void showWaitingDialog(Context context, String msg) {
		showWaitingDialog(context, msg, false);
	}

	public static void showWaitingDialog(Context context, String msg, boolean cancelable) {
		// Only an Activity that is not finishing can host the dialog; any other context does
		// nothing.
		if (context != null && context instanceof Activity) {
			if(((Activity) context).isFinishing()){
				return;
			}
			
			// A dialog that is already showing is updated in place, even with a null message,
			// instead of a second one being stacked on top.
			if (dialog != null && dialog.isShowing()) {
				dialog.setMessage(msg);
				dialog.setCancelable(cancelable);
				return;
			}else{
				dialog = new RequestDialog(context);	
			}
			
			if (msg != null) {
				dialog.setMessage(msg);
			}

			dialog.setCancelable(cancelable);
			dialog.show();
		}
	}

	public static synchronized void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so the next call builds a new one.
		dialog = null;
	}
}
