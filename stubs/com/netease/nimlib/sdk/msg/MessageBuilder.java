/* Stand-in for the NetEase IM SDK: message builders (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk.msg;

import java.io.File;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageBuilder {
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        NimServer.Msg anchor = NimServer.message(sessionId, sessionType, null, null, null);
        anchor.time = time;
        return anchor;
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, MsgAttachment attachment) {
        return NimServer.message(sessionId, sessionType, MsgTypeEnum.custom, null, attachment);
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return NimServer.message(sessionId, sessionType, MsgTypeEnum.text, text, null);
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration) {
        return NimServer.message(sessionId, sessionType, MsgTypeEnum.audio, null,
                new AudioAttachment(file.getAbsolutePath(), duration));
    }
}
