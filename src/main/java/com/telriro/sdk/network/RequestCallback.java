/*
 * Callers must handle success and failure, while onLoading progress is optional and does nothing
 * unless overridden.
 */
package com.telriro.sdk.network;

public abstract class RequestCallback {

    public abstract void onSuccess(HttpResult result);

    public abstract void onFailure(int httpCode, String errorMsg);

    public void onLoading(long current, long total) {

    }
}
