package org.cocos2dx.lua;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The IM bridge's cache: the last login, kept in SharedPreferences for the next start, and the
 * user infos that the IM service pushes, which getUserInfo reads before asking the service.
 */
public class XBCache {

    private static Context context;
    private static final Map<String, NimUserInfo> users = new ConcurrentHashMap<String, NimUserInfo>();

    public static void setContext(Context _context) {
        context = _context.getApplicationContext();
    }

    public static SDKOptions getSDKOptions() {
        return new SDKOptions();
    }

    public static String getUserAccount() {
        return prefs().getString("account", null);
    }

    public static String getUserToken() {
        return prefs().getString("token", null);
    }

    public static void saveLoginInfo(String account, String token) {
        prefs().edit().putString("account", account).putString("token", token).apply();
    }

    public static NimUserInfo getUserInfo(String account) {
        return users.get(account);
    }

    public static void addOrUpdateUsers(List<NimUserInfo> userInfos, boolean notify) {
        for (NimUserInfo userInfo : userInfos) {
            users.put(userInfo.getAccount(), userInfo);
        }
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("nim_login", Context.MODE_PRIVATE);
    }
}
