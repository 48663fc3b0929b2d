package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.os.Looper;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;

/** Each job called as Lua calls it; the answers are read from what reached Lua. */
@RunWith(RobolectricTestRunner.class)
public class XBNimSDKManagerTest {

    /**
     * Lets lambdas that throw checked exceptions serve as jobs.
     */
    interface Job {
        void run(int luaFunc) throws Exception;
    }

    /**
     * Never reset, so handles start at 1 and stay unique across tests, even after the bridge's
     * record is reset.
     */
    private static int handle;
    private Application app;

    @Before
    public void start() {
        // The seeded accounts "a" and "b" have tokens "ta" and "tb"; room r1 is tied to "b".
        NimServer.reset();
        Cocos2dxLuaJavaBridge.reset();
        NimServer.addAccount("a", "ta", "Ann");
        NimServer.addAccount("b", "tb", "Bob");
        NimServer.addRoom("r1", "Lobby", "b");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        // Logs out so the next test starts logged out. Handle 0 is never handed out by call(), so
        // nothing checks its answer.
        XBNimSDKManager.loginOutNimSDK(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a job with a fresh handle: it must be called once, then released. */
    private static String call(Job job) throws Exception {
        // The first call gets 1, the next 2, and so on.
        int f = ++handle;
        job.run(f);
        idle();
        String value = null;
        for (Cocos2dxLuaJavaBridge.LuaCall c : Cocos2dxLuaJavaBridge.calls()) {
            // Calls with no global name are answers to function handles; the others are pushes to
            // globals.
            if (c.globalName == null && c.functionId == f) {
                // Fails if the same handle is answered twice.
                assertNull("called twice", value);
                value = c.value;
            }
        }
        // Each handle must also be released after its answer.
        assertTrue(Cocos2dxLuaJavaBridge.released().contains(f));
        return value;
    }

    private static JSONObject obj(Job job) throws Exception {
        return new JSONObject(call(job));
    }

    private static JSONArray arr(Job job) throws Exception {
        return new JSONArray(call(job));
    }

    private static List<String> pushes(String global) {
        // Runs posted work first, so pushes queued on the looper are recorded.
        idle();
        List<String> values = new ArrayList<>();
        for (Cocos2dxLuaJavaBridge.LuaCall c : Cocos2dxLuaJavaBridge.calls()) {
            if (global.equals(c.globalName)) {
                values.add(c.value);
            }
        }
        return values;
    }

    private static JSONObject lastMessage(String global) throws Exception {
        List<String> pushed = pushes(global);
        String last = pushed.get(pushed.size() - 1);
        // A push may be an array of messages or a single object; for an array, the first element
        // is used.
        return last.startsWith("[") ? new JSONArray(last).getJSONObject(0) : new JSONObject(last);
    }

    private static void login(String account) throws Exception {
        // Tokens are "t" plus the account, matching the seeded ones; result 0 is a successful
        // login.
        assertEquals(0, obj(f -> XBNimSDKManager.loginNimSDK(account, "t" + account, f)).getInt("result"));
    }

    private static void switchTo(String account) throws Exception {
        XBNimSDKManager.loginOutNimSDK(0);
        idle();
        // Drops the calls recorded so far, so later reads see only the new session.
        Cocos2dxLuaJavaBridge.reset();
        login(account);
    }

    @Test
    public void loginChecksTheTokenAndLogoutEndsTheSession() throws Exception {
        // XBApplication, the manifest's application, set the manager and the IM client up.
        assertSame(app, XBNimSDKManager.getContext());
        // Account "a" with "b"'s token is refused with result 1 and code 302.
        JSONObject wrong = obj(f -> XBNimSDKManager.loginNimSDK("a", "tb", f));
        assertEquals(1, wrong.getInt("result"));
        assertEquals(302, wrong.getInt("code"));

        login("a");
        List<String> steps = pushes("callOCToluaFuncion");
        assertEquals(3, steps.size()); // the online status, then the sync steps
        // Entries 1 and 2 carry loginStep 7 and then 8.
        assertEquals(7, new JSONObject(steps.get(1)).getInt("loginStep"));
        assertEquals(8, new JSONObject(steps.get(2)).getInt("loginStep"));
        assertEquals("a", XBCache.getUserAccount());
        assertEquals("ta", XBCache.getUserToken());

        XBNimSDKManager.loginOutNimSDK(0);
        // Once logged out, sending a notification answers code 1000.
        assertEquals(1000, obj(f -> XBNimSDKManager.sendCustomNotification(
                "{\"session_id\":\"b\",\"session_type\":0,\"content\":\"x\"}", f)).getInt("code"));
        // A second login hears each sync step once: the first session's observers are gone.
        switchTo("a");
        assertEquals(3, pushes("callOCToluaFuncion").size());
    }

    @Test
    public void onlineStatusReachesLuaAtLoginAndLogout() throws Exception {
        login("a");
        XBNimSDKManager.loginOutNimSDK(0);
        List<String> pushed = pushes("callOCToluaFuncion");
        // The first push reports status 1 at login and the last reports 0 at logout.
        assertEquals("{\"functionName\":\"onlineStatus\",\"status\":1}", pushed.get(0));
        assertEquals("{\"functionName\":\"onlineStatus\",\"status\":0}", pushed.get(pushed.size() - 1));
    }

    @Test
    public void subscribedEventsReachTheSubscriber() throws Exception {
        // The ":1}" occurs only at the end of this string, so the replace below changes just
        // subscribeEvent, from 1 to 0.
        String subscribe = "{\"expiry\":3600,\"publishers\":[\"b\"],\"subscribeEvent\":1}";
        login("a");
        JSONObject first = obj(f -> XBNimSDKManager.subscribeEvent(subscribe, f));
        assertEquals(200, first.getInt("code"));
        assertEquals(1, first.getInt("subscribeEvent"));
        // No event arrives yet, because "b" has not published.
        assertTrue(pushes("onRecvSubscribeEvents").isEmpty());

        switchTo("b");
        // Handle 0: no answer is read from the publish.
        XBNimSDKManager.publishEvent("{\"onlineValue\":1}", 0);
        switchTo("a");
        // Subscribing again in the new session delivers the event that "b" published, which
        // arrives with value 10001.
        obj(f -> XBNimSDKManager.subscribeEvent(subscribe, f));
        JSONObject event = new JSONArray(pushes("onRecvSubscribeEvents").get(0)).getJSONObject(0);
        assertEquals("b", event.getString("from"));
        assertEquals(10001, event.getInt("value"));
        assertEquals(200, obj(f -> XBNimSDKManager.subscribeEvent(subscribe.replace(":1}", ":0}"), f)).getInt("code"));
    }

    @Test
    public void chatRoomEnterInfoExit() throws Exception {
        login("a");
        // "a" is the only member in the room, so onlineUserCount is 1; the member's nick is the
        // seeded name Ann.
        JSONObject in = obj(f -> XBNimSDKManager.enterChatRoom("r1", f));
        assertEquals("1", in.getString("result"));
        assertEquals("r1", in.getJSONObject("chatRoom").getString("roomId"));
        assertEquals(1, in.getJSONObject("chatRoom").getInt("onlineUserCount"));
        assertEquals("Ann", in.getJSONObject("member").getString("nick"));
        JSONObject none = obj(f -> XBNimSDKManager.enterChatRoom("r9", f));
        // For an unknown room, result is the string "0" and code is 404.
        assertEquals("0", none.getString("result"));
        assertEquals(404, none.getInt("code"));

        XBNimSDKManager.exitChatRoom("r1", 0);
        JSONObject info = obj(f -> XBNimSDKManager.getChatRoomInfo("r1", f));
        assertEquals("1", info.getString("result"));
        // After exit the room count drops back to 0.
        assertEquals(0, info.getJSONObject("chatRoom").getInt("onlineUserCount"));
    }

    @Test
    public void chatRoomMessagesAndHistory() throws Exception {
        login("a");
        obj(f -> XBNimSDKManager.enterChatRoom("r1", f));
        // Text "hi" to room r1 (session type 2) with a remote ext.
        XBNimSDKManager.sendChatMessagePlatform("hi", "r1", 2, "{\"lv\":3}");
        XBNimSDKManager.sendChatCustomPlatfom("{\"sessionType\":2,\"sessionId\":\"r1\",\"attach\":{\"gift\":7}}");
        List<String> sent = pushes("callNimSendMessageOK");
        JSONObject text = new JSONObject(sent.get(0));
        assertEquals("hi", text.getString("text"));
        assertEquals(3, text.getJSONObject("remoteExt").getInt("lv"));
        assertEquals(2, text.getInt("deliveryState"));
        // The custom message's attach object comes back as messageObject.
        assertEquals(7, new JSONObject(sent.get(1)).getJSONObject("messageObject").getInt("gift"));

        XBNimSDKManager.exitChatRoom("r1", 0);
        XBNimSDKManager.sendChatMessagePlatform("out", "r1", 2, null);
        // Sent after leaving the room, the message gets deliveryState 3, against 2 while inside.
        assertEquals(3, lastMessage("callNimSendMessageOK").getInt("deliveryState"));

        switchTo("b");
        JSONArray datas = obj(f -> XBNimSDKManager.fetchMessageHistory(
                "{\"session_id\":\"r1\",\"session_type\":2,\"limit\":10}", f)).getJSONArray("datas");
        // History runs newest first, so the custom message comes before the text, and the failed
        // "out" message is not included.
        assertEquals(2, datas.length());
        assertEquals(7, datas.getJSONObject(0).getJSONObject("messageObject").getInt("gift"));
        assertTrue(datas.getJSONObject(1).getBoolean("isReceivedMsg"));
        assertEquals("Ann", datas.getJSONObject(1).getString("senderName"));
        assertEquals(2, datas.getJSONObject(1).getInt("deliveryState"));
    }

    @Test
    public void messagesFromAnotherAccountReachLua() throws Exception {
        login("a");
        obj(f -> XBNimSDKManager.enterChatRoom("r1", f));
        NimServer.sendText("b", "r1", SessionTypeEnum.ChatRoom, "in room");
        XBNimSDKManager.exitChatRoom("r1", 0);
        NimServer.sendText("b", "r1", SessionTypeEnum.ChatRoom, "after exit");
        NimServer.sendText("b", "a", SessionTypeEnum.P2P, "to you");
        List<String> got = pushes("callNimServerMessagesReturn");
        // Only the in-room text and the P2P text arrive; the room message sent after exit does
        // not.
        assertEquals(2, got.size());
        assertEquals("in room", new JSONArray(got.get(0)).getJSONObject(0).getString("text"));
        // The P2P session is named after the sender, "b".
        assertEquals("b", new JSONArray(got.get(1)).getJSONObject(0).getJSONObject("session").getString("sessionId"));
    }

    @Test
    public void memberInNoticeReachesLuaWithItsEventType() throws Exception {
        login("a");
        obj(f -> XBNimSDKManager.enterChatRoom("r1", f));
        NimServer.enterRoom("b", "r1");
        XBNimSDKManager.exitChatRoom("r1", 0);
        NimServer.enterRoom("b", "r1");
        List<String> got = pushes("callNimServerMessagesReturn");
        // Only the entry that happened while "a" was in the room is reported, with roomEventType
        // 301.
        assertEquals(1, got.size());
        assertEquals(301, new JSONArray(got.get(0)).getJSONObject(0).getJSONObject("notificationObject")
                .getJSONObject("content").getInt("roomEventType"));
    }

    @Test
    public void p2pMessagesReachThePeerAndHistory() throws Exception {
        login("a");
        XBNimSDKManager.sendChatMessagePlatform("hello", "b", 0, "");
        // attach given as a JSON string is still parsed into messageObject.
        XBNimSDKManager.sendChatCustomPlatfom("{\"sessionType\":0,\"sessionId\":\"b\",\"attach\":\"{\\\"card\\\":1}\"}");
        // P2P sends are answered on callNimServerMessagesReturn: 2 for a known peer, and 3 for the
        // unknown "zz" below.
        assertEquals(2, lastMessage("callNimServerMessagesReturn").getInt("deliveryState"));
        XBNimSDKManager.sendChatMessagePlatform("lost", "zz", 0, null);
        assertEquals(3, lastMessage("callNimServerMessagesReturn").getInt("deliveryState"));

        switchTo("b");
        JSONArray got = new JSONArray(pushes("callNimServerMessagesReturn").get(0));
        // "b" gets both delivered messages at login as one array; the message to "zz" is not among
        // them.
        assertEquals(2, got.length());
        assertEquals("hello", got.getJSONObject(0).getString("text"));
        assertTrue(got.getJSONObject(0).getBoolean("isReceivedMsg"));
        assertEquals("a", got.getJSONObject(0).getJSONObject("session").getString("sessionId"));
        assertEquals(1, got.getJSONObject(1).getJSONObject("messageObject").getInt("card"));
        JSONObject history = obj(f -> XBNimSDKManager.fetchMessageHistory(
                "{\"session_id\":\"a\",\"session_type\":0,\"limit\":1}", f));
        // With limit 1, only the newest message, the card, is returned.
        assertEquals(200, history.getInt("code"));
        assertEquals(1, history.getJSONArray("datas").getJSONObject(0).getJSONObject("messageObject").getInt("card"));
        // A team session is not the P2P one of the same id.
        assertEquals(0, obj(f -> XBNimSDKManager.fetchMessageHistory(
                "{\"session_id\":\"a\",\"session_type\":1,\"limit\":1}", f)).getJSONArray("datas").length());
    }

    @Test
    public void customNotificationNeedsAKnownTarget() throws Exception {
        login("a");
        assertEquals(200, obj(f -> XBNimSDKManager.sendCustomNotification(
                "{\"session_id\":\"b\",\"session_type\":0,\"content\":\"x\"}", f)).getInt("code"));
        // An unknown target answers 404.
        assertEquals(404, obj(f -> XBNimSDKManager.sendCustomNotification(
                "{\"session_id\":\"zz\",\"session_type\":0,\"content\":\"x\"}", f)).getInt("code"));
    }

    @Test
    public void userInfoFromCacheAndService() throws Exception {
        login("a");
        XBNimSDKManager.updateUserInfo("{\"lv\":5}");
        // Info stored with updateUserInfo is returned verbatim for the logged-in account.
        assertEquals("{\"lv\":5}", call(f -> XBNimSDKManager.getUserInfo("a", f)));
        JSONObject b = obj(f -> XBNimSDKManager.getUserInfo("b", f));
        assertEquals("b", b.getString("user_nim_id"));
        // The name comes back as the account id, not the seeded nick Bob.
        assertEquals("b", b.getString("name"));
        JSONObject both = obj(f -> XBNimSDKManager.getUserInfoByArray("[\"a\",\"b\"]", f));
        assertEquals(1, both.getInt("result"));
        JSONArray datas = both.getJSONArray("datas");
        // Entries follow the requested order; "a"'s entry merges the stored info with user_nim_id.
        assertEquals(5, datas.getJSONObject(0).getInt("lv"));
        assertEquals("a", datas.getJSONObject(0).getString("user_nim_id"));
        assertEquals("b", datas.getJSONObject(1).getString("user_nim_id"));
        assertEquals(0, obj(f -> XBNimSDKManager.getUserInfoByArray("[]", f)).getInt("result")); // no users
    }

    @Test
    public void friendRequestAgreeAndDelete() throws Exception {
        login("a");
        // The types used in these tests: 2 asks, 3 agrees, 4 rejects, 5 deletes.
        JSONObject asked = obj(f -> XBNimSDKManager.AddOrRemoveFriend(2, "b", "hi", f));
        assertEquals(0, asked.getInt("code"));
        assertEquals(2, asked.getInt("type"));

        switchTo("b");
        // getSystemNotification takes only the handle, so a method reference fits Job.
        JSONObject request = arr(XBNimSDKManager::getSystemNotification).getJSONObject(0);
        assertEquals(5, request.getInt("notificationType"));
        assertEquals(2, request.getInt("operationType"));
        assertEquals("hi", request.getString("message"));
        assertEquals("a", request.getString("sourceID"));
        assertEquals(3, obj(f -> XBNimSDKManager.AddOrRemoveFriend(3, "a", null, f)).getInt("type"));
        // Agreeing pushes the changed friend list to Lua.
        assertEquals("[\"a\"]", pushes("onFriendChanged").get(0));
        // Agreeing removes the request notification.
        assertEquals(0, arr(XBNimSDKManager::getSystemNotification).length());
        assertEquals("a", arr(XBNimSDKManager::getFriends).getJSONObject(0).getString("user_nim_id"));

        switchTo("a");
        assertEquals(0, arr(XBNimSDKManager::getSystemNotification).length()); // the agree notice is dropped
        assertEquals("b", arr(XBNimSDKManager::getFriends).getJSONObject(0).getString("user_nim_id"));
        assertEquals(0, obj(f -> XBNimSDKManager.AddOrRemoveFriend(5, "b", null, f)).getInt("code"));
        assertEquals("[\"b\"]", pushes("onFriendChanged").get(0));
        assertEquals(0, arr(XBNimSDKManager::getFriends).length());
        // Deleting a friend who is already gone answers 404.
        assertEquals(404, obj(f -> XBNimSDKManager.AddOrRemoveFriend(5, "b", null, f)).getInt("code"));
    }

    @Test
    public void friendRequestRejectAndRemoveNotification() throws Exception {
        login("a");
        obj(f -> XBNimSDKManager.AddOrRemoveFriend(2, "b", "hi", f));
        switchTo("b");
        XBNimSDKManager.removeSystemNotification("A", 5, 2);
        // The pending request no longer appears in the list.
        assertEquals(0, arr(XBNimSDKManager::getSystemNotification).length());
        JSONObject rejected = obj(f -> XBNimSDKManager.AddOrRemoveFriend(4, "a", null, f));
        assertEquals(0, rejected.getInt("code"));
        assertEquals(4, rejected.getInt("type"));
        // After the reject, neither account has a friend.
        assertEquals(0, arr(XBNimSDKManager::getFriends).length());
        // No request is left to agree to, so the answer is 404.
        assertEquals(404, obj(f -> XBNimSDKManager.AddOrRemoveFriend(3, "a", null, f)).getInt("code"));
    }

    @Test
    public void blackListBlocksMessagesAndRequests() throws Exception {
        login("a");
        assertEquals(0, obj(f -> XBNimSDKManager.addToBlack("b", f)).getInt("code"));
        // An unknown account cannot be blacklisted, so the answer is 404.
        assertEquals(404, obj(f -> XBNimSDKManager.addToBlack("zz", f)).getInt("code"));
        assertEquals("b", arr(XBNimSDKManager::getBlacks).getJSONObject(0).getString("user_nim_id"));

        switchTo("b");
        XBNimSDKManager.sendChatMessagePlatform("hey", "a", 0, null);
        // A message from a blacklisted sender fails with deliveryState 3.
        assertEquals(3, lastMessage("callNimServerMessagesReturn").getInt("deliveryState"));

        switchTo("a");
        assertEquals(0, obj(f -> XBNimSDKManager.removeFromBlack("b", f)).getInt("code"));
        assertEquals(0, arr(XBNimSDKManager::getBlacks).length());
        // Removing someone who is no longer on the blacklist answers 404.
        assertEquals(404, obj(f -> XBNimSDKManager.removeFromBlack("b", f)).getInt("code"));
    }

    @Test
    public void recordSendAndPlayVoice() throws Exception {
        login("a");
        XBNimSDKManager.startAudioRecording();
        // Advances looper time by 2 s, which the message below reports as a duration of 2000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        XBNimSDKManager.stopRecord();
        // stopRecord pushes the recorded file's path.
        String path = pushes("callRecordOver").get(0);
        assertTrue(new File(path).length() > 0);

        XBNimSDKManager.sendChatVoicePlatform(path, "b", 0, "{}");
        JSONObject audio = lastMessage("callNimServerMessagesReturn").getJSONObject("audioObject");
        assertEquals(2000, audio.getLong("duration"));
        assertEquals("file://" + path, audio.getString("url"));

        ShadowAudioManager audioManager = shadowOf(app.getSystemService(AudioManager.class));
        XBNimSDKManager.playAudio(path, null);
        // Playback requests audio focus on the music stream.
        assertEquals(AudioManager.STREAM_MUSIC, audioManager.getLastAudioFocusRequest().streamType);
        XBNimSDKManager.stopAudio();

        // A cancelled recording is not reported; one left running ends itself at the 10 s limit.
        XBNimSDKManager.startAudioRecording();
        XBNimSDKManager.cancelRecord();
        assertEquals(1, pushes("callRecordOver").size());
        XBNimSDKManager.startAudioRecording();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The recording left running reaches the 10 s limit and is reported without stopRecord.
        assertEquals(2, pushes("callRecordOver").size());
    }

    @Test
    public void teamTextAndVoiceMessagesAreSent() throws Exception {
        login("a");
        XBNimSDKManager.startAudioRecording();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        XBNimSDKManager.stopRecord();
        // Sends the recording to team t1 (session type 1).
        XBNimSDKManager.sendChatVoicePlatform(pushes("callRecordOver").get(0), "t1", 1, "{}");
        XBNimSDKManager.sendChatMessagePlatform("team hi", "t1", 1, null);
        JSONArray datas = obj(f -> XBNimSDKManager.fetchMessageHistory(
                "{\"session_id\":\"t1\",\"session_type\":1,\"limit\":10}", f)).getJSONArray("datas");
        assertEquals("team hi", datas.getJSONObject(0).getString("text"));
        // Newest first: the text is at 0 and the voice message, messageType 2, at 1.
        assertEquals(2, datas.getJSONObject(1).getInt("messageType"));
    }
}
