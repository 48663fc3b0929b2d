package com.s.plugin.platform.push.huawei;

import com.huawei.hms.support.api.push.PushReceiver;

/**
 * [接收华为推送消息]
 */
public class HuaweiPushReceiver extends PushReceiver {
}
