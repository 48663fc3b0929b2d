/*
 * Receives WeChat Open SDK callbacks for payment: onCreate builds an IWXAPI and hands it the
 * launching intent, and onNewIntent does the same for a reused instance, so the SDK then calls
 * onReq or onResp on this activity. onResp forwards a pay result to the callback held in the
 * DataCenter singleton and sends the local broadcast "action.sdk.close_pay" to the screen that
 * started the payment. The activity closes itself after every response.
 */
package com.telnoto.cljj.official.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.telriro.sdk.utils.DataCenter;
import com.telriro.sdk.utils.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps later getIntent calls in step with the intent just
		// handled.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("1111", "onPayFinish, errCode = " + resp.errCode);
		
		// Only pay responses are reported; responses of any other type skip straight to finish.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)
        {

			switch (resp.errCode) {
				// 0 is the SDK's success code, -1 a general error and -2 a user cancel; each of
				// the three cases notifies the callback only if one is set, then broadcasts the
				// close message.
				case 0:
                {
					// 回调支付成功
					if(DataCenter.getInstance().mPayCallback != null){
						DataCenter.getInstance().mPayCallback.onSuccess();
					}
					// 发送关闭支付消息到Activity
					LocalBroadcastManager.getInstance(WXPayEntryActivity.this).sendBroadcast(new Intent("action.sdk.close_pay"));
					break;
				}

				case -1:
                {
					// 回调支付错误
					if(DataCenter.getInstance().mPayCallback != null){
						DataCenter.getInstance().mPayCallback.onFail(resp.errStr);
					}
					// 发送关闭支付消息到Activity
					LocalBroadcastManager.getInstance(WXPayEntryActivity.this).sendBroadcast(new Intent("action.sdk.close_pay"));
					break;
				}

				case -2:
                {
					// 回调取消支付
					if(DataCenter.getInstance().mPayCallback != null){
						DataCenter.getInstance().mPayCallback.onFail("取消支付");
					}
					ToastUtil.showShortToast("取消支付");
					// 发送关闭支付消息到Activity
					LocalBroadcastManager.getInstance(WXPayEntryActivity.this).sendBroadcast(new Intent("action.sdk.close_pay"));
					break;
				}

				// Any other error code sends neither a callback nor the close broadcast.
				default:
					break;
			}
		}
		// Runs for every response, so this activity never stays on screen.
		finish();
	}
}
