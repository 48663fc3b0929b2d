/* Stand-in for the NetEase IM SDK: a call's answer (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
