/*
 * Singleton that holds the WeChat app id, one API instance and a list of observers. The entry
 * activity feeds callbacks into onReq and onResp, which pass them to every observer in the order
 * added. init must run before getWXApi is used.
 */
package com.s.thirdparty.wechat;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class SWXHandler {
	
	private static SWXHandler instance;
	private static final String TAG = SWXHandler.class.getSimpleName();
	
	private String wxAppId;
	private IWXAPI wxApi;
	private List<IWXAPIEventHandler> eventHandlers = new ArrayList<>();
	
	/**获取微信API*/
	public IWXAPI getWXApi() {
		return wxApi;
	}
	
	/**获取微信AppId*/
	public String getWxAppId() {
		return wxAppId;
	}

	/**单例*/
	public static SWXHandler getInstance() {
		if(null == instance) {
			instance = new SWXHandler();
		}
		return instance;
	}

	/**初始化*/
	public void init(Context context, String appId) {
		// A different app id after the first is logged and ignored. The same id again keeps the
		// existing API without re-registering.
		if(null != wxAppId && !wxAppId.equals(appId)){
			Log.e(TAG, "微信AppId与上次的不一致");
		}
		else {
			wxAppId = appId;
			if(null == wxApi){
				wxApi = WXAPIFactory.createWXAPI(context, appId, true);
				wxApi.registerApp(appId);
			}
		}
	}

	/**添加观察者，微信回调时发送消息*/
	public void addObserver(IWXAPIEventHandler eventHandler) {
		// Duplicates are ignored, so each observer receives each callback once.
		if(!eventHandlers.contains(eventHandler)){
			eventHandlers.add(eventHandler);
		}
	}

	/**移除观察者*/
	public void removeObserver(IWXAPIEventHandler eventHandler) {
		if(eventHandlers.contains(eventHandler)){
			eventHandlers.remove(eventHandler);
		}
	}

	/**移除所有观察者*/
	public void removeAllObservers() {
		eventHandlers.clear();
	}

	public void onReq(BaseReq req) {
		for (IWXAPIEventHandler eventHandler : eventHandlers) {
			eventHandler.onReq(req);
		}
	}

	public void onResp(BaseResp resp) {
		for (IWXAPIEventHandler eventHandler : eventHandlers) {
			eventHandler.onResp(resp);
		}
	}
}
