/* Stand-in for the NetEase IM SDK: a user's info (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk.uinfo.model;

public class NimUserInfo {
    private final String account;
    private final String extension;

    public NimUserInfo(String account, String extension) {
        this.account = account;
        this.extension = extension;
    }

    public String getAccount() {
        return account;
    }

    public String getExtension() {
        return extension;
    }
}
