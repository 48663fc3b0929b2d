/*
 * Process-wide holder of a single Tencent client, created on the first init. Later init calls keep
 * that client whatever appId they pass, and getTencent returns null until init has run.
 */
package com.s.thirdparty.qq;

import android.content.Context;

import com.tencent.tauth.Tencent;

public class SQQHandler {
	
	private static SQQHandler instance;
	private Tencent tencent;
	
	public Tencent getTencent() {
		return tencent;
	}
	
	/**单例*/
	public static SQQHandler getInstance() {
		if(null == instance) {
			instance = new SQQHandler();
		}
		return instance;
	}
	
	/**初始化*/
	public void init(Context context, String appId) {
		if(null == tencent){
			tencent = Tencent.createInstance(appId, context);
		}
	}
}
