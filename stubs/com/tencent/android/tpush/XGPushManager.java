/*
 * Stand-in for the Tencent XG push SDK's registration (not served; push services are not rebuilt
 * here). registerPush reads the app's XG_V2_ACCESS_ID / XG_V2_ACCESS_KEY meta-data, fails without
 * them or without a connected network, and otherwise gives this app and device a token made from the access id, the package and
 * the device's ANDROID_ID. The outcome reaches the callback on the main thread.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class XGPushManager {
    public static final int ERROR_NO_ACCESS = 10001;
    public static final int ERROR_NO_NETWORK = 10002;

    public static void registerPush(final Context context, final XGIOperateCallback callback) {
        Bundle meta = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data: fails below
        }
        final long accessId = meta == null ? 0 : meta.getInt("XG_V2_ACCESS_ID");
        final String accessKey = meta == null ? null : meta.getString("XG_V2_ACCESS_KEY");
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessId <= 0 || accessKey == null || accessKey.isEmpty()) {
                    callback.onFail(null, ERROR_NO_ACCESS, "XG_V2_ACCESS_ID / XG_V2_ACCESS_KEY not set");
                    return;
                }
                if (!online) {
                    callback.onFail(null, ERROR_NO_NETWORK, "network unavailable");
                    return;
                }
                String seed = accessId + ":" + context.getPackageName() + ":" + deviceId;
                String token = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
                XGPushConfig.prefs(context).edit().putString("token", token).apply();
                callback.onSuccess(token, 0);
            }
        });
    }
}
