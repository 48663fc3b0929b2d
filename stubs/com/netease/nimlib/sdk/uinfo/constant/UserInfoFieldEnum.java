/* Stand-in for the NetEase IM SDK: user-info fields (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk.uinfo.constant;

public enum UserInfoFieldEnum {
    EXTEND
}
