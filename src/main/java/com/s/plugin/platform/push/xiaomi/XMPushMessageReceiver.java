package com.s.plugin.platform.push.xiaomi;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * [接收小米推送消息]
 */
public class XMPushMessageReceiver extends PushMessageReceiver {
}
