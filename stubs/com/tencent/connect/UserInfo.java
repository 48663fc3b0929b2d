/*
 * Stand-in for the QQ Connect SDK's UserInfo (the QQ profile query of a sign-in service). It answers
 * from the token it was given, on the main thread: a valid session gets its openid and empty
 * profile fields (no profile service here), anything else an error.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (token == null || !token.isSessionValid()) {
					listener.onError(new UiError(100030, "token is not valid", null));
					return;
				}
				JSONObject json = new JSONObject();
				try {
					json.put("ret", 0).put("openid", token.getOpenId());
					for (String key : new String[] { "nickname", "gender", "year", "province", "city", "figureurl_qq_2" }) {
						json.put(key, "");
					}
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(json);
			}
		});
	}
}
