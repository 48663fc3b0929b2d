/* Stand-in for the NetEase IM SDK: an event listener (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T event);
}
