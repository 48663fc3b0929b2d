/* Stand-in for the NetEase IM SDK: the client entry point (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {
    /** The in-process service needs nothing from the context or options; a LoginInfo logs in at once. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        if (info != null) {
            NimServer.server.login(info);
        }
    }

    public static <T> T getService(Class<T> clazz) {
        return NimServer.service(clazz);
    }
}
