/*
 * Stand-in for the QQ wallet SDK's OpenApiFactory (billing; not served). Its IOpenApi hands a
 * payment to the QQ app, which is absent here, so nothing is ever paid by it. Only an answer
 * that comes back to the "qwallet<appId>" scheme, e.g.
 * qwallet<appId>://pay?retCode=0&retMsg=..&serialNumber=.., reaches the listener.
 */
package com.tencent.mobileqq.openpay.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {

	public static IOpenApi getInstance(Context context, String appId) {
		return new OpenApi(context, appId);
	}

	private static class OpenApi implements IOpenApi {
		private static final String QQ_PACKAGE = "com.tencent.mobileqq";
		private final Context context;
		private final String appId;

		OpenApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean isMobileQQInstalled() {
			try {
				context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean isMobileQQSupportApi(String apiName) {
			return "pay".equals(apiName) && isMobileQQInstalled();
		}

		@Override
		public boolean execApi(PayApi api) {
			if (!api.checkParams()) {
				return false;
			}
			Intent intent = new Intent("com.tencent.mobileqq.openpay.PAY").setPackage(QQ_PACKAGE)
					.putExtra("appId", api.appId).putExtra("serialNumber", api.serialNumber)
					.putExtra("tokenId", api.tokenId).putExtra("callbackScheme", api.callbackScheme);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			try {
				context.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean handleIntent(Intent intent, IOpenApiListener listener) {
			Uri uri = intent == null ? null : intent.getData();
			if (uri == null || !uri.isHierarchical() || !("qwallet" + appId).equals(uri.getScheme())) {
				return false;
			}
			PayResponse response = new PayResponse();
			response.apiName = "pay";
			response.serialNumber = uri.getQueryParameter("serialNumber");
			response.retMsg = uri.getQueryParameter("retMsg");
			try {
				response.retCode = Integer.parseInt(uri.getQueryParameter("retCode"));
			} catch (NumberFormatException e) {
				response.retCode = -9999; // no answer the code knows: unpaid
			}
			listener.onOpenResponse(response);
			return true;
		}
	}
}
