/*
 * Receives WeChat callback intents and passes requests and responses to SWXHandler, which hands
 * them to its observers. The activity finishes after each response. SWXHandler.init must have run
 * first, because getWXApi returns null before then.
 */
package com.s.thirdparty.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**解析微信各种回调，然后利用Handler分发出去*/
public class SBaseWXEntryActivity extends Activity implements IWXAPIEventHandler {

	private SWXHandler handler = SWXHandler.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler.getWXApi().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent instead of the one that created the
		// activity.
		setIntent(intent);
		handler.getWXApi().handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		handler.onReq(req);
	}

	@Override
	public void onResp(BaseResp resp) {
		handler.onResp(resp);
		finish();
	}
}
