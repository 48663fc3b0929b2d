/* Stand-in for the NetEase IM SDK: an audio file; its url is set when the service has it (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONObject;

public class AudioAttachment implements MsgAttachment {
    private final String path;
    private final long duration;
    private String url;

    public AudioAttachment(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toJson(boolean send) {
        return "{\"path\":" + JSONObject.quote(path) + ",\"url\":" + JSONObject.quote(url) + ",\"dur\":" + duration + "}";
    }
}
