/* Stand-in for the NetEase IM SDK: a friend (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk.friend.model;

public class Friend {
    private final String account;

    public Friend(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
