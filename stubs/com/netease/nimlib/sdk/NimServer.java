/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): the IM service can't be had here, so
 * this class is its server and its one client, in process. It keeps accounts with tokens, friends
 * and black lists, system-message inboxes, P2P, team and chat-room history, offline messages,
 * event subscriptions and user info, and fires the client's observers when their events happen.
 * Nothing is preset: a run seeds the accounts and rooms it uses (addAccount, addRoom; reset
 * empties it all), sends text as another account with sendText and enters a room as another account
 * with enterRoom.
 */
package com.netease.nimlib.sdk;

import android.net.Uri;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.event.EventSubscribeService;
import com.netease.nimlib.sdk.event.EventSubscribeServiceObserver;
import com.netease.nimlib.sdk.event.model.Event;
import com.netease.nimlib.sdk.event.model.EventSubscribeRequest;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.friend.model.AddFriendNotify;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NimServer implements AuthService, AuthServiceObserver, ChatRoomService, EventSubscribeService,
        EventSubscribeServiceObserver, FriendService, FriendServiceObserve, MsgService, MsgServiceObserve,
        SystemMessageObserver, SystemMessageService, UserService, UserServiceObserve {

    // Codes as the IM service gives them.
    static final int OK = 200, BAD_TOKEN = 302, FORBIDDEN = 403, NOT_FOUND = 404, BAD_PARAM = 414,
            NOT_LOGGED_IN = 1000, NOT_IN_ROOM = 13002;

    static NimServer server = new NimServer();

    // ---- seeding

    public static synchronized void addAccount(String account, String token, String name) {
        server.accounts.put(account, new Account(token, name));
    }

    public static synchronized void addRoom(String roomId, String name, String creator) {
        server.rooms.put(roomId, new Room(name, creator));
    }

    /** The seeded account from sends text to a room (ChatRoom) or an account (P2P), as from its own client. */
    public static synchronized void sendText(String from, String to, SessionTypeEnum sessionType, String text) {
        Msg msg = sentBy(from, message(to, sessionType, MsgTypeEnum.text, text, null));
        if (sessionType == SessionTypeEnum.ChatRoom) {
            Room room = server.rooms.get(to);
            room.history.add(msg);
            toRoomReader(room, msg);
        } else {
            server.keep(msg.stored());
        }
    }

    /** The seeded account enters a room, as from its own client; the room hears a ChatRoomMemberIn notice. */
    public static synchronized void enterRoom(String account, String roomId) {
        Room room = server.rooms.get(roomId);
        server.join(room, roomId, account);
        toRoomReader(room, sentBy(account, message(roomId, SessionTypeEnum.ChatRoom, MsgTypeEnum.notification, null,
                new ChatRoomNotificationAttachment(NotificationType.ChatRoomMemberIn, Collections.singletonList(account)))));
    }

    private static Msg sentBy(String from, Msg msg) {
        msg.fromAccount = from;
        msg.fromNick = server.accounts.get(from).name;
        msg.status = MsgStatusEnum.success;
        return msg;
    }

    /** Delivers a room message to the logged-in client while it is in that room. */
    private static void toRoomReader(Room room, Msg msg) {
        String reader = server.current;
        if (reader != null && room.members.containsKey(reader)) {
            server.fire("roomReceive", Collections.singletonList(msg.viewedBy(reader, server.parser)));
        }
    }

    /** Forgets every account, room, message and observer, and logs the client out. */
    public static synchronized void reset() {
        server = new NimServer();
    }

    // ---- server state

    private static final class Account {
        final String token, name;
        String extension;
        final Set<String> friends = new LinkedHashSet<>(), blacks = new LinkedHashSet<>(), requests = new LinkedHashSet<>();
        final LinkedList<SystemMessage> inbox = new LinkedList<>(); // newest first
        final List<Msg> offline = new ArrayList<>();
        final Map<String, Long> subscriptions = new HashMap<>(); // "type:publisher" -> expiry time

        Account(String token, String name) {
            this.token = token;
            this.name = name;
        }
    }

    private static final class Room {
        final String name, creator;
        final Map<String, ChatRoomMember> members = new LinkedHashMap<>();
        final List<Msg> history = new ArrayList<>();

        Room(String name, String creator) {
            this.name = name;
            this.creator = creator;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private final List<Msg> history = new ArrayList<>(); // P2P and team, oldest first
    private final Map<String, Event> events = new HashMap<>(); // "type:publisher" -> last event
    private long systemMessageIds;

    // ---- client state

    private String current;
    private MsgAttachmentParser parser;
    private final Map<String, List<Observer<?>>> observers = new HashMap<>();

    static synchronized <T> T service(Class<T> clazz) {
        if (clazz == ChatRoomServiceObserver.class) {
            return clazz.cast(server.roomObserver);
        }
        if (clazz.isInstance(server)) {
            return clazz.cast(server);
        }
        throw new IllegalArgumentException("no such service: " + clazz.getName());
    }

    private void observe(String event, Observer<?> observer, boolean register) {
        List<Observer<?>> list = observers.computeIfAbsent(event, k -> new CopyOnWriteArrayList<>());
        if (!register) {
            list.remove(observer);
        } else if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void fire(String event, T value) {
        for (Observer<?> observer : observers.getOrDefault(event, Collections.emptyList())) {
            ((Observer<T>) observer).onEvent(value);
        }
    }

    /** A result known when the call returns, handed to the callback when it is set. */
    static class Result<T> implements AbortableFuture<T> {
        final int code;
        final T value;

        Result(int code, T value) {
            this.code = code;
            this.value = value;
        }

        @Override
        public void setCallback(RequestCallback<T> callback) {
            // Here the callback runs at once, on the caller's thread and inside setCallback, with
            // the result fixed when the call returned; in the NetEase SDK the callback comes
            // later, once the server has answered.
            if (code == OK) {
                callback.onSuccess(value);
            } else {
                callback.onFailed(code);
            }
        }
    }

    private static <T> Result<T> result(int code, T value) {
        return new Result<>(code, value);
    }

    private Account me() {
        return current == null ? null : accounts.get(current);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    // ---- auth

    @Override
    public synchronized AbortableFuture<LoginInfo> login(final LoginInfo info) {
        if (empty(info.getAccount()) || empty(info.getToken())) {
            return result(BAD_PARAM, null);
        }
        final Account account = accounts.get(info.getAccount());
        if (account == null || !account.token.equals(info.getToken())) {
            return result(BAD_TOKEN, null);
        }
        logout();
        current = info.getAccount();
        // What arrives at login comes after the caller has heard of its success.
        return new Result<LoginInfo>(OK, info) {
            @Override
            public void setCallback(RequestCallback<LoginInfo> callback) {
                super.setCallback(callback);
                fire("online", StatusCode.LOGINED);
                fire("sync", LoginSyncStatus.BEGIN_SYNC);
                if (!account.offline.isEmpty()) {
                    List<IMMessage> offline = new ArrayList<>();
                    for (Msg m : account.offline) {
                        offline.add(m.viewedBy(current, parser));
                    }
                    account.offline.clear();
                    fire("receive", offline);
                }
                fire("sync", LoginSyncStatus.SYNC_COMPLETED);
            }
        };
    }

    @Override
    public synchronized void logout() {
        if (current == null) {
            return;
        }
        for (Room room : rooms.values()) {
            room.members.remove(current);
        }
        current = null;
        fire("online", StatusCode.UNLOGIN);
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        observe("online", observer, register);
    }

    @Override
    public void observeLoginSyncDataStatus(Observer<LoginSyncStatus> observer, boolean register) {
        observe("sync", observer, register);
    }

    // ---- events

    @Override
    public synchronized InvocationFuture<List<String>> subscribeEvent(EventSubscribeRequest request) {
        Account me = me();
        if (me == null) {
            return result(NOT_LOGGED_IN, null);
        }
        List<String> failed = new ArrayList<>();
        List<Event> values = new ArrayList<>();
        for (String publisher : request.getPublishers()) {
            if (!accounts.containsKey(publisher)) {
                failed.add(publisher);
                continue;
            }
            String key = request.getEventType() + ":" + publisher;
            me.subscriptions.put(key, now() + request.getExpiry() * 1000);
            Event last = events.get(key);
            if (last != null && last.getPublishTime() + last.getExpiry() * 1000 > now()) {
                values.add(last);
            }
        }
        if (request.isSyncCurrentValue() && !values.isEmpty()) {
            fire("event", values);
        }
        return result(OK, failed);
    }

    @Override
    public synchronized InvocationFuture<List<String>> unSubscribeEvent(EventSubscribeRequest request) {
        Account me = me();
        if (me == null) {
            return result(NOT_LOGGED_IN, null);
        }
        for (String publisher : request.getPublishers()) {
            me.subscriptions.remove(request.getEventType() + ":" + publisher);
        }
        return result(OK, new ArrayList<String>());
    }

    @Override
    public synchronized InvocationFuture<Event> publishEvent(Event event) {
        Account me = me();
        if (me == null) {
            return result(NOT_LOGGED_IN, null);
        }
        event.published(current, now());
        String key = event.getEventType() + ":" + current;
        if (!event.isBroadcastOnlineOnly()) {
            events.put(key, event);
        }
        // The only client online is the publisher's own.
        Long until = me.subscriptions.get(key);
        if (event.isSyncSelfEnable() && until != null && until > now()) {
            fire("event", Collections.singletonList(event));
        }
        return result(OK, event);
    }

    @Override
    public void observeEventChanged(Observer<List<Event>> observer, boolean register) {
        observe("event", observer, register);
    }

    // ---- chat rooms

    private ChatRoomInfo info(String roomId, Room room) {
        return new ChatRoomInfo(roomId, room.name, room.creator, room.members.size());
    }

    @Override
    public synchronized AbortableFuture<EnterChatRoomResultData> enterChatRoomEx(EnterChatRoomData data, int retryCount) {
        Room room = rooms.get(data.getRoomId());
        if (me() == null || room == null) {
            return result(me() == null ? NOT_LOGGED_IN : NOT_FOUND, null);
        }
        ChatRoomMember member = join(room, data.getRoomId(), current);
        return result(OK, new EnterChatRoomResultData(info(data.getRoomId(), room), member));
    }

    /** The account becomes a member of the room, from now. */
    private ChatRoomMember join(Room room, String roomId, String account) {
        ChatRoomMember member = new ChatRoomMember(roomId, account, accounts.get(account).name, now());
        room.members.put(account, member);
        return member;
    }

    @Override
    public synchronized InvocationFuture<ChatRoomInfo> fetchRoomInfo(String roomId) {
        Room room = rooms.get(roomId);
        return room == null ? result(NOT_FOUND, null) : result(OK, info(roomId, room));
    }

    @Override
    public synchronized void exitChatRoom(String roomId) {
        Room room = rooms.get(roomId);
        if (room != null && current != null) {
            room.members.remove(current);
        }
    }

    @Override
    public synchronized InvocationFuture<List<ChatRoomMessage>> pullMessageHistoryEx(String roomId, long startTime, int limit,
            QueryDirectionEnum direction) {
        Room room = rooms.get(roomId);
        if (room == null) {
            return result(NOT_FOUND, null);
        }
        List<ChatRoomMessage> found = new ArrayList<>();
        // direction is ignored: the walk always goes from startTime backwards, newest first, with
        // startTime included, whereas the SDK returns messages after startTime for QUERY_NEW.
        for (int i = room.history.size() - 1; i >= 0 && found.size() < limit; i--) {
            if (room.history.get(i).time <= startTime) {
                found.add(room.history.get(i).viewedBy(current, parser));
            }
        }
        return result(OK, found);
    }

    @Override
    public synchronized InvocationFuture<Void> sendMessage(ChatRoomMessage message, boolean resend) {
        // resend is ignored; a resent message is checked and stored like a new one.
        Msg msg = (Msg) message;
        Room room = rooms.get(msg.sessionId);
        int code = current == null ? NOT_LOGGED_IN : room == null ? NOT_FOUND
                : !room.members.containsKey(current) ? NOT_IN_ROOM : upload(msg);
        msg.status = code == OK ? MsgStatusEnum.success : MsgStatusEnum.fail;
        if (code == OK) {
            room.history.add(msg.stored());
        }
        fire("roomStatus", msg);
        return result(code, null);
    }

    private final ChatRoomServiceObserver roomObserver = new ChatRoomServiceObserver() {
        @Override
        public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
            observe("roomReceive", observer, register);
        }

        @Override
        public void observeMsgStatus(Observer<ChatRoomMessage> observer, boolean register) {
            observe("roomStatus", observer, register);
        }
    };

    // ---- P2P and team messages

    /** The audio file goes to the service, which gives it a url; other messages have nothing to send. */
    private static int upload(Msg msg) {
        if (msg.msgType != MsgTypeEnum.audio) {
            return OK;
        }
        AudioAttachment audio = (AudioAttachment) msg.attachment;
        File file = new File(audio.getPath());
        msg.attachStatus = file.isFile() ? AttachStatusEnum.transferred : AttachStatusEnum.fail;
        audio.setUrl(file.isFile() ? Uri.fromFile(file).toString() : null);
        return file.isFile() ? OK : BAD_PARAM;
    }

    @Override
    public synchronized InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        Msg msg = (Msg) message;
        boolean team = msg.sessionType == SessionTypeEnum.Team;
        Account peer = accounts.get(msg.sessionId);
        int code = current == null ? NOT_LOGGED_IN : team ? OK : peer == null ? NOT_FOUND
                : peer.blacks.contains(current) ? FORBIDDEN : OK;
        if (code == OK) {
            code = upload(msg);
        }
        msg.status = code == OK ? MsgStatusEnum.success : MsgStatusEnum.fail;
        if (code == OK) {
            keep(msg.stored());
        }
        fire("status", msg);
        return result(code, null);
    }

    /** Keeps a sent message in history; a P2P one reaches its reader at once while logged in, else waits offline. */
    private void keep(Msg stored) {
        history.add(stored);
        if (stored.sessionType == SessionTypeEnum.Team) {
            return;
        }
        if (stored.sessionId.equals(current)) {
            fire("receive", Collections.singletonList(stored.viewedBy(current, parser)));
        } else {
            accounts.get(stored.sessionId).offline.add(stored);
        }
    }

    @Override
    public synchronized InvocationFuture<List<IMMessage>> pullMessageHistoryEx(IMMessage anchor, long toTime, int limit,
            QueryDirectionEnum direction, boolean persist) {
        if (current == null) {
            return result(NOT_LOGGED_IN, null);
        }
        Msg at = (Msg) anchor;
        List<IMMessage> found = new ArrayList<>();
        // direction and persist are ignored: results always run backwards from the anchor's time
        // down to toTime, newest first, and nothing is written locally.
        for (int i = history.size() - 1; i >= 0 && found.size() < limit; i--) {
            Msg m = history.get(i);
            boolean mine = at.sessionType != SessionTypeEnum.P2P || m.fromAccount.equals(current) || m.sessionId.equals(current);
            if (m.sessionType == at.sessionType && mine && m.time >= toTime && m.time <= at.time) {
                Msg view = m.viewedBy(current, parser);
                if (view.sessionId.equals(at.sessionId)) {
                    found.add(view);
                }
            }
        }
        return result(OK, found);
    }

    @Override
    public synchronized InvocationFuture<Void> sendCustomNotification(CustomNotification notification) {
        String to = notification.getSessionId();
        SessionTypeEnum type = notification.getSessionType();
        boolean known = type == SessionTypeEnum.Team || (type == SessionTypeEnum.ChatRoom ? rooms : accounts).containsKey(to);
        // Only a result code is worked out; the notification reaches no one, unlike the SDK, which
        // delivers it to the receiver's custom notification observers.
        return result(current == null ? NOT_LOGGED_IN : empty(to) ? BAD_PARAM : known ? OK : NOT_FOUND, null);
    }

    @Override
    public synchronized void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        observe("receive", observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        observe("status", observer, register);
    }

    // ---- friends and black lists

    @Override
    public synchronized List<String> getFriendAccounts() {
        return me() == null ? new ArrayList<String>() : new ArrayList<>(me().friends);
    }

    @Override
    public synchronized List<String> getBlackList() {
        return me() == null ? new ArrayList<String>() : new ArrayList<>(me().blacks);
    }

    @Override
    public synchronized InvocationFuture<Void> addFriend(AddFriendData data) {
        Account peer = accounts.get(data.getAccount());
        int code = me() == null ? NOT_LOGGED_IN : peer == null ? NOT_FOUND : peer.blacks.contains(current) ? FORBIDDEN : OK;
        if (code == OK) {
            peer.requests.add(current);
            deliver(data.getAccount(), new AddFriendNotify(AddFriendNotify.Event.RECV_ADD_FRIEND_VERIFY_REQUEST, data.getMsg()),
                    data.getMsg());
        }
        return result(code, null);
    }

    @Override
    public synchronized InvocationFuture<Void> ackAddFriendRequest(String account, boolean agree) {
        if (me() == null || !me().requests.remove(account)) {
            return result(me() == null ? NOT_LOGGED_IN : NOT_FOUND, null);
        }
        if (agree) {
            me().friends.add(account);
            accounts.get(account).friends.add(current);
            fire("friend", new FriendChangedNotify(Collections.singletonList(new Friend(account)), new ArrayList<String>()));
        }
        deliver(account, new AddFriendNotify(agree ? AddFriendNotify.Event.RECV_AGREE_ADD_FRIEND
                : AddFriendNotify.Event.RECV_REJECT_ADD_FRIEND, null), null);
        return result(OK, null);
    }

    @Override
    public synchronized InvocationFuture<Void> deleteFriend(String account) {
        if (me() == null || !me().friends.remove(account)) {
            return result(me() == null ? NOT_LOGGED_IN : NOT_FOUND, null);
        }
        accounts.get(account).friends.remove(current);
        fire("friend", new FriendChangedNotify(new ArrayList<Friend>(), Collections.singletonList(account)));
        return result(OK, null);
    }

    @Override
    public synchronized InvocationFuture<Void> addToBlackList(String account) {
        if (me() == null || !accounts.containsKey(account)) {
            return result(me() == null ? NOT_LOGGED_IN : NOT_FOUND, null);
        }
        me().blacks.add(account);
        return result(OK, null);
    }

    @Override
    public synchronized InvocationFuture<Void> removeFromBlackList(String account) {
        if (me() == null || !me().blacks.remove(account)) {
            return result(me() == null ? NOT_LOGGED_IN : NOT_FOUND, null);
        }
        return result(OK, null);
    }

    @Override
    public void observeFriendChangedNotify(Observer<FriendChangedNotify> observer, boolean register) {
        observe("friend", observer, register);
    }

    // ---- system messages

    private void deliver(String to, AddFriendNotify notify, String attach) {
        Account account = accounts.get(to);
        SystemMessage message = new SystemMessage(++systemMessageIds, SystemMessageType.AddFriend, current, to, attach, notify, now());
        account.inbox.addFirst(message);
        if (to.equals(current)) {
            fire("system", message);
            fire("unread", account.inbox.size());
        }
    }

    /** Nothing marks a system message read, so every one in the inbox is unread. */
    @Override
    public synchronized int querySystemMessageUnreadCountBlock() {
        return me() == null ? 0 : me().inbox.size();
    }

    @Override
    public synchronized List<SystemMessage> querySystemMessagesBlock(int offset, int limit) {
        if (me() == null || offset >= me().inbox.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(me().inbox.subList(offset, Math.min(me().inbox.size(), offset + limit)));
    }

    @Override
    public synchronized void deleteSystemMessage(long messageId) {
        Account me = me();
        if (me != null && me.inbox.removeIf(m -> m.getMessageId() == messageId)) {
            fire("unread", me.inbox.size());
        }
    }

    @Override
    public void observeReceiveSystemMsg(Observer<SystemMessage> observer, boolean register) {
        observe("system", observer, register);
    }

    @Override
    public void observeUnreadCountChange(Observer<Integer> observer, boolean register) {
        observe("unread", observer, register);
    }

    // ---- user info

    @Override
    public synchronized InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        Account me = me();
        if (me == null) {
            return result(NOT_LOGGED_IN, null);
        }
        if (fields.containsKey(UserInfoFieldEnum.EXTEND)) {
            me.extension = (String) fields.get(UserInfoFieldEnum.EXTEND);
        }
        fire("user", Collections.singletonList(new NimUserInfo(current, me.extension)));
        return result(OK, null);
    }

    @Override
    public synchronized InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accountIds) {
        if (current == null) {
            return result(NOT_LOGGED_IN, null);
        }
        List<NimUserInfo> found = new ArrayList<>();
        for (String id : accountIds) {
            if (accounts.containsKey(id)) {
                found.add(new NimUserInfo(id, accounts.get(id).extension));
            }
        }
        return result(OK, found);
    }

    @Override
    public void observeUserInfoUpdate(Observer<List<NimUserInfo>> observer, boolean register) {
        observe("user", observer, register);
    }

    // ---- messages

    /** A new outgoing message from the logged-in account (the builders' common part). */
    public static synchronized Msg message(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content,
            MsgAttachment attachment) {
        Msg msg = new Msg();
        msg.uuid = UUID.randomUUID().toString();
        msg.sessionId = sessionId;
        msg.sessionType = sessionType;
        msg.msgType = msgType;
        msg.content = content;
        msg.attachment = attachment;
        msg.fromAccount = server.current;
        msg.fromNick = server.me() == null ? null : server.me().name;
        msg.time = now();
        return msg;
    }

    /** A message; the service stores a copy, and each reader gets a copy from their side. */
    public static final class Msg implements ChatRoomMessage, Cloneable {
        public long time;
        String uuid, sessionId, fromAccount, fromNick, content, attachJson;
        SessionTypeEnum sessionType;
        MsgTypeEnum msgType;
        MsgDirectionEnum direct = MsgDirectionEnum.Out;
        MsgStatusEnum status = MsgStatusEnum.sending;
        MsgAttachment attachment;
        AttachStatusEnum attachStatus = AttachStatusEnum.def;
        Map<String, Object> extension;

        private Msg copy() {
            try {
                return (Msg) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        /** The copy the service keeps: a custom attachment travels as its JSON. */
        Msg stored() {
            Msg m = copy();
            if (msgType == MsgTypeEnum.custom && attachment != null) {
                m.attachJson = attachment.toJson(false);
                m.attachment = null;
            }
            return m;
        }

        /** A reader's copy: the P2P session is the other side, and a custom attachment is parsed again. */
        Msg viewedBy(String reader, MsgAttachmentParser parser) {
            Msg m = copy();
            boolean mine = fromAccount.equals(reader);
            m.direct = mine ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
            if (sessionType == SessionTypeEnum.P2P && !mine) {
                m.sessionId = fromAccount;
            }
            if (attachJson != null) {
                m.attachment = parser == null ? null : parser.parse(attachJson);
            }
            return m;
        }

        @Override public String getContent() { return content; }
        @Override public long getTime() { return time; }
        @Override public Map<String, Object> getRemoteExtension() { return extension; }
        @Override public void setRemoteExtension(Map<String, Object> extension) { this.extension = extension; }
        @Override public String getUuid() { return uuid; }
        @Override public String getSessionId() { return sessionId; }
        @Override public SessionTypeEnum getSessionType() { return sessionType; }
        @Override public String getFromNick() { return fromNick; }
        @Override public MsgTypeEnum getMsgType() { return msgType; }
        @Override public String getFromAccount() { return fromAccount; }
        @Override public MsgDirectionEnum getDirect() { return direct; }
        @Override public void setDirect(MsgDirectionEnum direct) { this.direct = direct; }
        @Override public MsgStatusEnum getStatus() { return status; }
        @Override public MsgAttachment getAttachment() { return attachment; }
        @Override public AttachStatusEnum getAttachStatus() { return attachStatus; }
    }
}
