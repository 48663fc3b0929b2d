/* Stand-in for the NetEase IM SDK: system-message types (the service runs in process, see com.netease.nimlib.sdk.NimServer). */
package com.netease.nimlib.sdk.msg.constant;

public enum SystemMessageType {
    AddFriend, ApplyJoinTeam, DeclineTeamInvite, TeamInvite, RejectTeamApply
}
