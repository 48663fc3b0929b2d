/* Stand-in for the NetEase IM SDK: the online-state event type (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk.event.model;

public class NimOnlineStateEvent {
    public static final int EVENT_TYPE = 1;
}
