/* Stand-in for the NetEase IM SDK: chat-room message builders (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk.chatroom;

import java.io.File;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * This stub offers only custom, text and audio builders, unlike the SDK class, which also builds
 * image, video and other message kinds.
 */
public class ChatRoomMessageBuilder {
    public static ChatRoomMessage createChatRoomCustomMessage(String roomId, MsgAttachment attachment) {
        return NimServer.message(roomId, SessionTypeEnum.ChatRoom, MsgTypeEnum.custom, null, attachment);
    }

    public static ChatRoomMessage createChatRoomTextMessage(String roomId, String text) {
        return NimServer.message(roomId, SessionTypeEnum.ChatRoom, MsgTypeEnum.text, text, null);
    }

    public static ChatRoomMessage createChatRoomAudioMessage(String roomId, File file, long duration) {
        return NimServer.message(roomId, SessionTypeEnum.ChatRoom, MsgTypeEnum.audio, null,
                new AudioAttachment(file.getAbsolutePath(), duration));
    }
}
