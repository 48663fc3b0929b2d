/* Stand-in for the NetEase IM SDK: the result of a service call (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
