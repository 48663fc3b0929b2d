package com.heitao.framework;

import android.app.Activity;

import com.s.core.base.SdkConfig;
import com.s.core.entity.AppInfo;
import com.s.core.plugin.PluginManager;

import java.util.Map;

import org.json.JSONObject;

public final class SpadeSDK {
    /**The sdkParams.json key whose value, when set, replaces the API URL given to setApiURL.*/
    public static final String API_URL_KEY = "api_url";

    private static SpadeSDK instance;

    public static synchronized SpadeSDK getInstance() {
        if (instance == null) {
            instance = new SpadeSDK();
        }
        return instance;
    }

    public void setDebug(boolean debug) {
        SdkConfig.getInstance().setDebug(debug);
    }

    /**The framework server's base URL, ending with "/".*/
    public void setApiURL(String url) {
        SdkConfig.getInstance().setApiURL(url);
    }

    /**appInfo: "direction" ("0" landscape, otherwise portrait). Loads and starts the plugins.*/
    public void init(Activity activity, Map<String, String> appInfo) {
        AppInfo info = new AppInfo();
        try {
            info.orientation = Integer.parseInt(appInfo.get("direction"));
        } catch (NumberFormatException e) {
            info.orientation = 0;
        }
        SdkConfig.getInstance().setAppInfo(info);
        JSONObject sdkParams = SdkConfig.getInstance().loadSdkParams(activity);
        if (sdkParams != null && sdkParams.optString(API_URL_KEY).length() > 0) {
            setApiURL(sdkParams.optString(API_URL_KEY));
        }
        PluginManager.getInstance().init(activity);
    }
}
