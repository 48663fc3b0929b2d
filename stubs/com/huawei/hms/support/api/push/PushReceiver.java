/*
 * Stand-in for the Huawei HMS push receiver base (not served; push services are not rebuilt
 * here): a BroadcastReceiver that logs each push broadcast it is sent.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("PushReceiver", "push broadcast " + intent);
    }
}
