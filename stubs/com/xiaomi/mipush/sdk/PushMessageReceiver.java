/*
 * Stand-in for the Xiaomi push receiver base (not served; push services are not rebuilt here): a
 * BroadcastReceiver that logs each push broadcast it is sent.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("PushMessageReceiver", "push broadcast " + intent);
    }
}
