/* Stand-in for the NetEase IM SDK: an attachment's transfer state (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk.msg.constant;

public enum AttachStatusEnum {
    def, transferred, fail
}
