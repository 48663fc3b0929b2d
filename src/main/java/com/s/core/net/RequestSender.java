/*
 * Puts type, SDK version and OS into the form first, then the platform plugin's key and custom
 * params, then the caller's params, in that order. The request goes to the API URL + action
 * through one shared OkHttp client with 10-second timeouts. A bad URL, a network error and any
 * HTTP answer all reach the callback on the main looper.
 */
package com.s.core.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.s.core.base.Logger2;
import com.s.core.base.ParamMap;
import com.s.core.base.SdkConfig;
import com.s.core.base.SdkInfo;
import com.s.core.plugin.PluginManager;
import com.s.core.plugin.platform.PlatformPlugin;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends one framework request: a form POST to SdkConfig's API URL + action, answered on the main
 * thread.
 */
public final class RequestSender {
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS)
			.readTimeout(10, TimeUnit.SECONDS)
			.writeTimeout(10, TimeUnit.SECONDS)
			.build();

	/**type: 1 for the platform's business requests, 2 for analytics events.*/
	public static void send(final Context context, final int type, final String action, final Map<String, String> params, final ResponseCallback callback) {
		ParamMap<String, String> form = new ParamMap<String, String>();
		form.put("type", String.valueOf(type));
		form.put("sdk_version", SdkInfo.getSDKVersion());
		form.put("os", SdkInfo.getPlatform());
		// Null before the plugins are loaded; the request then goes without platform_key or custom
		// params.
		PlatformPlugin platform = (PlatformPlugin) PluginManager.getInstance().getPlugin(PlatformPlugin.class);
		if(platform != null) {
			form.put("platform_key", platform.getPlatformKey());
			putAll(form, platform.getCustomRequestParams());
		}
		putAll(form, params);
		FormBody.Builder body = new FormBody.Builder();
		for(Map.Entry<String, String> entry : form.getMap().entrySet()) {
			body.add(entry.getKey(), entry.getValue());
		}

		// The URL set by setApiURL should end with "/" so that action joins as a path. An unusable
		// URL makes Request.Builder throw IllegalArgumentException, which is caught below.
		final String url = SdkConfig.getInstance().getApiURL() + action;
		Logger2.debug("request " + url);
		Request request;
		try {
			request = new Request.Builder().url(url).post(body.build()).build();
		}
		catch (IllegalArgumentException e) {
			// Posted like every other outcome, so the callback never runs inside send itself.
			failed(callback, e.getMessage());
			return;
		}
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// String.valueOf because an IOException's message may be null.
				failed(callback, String.valueOf(e.getMessage()));
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final int code = response.code();
				// Read here on OkHttp's thread, because string() does blocking I/O and a body can
				// be read only once. The response is closed before switching threads.
				final String text = response.body() == null ? "" : response.body().string();
				response.close();
				post(new Runnable() {
					@Override
					public void run() {
						// Only 2xx succeeds. A 404 calls onFailure(404, "HTTP 404 " + body), while
						// a 200 carrying a nonzero errno still goes to onSuccess, where
						// ApiResponse judges it.
						if(code >= 200 && code < 300) {
							callback.onSuccess(text);
						}
						else {
							callback.onFailure(code, "HTTP " + code + " " + text);
						}
					}
				});
			}
		});
	}

	private static void failed(final ResponseCallback callback, final String error) {
		post(new Runnable() {
			@Override
			public void run() {
				// -1 marks that no HTTP answer came.
				callback.onFailure(-1, error);
			}
		});
	}

	private static void putAll(ParamMap<String, String> form, Map<String, String> params) {
		if(params != null) {
			for(Map.Entry<String, String> entry : params.entrySet()) {
				form.put(entry.getKey(), entry.getValue());
			}
		}
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
