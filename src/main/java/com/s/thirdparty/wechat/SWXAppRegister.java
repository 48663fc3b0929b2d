/*
 * On any broadcast it receives, creates a WeChat API with the app id held by SWXHandler and
 * registers it. That id is null unless SWXHandler.init has already run in this process.
 */
package com.s.thirdparty.wechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**向微信注册App*/
public class SWXAppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String wxAppId = SWXHandler.getInstance().getWxAppId();
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, wxAppId, true);
		msgApi.registerApp(wxAppId);
	}
}
