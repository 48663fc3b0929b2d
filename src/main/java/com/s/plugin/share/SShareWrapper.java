/*
 * Builds the set of per-platform share handlers when the module starts, and routes lifecycle
 * callbacks and share requests to them. init matches each configured entry's socialId against a
 * fixed table of ids and class names, loads each matching class by reflection, and keeps the
 * instance only if its prepare returns true. onNewIntent and onActivityResult pass to every kept
 * handler. The single-target doShare maps a target code to a socialId and forwards the request to
 * the first handler with that id. The handler list is the shared state, and release empties it, so
 * shares after release report that nothing is configured.
 */
package com.s.plugin.share;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.s.core.base.Logger2;
import com.s.core.base.SdkConfig;
import com.s.core.base.ToastHelper;
import com.s.core.callback.SPlugin;
import com.s.core.plugin.PluginManager;
import com.s.core.plugin.platform.PlatformPlugin;
import com.s.core.plugin.share.SIShareFinal;
import com.s.core.plugin.share.SharePluginBase;
import com.s.plugin.share.base.ShareBase;
import com.s.plugin.share.message.ShareMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SShareWrapper extends SharePluginBase {
	
	/**
	 * Filled by init, read by the routing methods, and emptied by init and release.
	 */
	private List<ShareBase> shareInstances = new ArrayList<>();

	/**初始化分享模块*/
	@Override
	public void init(Activity act) {
		super.init(act);
		// Clearing first means a repeated init rebuilds the list instead of adding handlers on top
		// of the old ones.
		shareInstances.clear();
		JSONArray shareParams = SdkConfig.getInstance().getShareParams(getActivity());
		// A config that is absent or has zero entries goes to the else branch.
		if(null != shareParams && shareParams.length() > 0){
			try {
				List<Map<String, String>> supportedSocials = getSupportedSocials();
				if(null != supportedSocials && supportedSocials.size() > 0){
					// Each config entry is checked against every table row. If two config entries
					// share a socialId, two handlers with that id are kept, and getShareInstance
					// returns the one added first.
					for(int i = 0; i < shareParams.length(); i++) {
						JSONObject shareParamItem = shareParams.getJSONObject(i);
						for(int j = 0; j < supportedSocials.size(); j++){
							Map<String, String> supportedSocial = supportedSocials.get(j);
							final int socialId = Integer.parseInt(supportedSocial.get("socialId"));
							// The try wraps the whole loop. If an entry lacks socialId or a class
							// is not found, the remaining entries are skipped, but handlers
							// already added stay in the list.
							if(shareParamItem.getInt("socialId") == socialId) {
								String className = supportedSocial.get("className");
								Log.e("demo", className);
								Class<?> clazz = Class.forName(className);
								// The class must extend ShareBase and have an accessible
								// no-argument constructor.
								ShareBase instance = (ShareBase)clazz.newInstance();
								Log.e("demo base", instance.toString());
								// prepare receives this entry's config so the handler can read its
								// own keys. When it returns false, the handler is dropped and its
								// id is logged.
								if(null != instance && instance.prepare(act, socialId, shareParamItem)) {
									shareInstances.add(instance);
									Log.e("demo add", className);
								}
								else {
									Logger2.error("分享Id:" + socialId + "初始化失败");
								}
							}
						}
					}
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			catch (InstantiationException e) {
				e.printStackTrace();
			}
			catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		else {
			// With no config, only the demo platform builds every table handler. Because the try
			// sits inside the loop here, a failing class skips only itself.
			if (isDemo()) {
				List<Map<String, String>> supports = getSupportedSocials();
				for(Map<String, String> support : supports) {
					String className = support.get("className");
					try {
						int socialId = Integer.parseInt(support.get("socialId"));
						Class<?> clazz = Class.forName(className);
						ShareBase instance = (ShareBase)clazz.newInstance();
						// The params are null on this path, so prepare must accept null.
						if(null != instance && instance.prepare(act, socialId, null)){
							shareInstances.add(instance);
						}
					} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {}
				}
			}
			else {
				Logger2.warn("未配置分享参数(未使用分享模块请忽略此警告)");
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Every handler sees every intent; nothing here filters by platform.
		for (ShareBase shareInstance : shareInstances) {
			shareInstance.onNewIntent(intent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (ShareBase shareInstance : shareInstances) {
			shareInstance.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected final void release() {
		shareInstances.clear();
	}
	
	/**
	 * 获取ShareSDK版本
	 */
	@Override
	public final String getShareSDKVersion() {
		return "1.0.0";
	}
	
	/**
	 * A fixed table that maps ids 0 to 3 to handler class names, held as strings. It is rebuilt on
	 * each call.
	 */
	private final List<Map<String, String>> getSupportedSocials() {
		List<Map<String, String>> supportSocials = new ArrayList<>();
		{
			Map<String, String> config = new HashMap<>();
			config.put("socialId", "0"); //weixin
			config.put("className", "com.s.plugin.share.wechat.SShareWechat");
			supportSocials.add(config);
		}
		{
			Map<String, String> config = new HashMap<>();
			config.put("socialId", "1"); //qq
			config.put("className", "com.s.plugin.share.qq.SShareQQ");
			supportSocials.add(config);
		}
		{
			Map<String, String> config = new HashMap<>();
			config.put("socialId", "2"); //sina
			config.put("className", "com.s.plugin.share.sina.SShareSina");
			supportSocials.add(config);
		}
		{
			Map<String, String> config = new HashMap<>();
			config.put("socialId", "3"); //facebook
			config.put("className", "com.s.plugin.share.facebook.SShareFacebook");
			supportSocials.add(config);
		}
		return supportSocials;
	}
	
	/**
	 * Maps a target code to a socialId: 100 or 101 gives 0, 102 or 103 gives 1, 104 gives 2, and
	 * 105 gives 3. Any other code returns null. For example, to=103 gives socialId 1, which
	 * returns the first kept handler with id 1, or null if none was prepared.
	 */
	private final ShareBase getShareInstance(int to) {
		int socialId = -1;
		switch(to) {
		case 100:
		case 101:
			socialId = 0;
			break;
		case 102:
		case 103:
			socialId = 1;
			break;
		case 104:
			socialId = 2;
			break;
		case 105:
			socialId = 3;
			break;
		default:
			break;
		}
		if(-1 != socialId) {
			for(ShareBase shareInstance : shareInstances) {
				if(socialId == shareInstance.socialId) {
					return shareInstance;
				}
			}
		}
		return null;
	}
	
	/**
	 * When the list is empty, reports code 1 with a ShareMessage through the SIShareFinal callback
	 * before returning false.
	 */
	private final boolean isValid() {
		boolean valid = null != shareInstances && shareInstances.size() > 0;
		if(!valid) SPlugin.getInstance().getCallback(SIShareFinal.class)._callback(1, ShareMessage.create("未配置分享参数111?").toResult());
		return valid;
	}
	
	private final boolean isDemo() {
		PlatformPlugin pluginPlatform = (PlatformPlugin)PluginManager.getInstance().getPlugin(PlatformPlugin.class);
		// Counts as demo only when the platform key is "demo" and its SDK version is "2.1".
		if(null != pluginPlatform && "demo".equals(pluginPlatform.getPlatformKey()) && "2.1".equals(pluginPlatform.getPlatformSDKVersion())) {
			return true;
		}
		return false;
	}

	@Override
	public final void doShare(Map<String, Object> info) {
		// After super, the only work here is the empty-list check; info is not passed to any
		// handler.
		super.doShare(info);
		isValid();
	}

	@Override
	public final void doShare(Map<String, Object> info, int social) {
		super.doShare(info, social);
		if(isValid()) {
			ShareBase instance = getShareInstance(social);
			if (null != instance) {
				// The raw target code is passed on, so a handler can tell apart codes that share
				// an id, such as 100 and 101.
				instance.doShare(info, social);
			}
			else {
				ToastHelper.show(getActivity(), "不支持或未配置" + social + "的分享");
			}
		}
	}

	@Override
	public final void doShare(Map<String, Object> info, int[] socials) {
		// Like the single-map overload, this only checks that handlers exist.
		super.doShare(info, socials);
		isValid();
	}
}
