package org.cocos2dx.nim;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's custom message: a JSON object from Lua, sent as it is. The same class parses it back
 * when a custom message arrives; text that is not a JSON object gives an empty one.
 */
public class CustomAttachmentMy implements MsgAttachment, MsgAttachmentParser {

    private JSONObject messageJson = new JSONObject();

    public void setMessageJson(JSONObject messageJson) {
        this.messageJson = messageJson;
    }

    public JSONObject getMessageJson() {
        return messageJson;
    }

    @Override
    public String toJson(boolean send) {
        return messageJson.toString();
    }

    @Override
    public MsgAttachment parse(String attach) {
        CustomAttachmentMy attachment = new CustomAttachmentMy();
        try {
            attachment.setMessageJson(new JSONObject(attach));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attachment;
    }
}
