/* Stand-in for the NetEase IM SDK: a message's direction (Lua reads ordinal > 0 as received) (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out, In
}
