/*
 * Shows messages in a toast built from the "layout_toast" layout, found by name through
 * ResourceUtil, with the text in its "tv_toast" view; showComToast uses the platform's plain text
 * toast instead.
 */
package com.telriro.sdk.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telriro.sdk.Sakura;

public class ToastUtil {

	private static Toast mToast;
	private static TextView mTextView;

	public static void showShortToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(String msg) {
		showToast(msg, Toast.LENGTH_LONG);
	}

	private static void showToast(String msg, int duration) {
		Context context = Sakura.getInstance().getContext();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(ResourceUtil.getLayout(context, "layout_toast"), null);

		mTextView = view.findViewById(ResourceUtil.getId(context, "tv_toast"));
		mTextView.setText(msg);

		// One Toast object is kept and reused; each call swaps in a freshly inflated view, centres
		// it and sets the duration before showing it.
		if (mToast == null) {
			mToast = new Toast(Sakura.getInstance().getContext());
		}

		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setDuration(duration);
		mToast.setView(view);
		mToast.show();
	}

	public static void showComToast(String msg) {
		Toast.makeText(Sakura.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
}
