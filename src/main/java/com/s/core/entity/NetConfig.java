package com.s.core.entity;

import com.s.core.base.ParamMap;
import com.s.core.base.SdkConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**A failed framework request, kept for the network report (SAnalytics.sendReportData).*/
public class NetConfig {
	private final ParamMap<String, String> params = new ParamMap<String, String>();

	public NetConfig(String url, int code, String error) {
		params.put("url", url);
		params.put("code", String.valueOf(code));
		params.put("error", error);
		params.put("time", String.valueOf(System.currentTimeMillis()));
		params.put(SdkConfig.getInstance().spareUrlChangedKey, SdkConfig.getInstance().isApiUrlChanged() ? "1" : "0");
	}

	/**A fresh copy, so a caller's additions do not change the stored record.*/
	public Map<String, String> getParams() {
		return new HashMap<String, String>(params.getMap());
	}

	@Override
	public String toString() {
		return new JSONObject(params.getSortedMap()).toString();
	}
}
