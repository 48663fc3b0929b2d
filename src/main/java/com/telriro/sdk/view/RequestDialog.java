package com.telriro.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The waiting dialog: a spinner with an optional message, shown while a request or a page loads.
 */
public class RequestDialog extends Dialog {
	private TextView tvMessage;

	public RequestDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(0xCC000000);
		layout.addView(new ProgressBar(context));
		tvMessage = new TextView(context);
		tvMessage.setTextColor(Color.WHITE);
		tvMessage.setVisibility(View.GONE);
		layout.addView(tvMessage);
		setContentView(layout);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
	}

	/** Shows the message under the spinner; null or empty hides it. */
	public void setMessage(String message) {
		tvMessage.setText(message);
		tvMessage.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
	}
}
