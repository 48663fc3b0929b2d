/*
 * Stand-in for the callback of the Tencent XG push SDK (not served; push services are not
 * rebuilt here): the outcome of a push operation such as registerPush.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    /** data: the device token on registration. */
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
