/* Stand-in for the NetEase IM SDK: a chat room as its members see it (the app sends its fields to Lua by reflection) (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk.chatroom.model;

public class ChatRoomInfo {
    private String roomId;
    private String name;
    private String creator;
    private int onlineUserCount;

    public ChatRoomInfo(String roomId, String name, String creator, int onlineUserCount) {
        this.roomId = roomId;
        this.name = name;
        this.creator = creator;
        this.onlineUserCount = onlineUserCount;
    }

    public String getRoomId() {
        return roomId;
    }
}
