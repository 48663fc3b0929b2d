/* Stand-in for the NetEase IM SDK: one member in a chat room (the app sends its fields to Lua by reflection) (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk.chatroom.model;

public class ChatRoomMember {
    private String roomId;
    private String account;
    private String nick;
    private long enterTime;

    public ChatRoomMember(String roomId, String account, String nick, long enterTime) {
        this.roomId = roomId;
        this.account = account;
        this.nick = nick;
        this.enterTime = enterTime;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
