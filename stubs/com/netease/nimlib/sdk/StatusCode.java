/* Stand-in for the NetEase IM SDK: the client's online status (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, LOGINED;

    public int getValue() {
        return ordinal();
    }
}
