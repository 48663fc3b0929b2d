/* Stand-in for the NetEase IM SDK: what a friend-request system message carries (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk.friend.model;

public class AddFriendNotify {
    /** Lua gets ordinal + 1: 2 a request, 3 agreed, 4 rejected. */
    public enum Event {
        RECV_ADD_FRIEND_DIRECT, RECV_ADD_FRIEND_VERIFY_REQUEST, RECV_AGREE_ADD_FRIEND, RECV_REJECT_ADD_FRIEND
    }

    private final Event event;
    private final String msg;

    public AddFriendNotify(Event event, String msg) {
        this.event = event;
        this.msg = msg;
    }

    public Event getEvent() {
        return event;
    }

    public String getMsg() {
        return msg;
    }
}
