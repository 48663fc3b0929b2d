/* Stand-in for the NetEase IM SDK: the system-message inbox (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk.msg;

import java.util.List;

import com.netease.nimlib.sdk.msg.model.SystemMessage;

public interface SystemMessageService {
    int querySystemMessageUnreadCountBlock();

    List<SystemMessage> querySystemMessagesBlock(int offset, int limit);

    void deleteSystemMessage(long messageId);
}
