package com.telriro.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.widget.Button;

/**
 * 倒计时工具类
 */

public class CountDownTimerUtil extends CountDownTimer {

	private Context context;

	private Button btTimer; // 用于显示倒计时的按钮

	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to
	 *            {@link #start()} until the countdown is done and
	 *            {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive {@link #onTick(long)}
	 *            callbacks.
	 */
	public CountDownTimerUtil(Context context, Button button, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.context = context;
		this.btTimer = button;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (context == null || ((Activity) context).isFinishing() || btTimer == null) {
			this.cancel();
			return;
		}

		btTimer.setClickable(false);
		btTimer.setText("已发送(" + millisUntilFinished / 1000 + "s)");
		btTimer.setBackgroundResource(ResourceUtil.getDrawable(context, "shape_solid_dark_grad_radius5"));

		btTimer.setText(new SpannableString(btTimer.getText().toString()));

	}

	@Override
	public void onFinish() {
		if (context == null || ((Activity) context).isFinishing() || btTimer == null) {
			return;
		}
		btTimer.setBackgroundResource(ResourceUtil.getDrawable(context, "shape_solid_light_red_radius5"));
		btTimer.setClickable(true);
		btTimer.setText("发送验证码");
	}

}
