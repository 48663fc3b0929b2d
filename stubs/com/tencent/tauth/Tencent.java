/*
 * Stand-in for the QQ Connect SDK's Tencent (QQ sign-in and share; a sign-in service no registry
 * serves). login and the shares ask the QQ app for a result (request codes 11101, 10103, 10104),
 * and this machine has no QQ app. Only an answer that comes back in an Intent reaches a listener:
 * the extra "key_response" (the answer's JSON) gives onComplete, "key_error_code" (with
 * "key_error_msg", "key_error_detail") onError, a canceled result or no answer onCancel.
 * Nothing here signs a user in by itself.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	public static final String KEY_RESPONSE = "key_response";
	public static final String KEY_ERROR_CODE = "key_error_code";
	public static final String KEY_ERROR_MSG = "key_error_msg";
	public static final String KEY_ERROR_DETAIL = "key_error_detail";

	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		return ask(activity, "login", new Bundle(), 11101, listener);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		ask(activity, "shareToQQ", params, 10103, listener);
	}

	public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
		ask(activity, "publishToQzone", params, 10104, listener);
	}

	private int ask(Activity activity, String action, Bundle params, int requestCode, IUiListener listener) {
		Intent intent = new Intent("com.tencent.tauth." + action).setPackage("com.tencent.mobileqq")
				.putExtras(params).putExtra("app_id", token.getAppId());
		try {
			activity.startActivityForResult(intent, requestCode);
			return 0;
		} catch (ActivityNotFoundException e) {
			listener.onError(new UiError(-1, "QQ is not installed", null));
			return -1;
		}
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public QQToken getQQToken() {
		return token;
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if ((requestCode != 11101 && requestCode != 10103 && requestCode != 10104) || listener == null) {
			return false;
		}
		if (resultCode != Activity.RESULT_OK) {
			listener.onCancel();
			return true;
		}
		return handleResultData(data, listener);
	}

	public static boolean handleResultData(Intent data, IUiListener listener) {
		if (listener == null) {
			return false;
		}
		int code = data == null ? 0 : data.getIntExtra(KEY_ERROR_CODE, 0);
		String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
		if (code != 0) {
			listener.onError(new UiError(code, data.getStringExtra(KEY_ERROR_MSG), data.getStringExtra(KEY_ERROR_DETAIL)));
		} else if (response == null) {
			listener.onCancel();
		} else {
			JSONObject json;
			try {
				json = new JSONObject(response);
			} catch (JSONException e) {
				listener.onError(new UiError(-4, "bad response", response));
				return true;
			}
			listener.onComplete(json);
		}
		return true;
	}
}
