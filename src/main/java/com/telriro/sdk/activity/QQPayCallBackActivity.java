/*
 * Receives QQ payment results. It gets an IOpenApi for DataCenter's qqAppId and passes the
 * launching intent, or a later one from onNewIntent, to handleIntent, which reports back through
 * onOpenResponse. A PayResponse is reported to DataCenter's mPayCallback as success, as cancel
 * when retCode is -1, or as failure with retMsg. Any other response type is reported as a failure.
 * Each non-null response also broadcasts "action.sdk.close_pay" and finishes the activity.
 */
package com.telriro.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.telriro.sdk.utils.DataCenter;
import com.telriro.sdk.utils.ToastUtil;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class QQPayCallBackActivity extends Activity implements IOpenApiListener {

	IOpenApi mIOpenApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DataCenter.getInstance().mIOpenApi != null) {
			mIOpenApi = DataCenter.getInstance().mIOpenApi;
		}
		// This assignment replaces the value taken from DataCenter above, so the field always
		// holds the factory's instance for qqAppId.
		mIOpenApi = OpenApiFactory.getInstance(this, DataCenter.getInstance().qqAppId);
		mIOpenApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Updates getIntent() to the latest intent before it is handled.
		setIntent(intent);
		mIOpenApi.handleIntent(intent, this);
	}

	@Override
	public void onOpenResponse(BaseResponse response) {
		// A null response returns at once, with no callback, broadcast or finish.
		if (response == null) {
			return;
		}
			if (response instanceof PayResponse) {
				PayResponse payResponse = (PayResponse) response;
				String info = " apiName:" + payResponse.apiName
						+ " serialnumber:" + payResponse.serialNumber
						+ " isSucess:" + payResponse.isSuccess()
						+ " retCode:" + payResponse.retCode
						+ " retMsg:" + payResponse.retMsg;
				
				if (payResponse.isSuccess()) {
					if (DataCenter.getInstance().mPayCallback != null) {
						DataCenter.getInstance().mPayCallback.onSuccess();
					}
					LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action.sdk.close_pay"));
				}else {
					
					// retCode -1 means cancel: it shows a toast and calls onCancel. Any other
					// failing code, such as -2, calls onFail with retMsg.
					if (payResponse.retCode == -1) {
						ToastUtil.showShortToast("取消支付");
					}
					
					if (DataCenter.getInstance().mPayCallback != null) {
						if (payResponse.retCode == -1) {
							DataCenter.getInstance().mPayCallback.onCancel();
						} else {
							DataCenter.getInstance().mPayCallback.onFail(payResponse.retMsg);
						}
					}
					LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action.sdk.close_pay"));
					
				}
				
			} else {
				// Non-payment responses are reported through onFail with this fixed message.
				String message = "response is not PayResponse";
				if (DataCenter.getInstance().mPayCallback != null) {
					DataCenter.getInstance().mPayCallback.onFail(message);
				}
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action.sdk.close_pay"));
			}
			
			finish();
	}
}
