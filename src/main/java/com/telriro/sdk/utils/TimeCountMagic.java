/*
 * Runs one shared countdown that ticks each second and reports the remaining whole seconds to a
 * single listener. startCount builds a new TimeCount from millis, onTick and onFinish keep
 * isCounting up to date and call the listener, and stopCount ends the count early.
 */
package com.telriro.sdk.utils;

import android.os.CountDownTimer;

public class TimeCountMagic {
	
	private OnCountingListener mListener;
	private boolean isCounting = false;
	private TimeCount timer;
	private static TimeCountMagic instance;
	private long millis;
	private int currentSeccond;
	
	private TimeCountMagic() {
		
	}
	
	public static TimeCountMagic getInstance() {
		if (instance == null) {
			instance = new TimeCountMagic();
		}
		return instance;
	}
	
	public interface OnCountingListener {
		public void onCounting(int currentSeccond);
	}
	
	public boolean isCounting() {
		return isCounting;
	}
	
	/**
	 * 开始计时
	 * @param seccond 计时时间
	 */
	public void startCount(int seccond) {
		// A call made while a countdown is running is ignored, so the length can only change after
		// the count ends or stopCount is called.
		if (!isCounting) {
			millis = seccond * 1000;
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			isCounting = true;
			timer = new TimeCount();
			timer.start();
		}
	}
	
	public void stopCount() {
		if (timer != null) {
			timer.cancel();
			// Calling onFinish directly makes the listener also receive 0 when the count is
			// stopped early.
			timer.onFinish();
			timer = null;
		}
		isCounting = false;
	}
	
	public void setOnCountingListener(OnCountingListener listener) {
		mListener = listener;
	}
	
	class TimeCount extends CountDownTimer {
        public TimeCount() {
            super(millis, 1000);// 倒计时
        }
        @Override
        public void onFinish() {// 结束倒计时
        	isCounting = false;
        	if (mListener != null) {
        		mListener.onCounting(0);
        	}
        }
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程
        	isCounting = true;
        	// Truncates to whole seconds: 2500 ms left reports 2.
        	currentSeccond = (int) (millisUntilFinished / 1000);
        	if (mListener != null) {
        		mListener.onCounting(currentSeccond);
        	}
        }
        
    }
	
}
