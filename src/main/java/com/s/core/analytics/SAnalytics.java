/*
 * Sends analytics and client events through RequestSender using request type 2, and logs whether
 * the server accepted each one. The generic sender only notifies its listener when the parsed
 * response reports success. The network-report and Lua-error senders work with their stores: after
 * any server reply, the sent record is removed from its store. On a transport failure the Lua
 * error string is saved back to its store, while the NetConfig is left untouched.
 */
package com.s.core.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.s.core.base.Logger2;
import com.s.core.entity.ApiResponse;
import com.s.core.entity.NetConfig;
import com.s.core.helper.LuaErrorStore;
import com.s.core.helper.NetConfigStore;
import com.s.core.net.RequestSender;
import com.s.core.net.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public final class SAnalytics {
	
	/**
	 * The listener may be null, and it fires only when ApiResponse reports success; server
	 * rejections and transport failures are only logged.
	 */
	public static void sendData(Context context, final String action, final Map<String, String> pars, final SAnalyticsListener listener) {
		RequestSender.send(context, 2, action, pars, new ResponseCallback() {
			@Override
			public void onSuccess(String response) {
				ApiResponse res = new ApiResponse(response);
				if(res.success) {
					Logger2.info("Analytics " + action + " 提交成功");
					if(listener != null) {
						listener.onSuccess(res);
					}
				}
				else {
					Logger2.error("Analytics " + action + " 提交失败，error is " + res.errorMessage);
				}
			}

			@Override
			public void onFailure(int code, String error) {
				Logger2.error("Analytics " + action + " 提交失败，error is " + error);
			}
		});
	}
	
	public static void sendData(final Context context, final String action, final Map<String, String> pars) {
		try {
			// Posting to the main looper makes the send start on the main thread whatever thread
			// calls this; the catch covers only creating the handler and posting, not errors
			// inside run.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					sendData(context, action, pars, null);
				}
			});
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void sendReportData(final Context context, final NetConfig netConfig) {
		if(netConfig == null) {
			return;
		}
		
		Map<String, String> pars = netConfig.getParams();
		// Tags the report as a network event before it is sent under the "clientevent" action.
		pars.put("event_name", "network");
		RequestSender.send(context, 2, "clientevent", pars, new ResponseCallback() {
			@Override
			public void onSuccess(String response) {
				ApiResponse res = new ApiResponse(response);
				if(res.success) {
					Logger2.info("reportData clientevent 提交成功");
				}
				else {
					Logger2.error("reportData clientevent 提交失败，error is " + res.errorMessage);
				}
				// Removed after any server reply, whether or not it reported success; on a
				// transport failure the record stays where it was.
				NetConfigStore.getInstance(context).remove(netConfig);
			}

			@Override
			public void onFailure(int code, String error) {
				Logger2.error("reportData clientevent 提交失败，error is " + error);	
			}
		});	
	}
	
	public static void sendLuaErrorData(final Context context, final String dataStr) {
		// Null or empty strings are never sent or stored.
		if(TextUtils.isEmpty(dataStr)) {
			return;
		}
		
		Map<String, String> pars = new HashMap<String, String>();
		pars.put("event_name", "gameLuaError");			
		pars.put("lua_err_data", dataStr);
		RequestSender.send(context, 2, "clientevent2", pars, new ResponseCallback() {
			@Override
			public void onSuccess(String response) {
				ApiResponse res = new ApiResponse(response);
				if(res.success) {
					Logger2.info("reportData clientevent2 提交成功");
				}
				else {
					Logger2.error("reportData clientevent2 提交失败，error is " + res.errorMessage);
				}
				// Any server reply counts as delivered, so the string is dropped from the store
				// even when the server rejects it.
				LuaErrorStore.getInstance(context).remove(dataStr);
			}

			@Override
			public void onFailure(int code, String error) {
				Logger2.error("reportData clientevent2 提交失败，error is " + error);
				// Kept in the store after a transport failure so it can be sent again later.
				LuaErrorStore.getInstance(context).save(dataStr);
			}		
		});	
	}
}
