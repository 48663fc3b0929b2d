/*
 * Application subclass whose startup first runs XBNimSDKManager's setup and then calls
 * NIMClient.init with login info from getLoginInfo and the options from XBCache. getLoginInfo
 * reads the cached account and token only to log them and returns null.
 */
package org.cocos2dx.lua;

import android.util.Log;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.s.plugin.platform.SPlatformApplication;

public class XBApplication extends SPlatformApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化
        XBNimSDKManager.initNimSDK(this);

        Log.d("XBNimSDKManager","NIMClient.init");
        // SDK初始化
        NIMClient.init(this, getLoginInfo(), XBCache.getSDKOptions());
    }

    private LoginInfo getLoginInfo() {

        String account = XBCache.getUserAccount();
        String token = XBCache.getUserToken();
        // The token is masked as "***" in the log, or logged as null when absent.
        Log.d("XBNimSDKManger","ACCOUNT:"+account+"。。tokne:"+(token == null ? null : "***"));

        return null;
    }
}
