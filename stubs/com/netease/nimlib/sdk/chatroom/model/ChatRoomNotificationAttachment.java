/* Stand-in for the NetEase IM SDK: a chat-room notification (the in-process service sends none) (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;

public abstract class ChatRoomNotificationAttachment extends NotificationAttachment {
}
