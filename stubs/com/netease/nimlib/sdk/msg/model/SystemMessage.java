/* Stand-in for the NetEase IM SDK: a system message in an account's inbox (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SystemMessageType;

/**
 * Immutable here, unlike the SDK's SystemMessage, which also keeps status and unread state with
 * setters such as setStatus.
 */
public class SystemMessage {
    private final long messageId;
    private final SystemMessageType type;
    private final String fromAccount;
    private final String targetId;
    private final String attach;
    private final Object attachObject;
    private final long time;

    public SystemMessage(long messageId, SystemMessageType type, String fromAccount, String targetId, String attach, Object attachObject, long time) {
        this.messageId = messageId;
        this.type = type;
        this.fromAccount = fromAccount;
        this.targetId = targetId;
        this.attach = attach;
        this.attachObject = attachObject;
        this.time = time;
    }

    public long getMessageId() {
        return messageId;
    }

    public SystemMessageType getType() {
        return type;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getAttach() {
        return attach;
    }

    public Object getAttachObject() {
        return attachObject;
    }

    public long getTime() {
        return time;
    }
}
