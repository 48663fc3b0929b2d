/*
 * Connects Lua scripts in a Cocos2d-x game to the NIM instant-messaging SDK. Lua calls these
 * static methods with plain arguments or JSON text and, for most of them, an integer handle to a
 * Lua function. Each method starts an SDK request, and its callback builds a JSON string, queues
 * it onto the GL thread, calls the Lua function with it and then releases the handle. A successful
 * login registers the account-wide observers through startObserver, and a successful room entry
 * registers the chat-room observers through registChatroomServer; boolean flags keep both from
 * registering twice. The observers push events to fixed global Lua functions through
 * androidCallLuaMethod, using the JSON shapes built by transMessageToJson and
 * transSysMessageToJson.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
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
import com.netease.nimlib.sdk.event.model.NimOnlineStateEvent;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.friend.model.AddFriendNotify;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;
import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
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
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.nim.CustomAttachmentMy;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XBNimSDKManager {

	/**
	 * Application context shared by the whole class; AudioRecorder and AudioPlayer are built from
	 * it, so it must be set through initNimSDK or setContext before any recording or playback.
	 */
	private static Context context;

    public static void setContext(Context _context){
        // Keeping the application context rather than the passed Activity stops this static field
        // from holding an Activity that could otherwise stay reachable after it is destroyed.
        context = _context.getApplicationContext();
    }
	// 获取全局context
	public static Context getContext() {
		return context;
	}
	/**
	 * Integer states kept in audio_state: playAudio sets ready, playListener.onPrepared moves it
	 * to playing, and stopAudio moves either of them back to stop.
	 */
	public interface AudioControllerState {
		int stop = 0;
		int ready = 1;
		int playing = 2;
	}
	/**
	 * Created lazily by the first startAudioRecording and reused afterwards; stopRecord,
	 * cancelRecord and onRecordReachedMaxTime dereference it, so they depend on that first call
	 * having happened.
	 */
	protected static AudioRecorder audioMessageHelper;
	/**
	 * Created lazily by the first playAudio with playListener attached, then reused for every
	 * later clip.
	 */
	protected static AudioPlayer currentAudioPlayer = null;
	/**
	 * Runs a named global Lua function with one string argument. SDK callbacks can arrive on
	 * threads other than the GL thread, so the call is queued there instead of touching the Lua
	 * state directly. Unlike the per-request handles, a global function name needs no release
	 * afterwards.
	 */
	public static void  androidCallLuaMethod(final String argsInfo , final String luaFunc){
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(luaFunc, argsInfo);
            }
        });
	}

	/**
	 * Room returned by the latest successful enterChatRoom; each later success overwrites it.
	 */
	private static ChatRoomInfo roomInfo;
	/**
	 * Entry point that must run before the other methods that need a context; it also gives
	 * XBCache the same context for its stored login and user data.
	 */
	public static void initNimSDK(Context _context){
		setContext(_context);
		XBCache.setContext(_context);
	}

    /**
     * Logs in with an account id and token. On success Lua receives {"result":0}; on failure
     * {"code":code,"result":1}. The credentials are saved through XBCache and the account-wide
     * observers are registered before the reply is queued. The handle is released after its one
     * call, so each luaFunc serves a single login attempt.
     */
    public static void loginNimSDK(final String accid, final String token , final int luaFunc)
    {
		Log.d("XBNimSDKManager", "loginNimSDK, code=" + accid);
        LoginInfo loginInfo = new LoginInfo(accid, token);
		RequestCallback<LoginInfo> callback =
				new RequestCallback<LoginInfo>() {
					@Override
					public void onSuccess(LoginInfo loginInfo) {
						Log.d(TAG, "LoginInfo   SUCCESS-------" );
						// Saves the pair only after the server accepted it, so XBCache holds
						// credentials that have worked once.
						XBCache.saveLoginInfo(accid, token);
						// Guarded by mHasStartLoginServer, so a second login in the same process
						// does not register the same observers twice.
						XBNimSDKManager.startObserver(true);
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("result", 0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						final String retString = jsonObject.toString();
						// Calling the Lua function before releasing the handle matters: once
						// released, the handle no longer refers to the function.
						Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, retString);
								Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
							}
						});

					}

					@Override
					public void onFailed(int code) {
						Log.d(TAG, "LoginInfo   FAILED-------"+code);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("code", code);
                            jsonObject.put("result", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
						final String returnString = jsonObject.toString();
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, returnString);
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                            }
                        });
					}

					@Override
					public void onException(Throwable throwable) {

					}
				};
        // The request is asynchronous; this method returns at once and the reply reaches Lua later
        // from the callback above.
        NIMClient.getService(AuthService.class).login(loginInfo).setCallback(callback);
    }

    public static void loginOutNimSDK(final int luaFunc)
    {
        // Observers are detached right after logout, so Lua hears the online status change and no
        // later callback of the session that is being torn down.
        NIMClient.getService(AuthService.class).logout();
        // Passing false also clears mHasStartServer, so the next successful enterChatRoom
        // registers the chat-room observers again.
        registChatroomServer(false);
        startObserver(false);
    }

    /**
     * Subscribes to or unsubscribes from the online state of several accounts. The JSON needs
     * expiry (long), publishers and subscribeEvent; a missing key throws JSONException to the
     * caller. Example input {"expiry":3600,"publishers":"[\"a\",\"b\"]","subscribeEvent":1}
     * subscribes to a and b, while subscribeEvent 0 or below unsubscribes them. Either way Lua
     * receives {"code":code,"subscribeEvent":n}.
     */
    public static void subscribeEvent(String jsonString , final int luaFunc) throws JSONException
    {
        JSONObject jsonObject = new JSONObject(jsonString);
        long expiry = jsonObject.getLong("expiry");
        String publishers = jsonObject.getString("publishers");
        final int subscribeEvent = jsonObject.getInt("subscribeEvent");
        // getString yields JSON text whether publishers holds a nested array or a string
        // containing one, and that text is parsed again here into the account list.
        JSONArray jUserids = new JSONArray(publishers);
        final List<String> userIds = new ArrayList<String>();
        for (int i=0;i<jUserids.length();i++) {
            String userId = jUserids.getString(i);
            userIds.add(userId);
        }
        // With no publishers the method returns before any request, so luaFunc is neither called
        // nor released in this case.
        if (userIds == null || userIds.isEmpty()) {
            return;
        }
        Log.d("XBNimSDKManager", "subscribeEvent:"+userIds.toString());
        EventSubscribeRequest eventSubscribeRequest = new EventSubscribeRequest();
        // Only the online-state event type is requested; publishEvent sends the same type and
        // onlineEventChange receives it.
        eventSubscribeRequest.setEventType(NimOnlineStateEvent.EVENT_TYPE);
        eventSubscribeRequest.setPublishers(userIds);
        eventSubscribeRequest.setExpiry(expiry);

        if (subscribeEvent > 0) {
            // Set only on the subscribe path; the unsubscribe request below is sent without it.
            eventSubscribeRequest.setSyncCurrentValue(true);
            NIMClient.getService(EventSubscribeService.class).subscribeEvent(eventSubscribeRequest).setCallback(new RequestCallbackWrapper<List<String>>() {
                @Override
                public void onResult(int code, List<String> strings, Throwable throwable) {
                    JSONObject jresult = new JSONObject();
                    try {
                        jresult.put("code", code);
                        jresult.put("subscribeEvent", subscribeEvent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String retString = jresult.toString();
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, retString);
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                        }
                    });
                }
            });
        } else {
            NIMClient.getService(EventSubscribeService.class).unSubscribeEvent(eventSubscribeRequest).setCallback(new RequestCallbackWrapper<List<String>>() {
                @Override
                public void onResult(int code, List<String> strings, Throwable throwable) {
                    JSONObject jresult = new JSONObject();
                    try {
                        jresult.put("code", code);
                        jresult.put("subscribeEvent", subscribeEvent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String retString = jresult.toString();
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, retString);
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                        }
                    });
                }
            });
        }
    }

    /**
     * Publishes this user's online state. The JSON needs an integer onlineValue, which is wrapped
     * into the event config as {"online_state":onlineValue}. The expiry is fixed at 86400
     * (24*60*60), self-sync and online-only broadcast are both off, and nothing is sent back to
     * Lua.
     */
    public static void publishEvent(String jsonString , final int luaFunc) throws JSONException
    {
        JSONObject jsonObject = new JSONObject(jsonString);
        int onlineValue = jsonObject.getInt("onlineValue");
        JSONObject jext = new JSONObject();
        jext.put("online_state", onlineValue);
        long expiry = 86400;
        boolean broadcastOnlineOnly = false;
        boolean syncSelfEnable = false;
        // The event value is the fixed constant shown; the caller's onlineValue travels only
        // inside the config string.
        Event event = new Event(NimOnlineStateEvent.EVENT_TYPE, 10001, expiry);
        event.setSyncSelfEnable(syncSelfEnable);
        event.setBroadcastOnlineOnly(broadcastOnlineOnly);
        event.setConfig(jext.toString());
        NIMClient.getService(EventSubscribeService.class).publishEvent(event);
    }

    /**
     * Enters a chat room by id. On success Lua receives
     * {"member":...,"chatRoom":...,"result":"1","code":0,"room_id":id}, where member and room come
     * from transObjectToJson; on failure {"result":"0","code":code,"room_id":id}. Here result is
     * the string "1" for success, unlike loginNimSDK where the integer 0 means success, so Lua
     * must check each reply by its own rule.
     */
    public static void enterChatRoom(final String roomID ,final int luaFunc)
    {
		Log.d("XBNimSDKManager", "entrer ChatroomID:"+roomID);
        EnterChatRoomData data = new EnterChatRoomData(roomID);
        // The pending request is kept in enterRequest, replacing any earlier one.
        enterRequest = NIMClient.getService(ChatRoomService.class).enterChatRoomEx(data, 1);
        enterRequest.setCallback(new RequestCallback<EnterChatRoomResultData>() {
			@Override
			public void onSuccess(EnterChatRoomResultData result) {
				XBNimSDKManager.roomInfo = result.getRoomInfo();
				ChatRoomMember member = result.getMember();
				// Copies the room id onto the member so the reflected member JSON carries the room
				// it belongs to.
				member.setRoomId(XBNimSDKManager.roomInfo.getRoomId());
				Log.d("XBNimSDKManager", "sendRoomID Success:"+XBNimSDKManager.roomInfo.getRoomId());

                // Both objects are turned into JSON by reflecting their declared fields, so the
                // keys Lua sees are the SDK classes' field names.
                JSONObject jMember = transObjectToJson(member);
                JSONObject jroom = transObjectToJson(XBNimSDKManager.roomInfo);
                JSONObject jobj = new JSONObject();
                try {
                    jobj.put("member", jMember);
                    jobj.put("chatRoom", jroom);
                    jobj.put("result", "1");
                    jobj.put("code", 0);
                    jobj.put("room_id", XBNimSDKManager.roomInfo.getRoomId());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String reString = jobj.toString();
                // The chat-room observers are registered before the reply is queued, so they are
                // already listening when Lua acts on the entry; the flag inside makes repeated
                // entries register only once.
                XBNimSDKManager.registChatroomServer(true);
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, reString);
						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
					}
				});
			}

			@Override
			public void onFailed(int code) {
				// The readable text goes only to the log: 13003 maps to a message that the user
				// was blacklisted and cannot enter again, 404 to a message that the room does not
				// exist, and any other code to its digits. Lua receives only the numeric code.
				String errorStr;
				if (code == 13003) {
					errorStr = "你已被拉入黑名单，不能再进入";
				} else if (code == 404) {
					errorStr = "聊天室不存在";
				} else {
					errorStr = "" + code;
				}
                Log.d("XBNimSDKManager", "enterChatRoom failed:"+errorStr);

				JSONObject jobj = new JSONObject();
                try {
                    jobj.put("result", "0");
                    jobj.put("code", code);
                    jobj.put("room_id", roomID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String retString = jobj.toString();
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, retString);
						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
					}
				});
			}

			@Override
			public void onException(Throwable exception) {
			}
		});
    }
    /**
     * Future of the latest enterChatRoom request; each call overwrites it.
     */
    private static AbortableFuture<EnterChatRoomResultData> enterRequest;

	/**
	 * Fetches a room's details without entering it. Lua receives {"chatRoom":...,"result":"1"}
	 * with the room reflected by transObjectToJson, or {"result":"0","code":code} on failure.
	 */
	public static void getChatRoomInfo(String roomID , final int luaFunc)
	{
		NIMClient.getService(ChatRoomService.class).fetchRoomInfo(roomID).setCallback(new RequestCallback<ChatRoomInfo>() {
			@Override
			public void onSuccess(ChatRoomInfo param) {
				JSONObject jChatRoom = transObjectToJson(param);
				JSONObject jobj = new JSONObject();
				try {
					jobj.put("chatRoom", jChatRoom);
					jobj.put("result", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String reString = jobj.toString();
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, reString);
						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
					}
				});
			}

			@Override
			public void onFailed(int code) {
                Log.d("XBNimSDKManager", "getChatRoomInfo failed");
				JSONObject jobj = new JSONObject();
				try {
					jobj.put("result", "0");
					jobj.put("code", code);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String retString = jobj.toString();
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, retString);
						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
					}
				});
			}

			@Override
			public void onException(Throwable exception) {

			}
		});
	}

    /**
     * Leaves the room but does not unregister the chat-room observers or clear mHasStartServer;
     * those stay active until registChatroomServer(false), which loginOutNimSDK calls. luaFunc is
     * not called here.
     */
    public static void exitChatRoom(String roomID , final int luaFunc)
    {
        NIMClient.getService(ChatRoomService.class).exitChatRoom(roomID);
    }
    /**
     * Log tag used by some log calls; several others pass their literal tag strings directly.
     */
    private static String TAG = "XBNimSDKManager";

	/**
	 * Loads recent history for one session. The JSON needs session_id, session_type and limit.
	 * Type 2 pulls chat-room messages older than now; 1 uses team sessions and any other value
	 * P2P, anchored on an empty message stamped now. Lua receives
	 * {"session_id","session_type","code","datas"}, with datas an array of transMessageToJson
	 * objects and left out when the SDK returns no list.
	 */
	public static void fetchMessageHistory(String jsonString, final int luaFunc) throws JSONException {
        Log.d("XBNimSDKManage", "fetchMessageHistory..jsonString:"+jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
		final String session_id = jsonObject.getString("session_id");
		final int session_type = jsonObject.getInt("session_type");
		int limit = jsonObject.getInt("limit");
		if (session_type == 2) {
            long newTime = System.currentTimeMillis();
			Log.d("XBNimSDKManage", "fetchMessageHistory=====session_type:2");
			// Chat-room history is anchored only by the current time and limit, with no lower time
			// bound.
			NIMClient.getService(ChatRoomService.class).pullMessageHistoryEx(session_id, newTime, limit, QueryDirectionEnum.QUERY_OLD).setCallback(new RequestCallbackWrapper<List<ChatRoomMessage>>() {
				@Override
				public void onResult(int code, List<ChatRoomMessage> chatRoomMessages, Throwable throwable) {

					JSONObject jResult = new JSONObject();
					try {
						jResult.put("session_id", session_id);
						jResult.put("session_type", session_type);
						jResult.put("code", code);
						if (chatRoomMessages != null) {
							JSONArray jsonArray = new JSONArray();
							for (ChatRoomMessage message : chatRoomMessages) {
								JSONObject jmsg = transMessageToJson(message, false);
								jsonArray.put(jmsg);
							}
							jResult.put("datas", jsonArray);
						}
						final String reString = jResult.toString();
						Log.d("XBNimSDKManage", "fetchMessageHistory===reString:"+reString);
						Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, reString);
								Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			// Ends the chat-room branch so the team/P2P query below does not also run.
			return;
		} else {
			// Any session_type other than 1 and 2 is treated as P2P here.
			SessionTypeEnum sessionTypeEnum = SessionTypeEnum.P2P;
			if (session_type == 1)
                sessionTypeEnum = SessionTypeEnum.Team;
			XBCache.getUserAccount();
            long newTime = System.currentTimeMillis();
			IMMessage anchor = MessageBuilder.createEmptyMessage(session_id, sessionTypeEnum, newTime);
            // The lower bound is one day earlier: 1000*60*60*24 = 86,400,000 ms. For example, with
            // newTime = 90,000,000 the query covers messages back to 3,600,000.
            long oldTime = newTime - 1000*60*60*24;
			NIMClient.getService(MsgService.class).pullMessageHistoryEx(anchor, oldTime, limit, QueryDirectionEnum.QUERY_OLD, false).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
				@Override
				public void onResult(int code, List<IMMessage> imMessages, Throwable throwable) {
					JSONObject jResult = new JSONObject();
					try {
						jResult.put("session_id", session_id);
						jResult.put("session_type", session_type);
						jResult.put("code", code);
						if (imMessages != null) {
							JSONArray jsonArray = new JSONArray();
							for (int k=0;k<imMessages.size();k++) {
								JSONObject jmsg = transMessageToJson(imMessages.get(k), false);
								jsonArray.put(jmsg);
							}
							jResult.put("datas", jsonArray);
						}
						final String reString = jResult.toString();
						Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, reString);
								Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Sends a custom notification whose content is the given string. The JSON needs session_id,
	 * session_type (1 team, 2 chat room, anything else P2P) and content. Lua receives
	 * {"code":code} from the SDK result, whatever that code is.
	 */
	public static void sendCustomNotification(String jsonString, final int luaFunc) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		final String session_id = jsonObject.getString("session_id");
		final int session_type = jsonObject.getInt("session_type");
		final String content = jsonObject.getString("content");

		SessionTypeEnum sessionTypeEnum = SessionTypeEnum.P2P;
		if (session_type == 1) {
			sessionTypeEnum = SessionTypeEnum.Team;
		} else if (session_type == 2) {
			sessionTypeEnum = SessionTypeEnum.ChatRoom;
		}
		CustomNotification notification = new CustomNotification();
		notification.setSessionId(session_id);
		notification.setSessionType(sessionTypeEnum);
		notification.setContent(content);
		NIMClient.getService(MsgService.class).sendCustomNotification(notification).setCallback(new RequestCallbackWrapper<Void>() {
			@Override
			public void onResult(int code, Void result, Throwable exception) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("code", code);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String retString = jsonObject.toString();
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, retString);
						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
					}
				});
			}
		});
	}
	/**
	 * Sends a custom message whose attachment is built from the attach field. The JSON needs
	 * sessionType, sessionId and attach, where attach is JSON text parsed into an object for
	 * CustomAttachmentMy. Chat rooms go through ChatRoomService and other sessions through
	 * MsgService. Nothing is returned to Lua; send progress comes back through the status
	 * observers, and malformed JSON only prints a stack trace.
	 */
	public static void sendChatCustomPlatfom(String jsonString ) {
		Log.d(TAG, "sendChatCustomPlatfom:"+jsonString);
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			int session_type = jsonObj.getInt("sessionType");
			String session_id = jsonObj.getString("sessionId");
			String attach = jsonObj.getString("attach");
			SessionTypeEnum sessionTypeEnum = SessionTypeEnum.P2P;
			if (session_type == 1) {
				sessionTypeEnum = SessionTypeEnum.Team;
			} else if (session_type == 2) {
				sessionTypeEnum = SessionTypeEnum.ChatRoom;
			}
			CustomAttachmentMy attachment = new CustomAttachmentMy();
			JSONObject jsonObject = new JSONObject(attach);
			attachment.setMessageJson(jsonObject);
			Log.d(TAG, "attach:"+jsonObject.toString());
			if (session_type == 2) {
				// The chat-room builder takes no session type; sessionTypeEnum is used only on the
				// other branch.
				ChatRoomMessage msg = ChatRoomMessageBuilder.createChatRoomCustomMessage(session_id,  attachment);
				NIMClient.getService(ChatRoomService.class).sendMessage(msg, true);

			} else {
				IMMessage msg = MessageBuilder.createCustomMessage(session_id, sessionTypeEnum, attachment);
				NIMClient.getService(MsgService.class).sendMessage(msg, true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Sends a text message. type 0 is P2P, 1 team and 2 chat room; other values fall back to P2P.
     * jsonInfo, when non-empty, is parsed into the remote extension map that receivers see as
     * remoteExt in transMessageToJson; invalid JSON yields a null map and the message is sent
     * without one.
     */
    public static void sendChatMessagePlatform(String text,String accid ,int type ,String jsonInfo ) {
        Log.d("XBNimSDKManager", "sendChatMessagePlatform:" + text+"..accid:"+accid+"..type:"+type+"..jsonInfo:"+jsonInfo);
        SessionTypeEnum sessionType = SessionTypeEnum.P2P;
        if (type == 0) {
            sessionType = SessionTypeEnum.P2P;
        } else if (type == 1) {
            sessionType = SessionTypeEnum.Team;
        } else if (type == 2) {
            sessionType = SessionTypeEnum.ChatRoom;
        }
        Map<String, Object> data= null;
        if (jsonInfo != null && jsonInfo.length() != 0) {
            data = transStringToMap(jsonInfo);
        }
        if (type == 2) {
            ChatRoomMessage roomMsg = ChatRoomMessageBuilder.createChatRoomTextMessage(accid, text);
            roomMsg.setRemoteExtension(data);
            // Marking the message outgoing before sending is what lets the status observers pass
            // it on to Lua, since they ignore messages marked incoming.
            roomMsg.setDirect(MsgDirectionEnum.Out);
            NIMClient.getService(ChatRoomService.class).sendMessage(roomMsg, true);
        }
        else {
            IMMessage textMsg = MessageBuilder.createTextMessage(accid, sessionType, text);
            textMsg.setRemoteExtension(data);
            textMsg.setDirect(MsgDirectionEnum.Out);
            NIMClient.getService(MsgService.class).sendMessage(textMsg, true);
        }
    }

	/**
	 * Sends a recorded audio file, where text is its path. The length is not passed in: it is the
	 * audio_length saved by the latest onRecordSuccess, so this call belongs after a successful
	 * recording. Session types map as in sendChatMessagePlatform, and jsonInfo is parsed with
	 * transStringToMap without an emptiness check, giving a null extension for null or invalid
	 * input.
	 */
	public static void sendChatVoicePlatform(String text,String account ,int type ,String jsonInfo) {
		SessionTypeEnum sessionType = SessionTypeEnum.P2P;
		if (type == 0) {
			sessionType = SessionTypeEnum.P2P;
		} else if (type == 1) {
			sessionType = SessionTypeEnum.Team;
		}
		else if (type == 2) {
			sessionType = SessionTypeEnum.ChatRoom;
		}

		File audioFile = new File(text);
		// Shared static value, so a second recording finishing before this send replaces the
		// length used here.
		long audiolength = audio_length;
		Map<String, Object> data = transStringToMap(jsonInfo);
		if (type == 2) {
			Log.d("XBNimManager", "发送聊天室音频消息:"+account);
			ChatRoomMessage roomMsg = ChatRoomMessageBuilder.createChatRoomAudioMessage(account, audioFile, audiolength);
			roomMsg.setRemoteExtension(data);
			roomMsg.setDirect(MsgDirectionEnum.Out);
			NIMClient.getService(ChatRoomService.class).sendMessage(roomMsg, false);
		}
		else {
			Log.d("XBNimManager", "发送私聊音频消息:"+account);
			IMMessage audioMessage = MessageBuilder.createAudioMessage(account, sessionType, audioFile, audiolength);
			audioMessage.setRemoteExtension(data);
			audioMessage.setDirect(MsgDirectionEnum.Out);
			NIMClient.getService(MsgService.class).sendMessage(audioMessage, false);
		}
	}
    /**
     * Writes extString into the user's extension field; getUserInfo and getUserInfoByArray later
     * read that field back as JSON. The outcome is only logged: code 200 logs success, and a
     * failure is logged only when an exception object is present.
     */
    public static void updateUserInfo(final String extString)
	{
		Log.d("XBNimSDKManager", "updateUserInfo begin++++++");
		Map<UserInfoFieldEnum, Object> fields = new HashMap<>();
		fields.put(UserInfoFieldEnum.EXTEND, extString);
		NIMClient.getService(UserService.class).updateUserInfo(fields).setCallback(new RequestCallbackWrapper<Void>() {
			@Override
			public void onResult(int code, Void result, Throwable exception) {
				if (code == 200) {
					Log.d("XBNimSDKManager", "updateUserInfo success++++++");
				} else if (exception != null) {
					Log.d("XBNimSDKManager", "updateUserInfo failed----");
				}
			}
		});
	}
	/**
	 * Fetches several users' profiles from a JSON array of account ids. Lua receives {"result":0}
	 * on error, or {"result":1,"datas":[...]} where each entry is the user's extension JSON plus
	 * user_nim_id. A user with an empty extension becomes {"user_nim_id":account}; a user whose
	 * extension is not valid JSON is left out of datas. A malformed input array throws
	 * JSONException to the caller.
	 */
	public static void getUserInfoByArray(String userIdStrings, final int luaFunc) throws JSONException {
		JSONArray jsonArray = new JSONArray(userIdStrings);
		final List<String> userIds = new ArrayList<String>();
		for (int i=0;i<jsonArray.length();i++) {
			String userNimId = jsonArray.getString(i);
			userIds.add(userNimId);
		}
		if (userIds == null) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("result", 0);
			final String resturnJson = jsonObject.toString();
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, resturnJson);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
				}
			});
		}
		NIMClient.getService(UserService.class).fetchUserInfo(userIds).setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {

			@Override
			public void onResult(int code, List<NimUserInfo> users, Throwable exception) {
				// An exception takes priority over the code, so the code is not examined in this
				// branch.
				if (exception != null) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("result", 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final String resturnJson = jsonObject.toString();
					Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, resturnJson);
							Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
						}
					});
				}
				else {
					Log.d("XBNimSDKManager", "fetchUserInfo:");
					// Anything other than code 200 with at least one user is reported as the same
					// {"result":0} reply.
					if (code != 200 || users == null || users.isEmpty()) {
						Log.d("XBNimSDKManager", "getUserInfoByArray------error----no user");
						final String resturnJson = "{\"result\":0}";
						Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, resturnJson);
								Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
							}
						});
						return;
					}
					JSONArray jUserArray = new JSONArray();
					for (NimUserInfo uinfo : users) {
						JSONObject jobj = null;
						String extString = uinfo.getExtension();
						// Example: account a1 with extension {"nick":"x"} yields
						// {"nick":"x","user_nim_id":"a1"}. If parsing throws, the put below is
						// skipped and that user is dropped.
						if (extString != null && !extString.isEmpty()) {
							try {
                                Log.d(TAG, "getUserInfoByArray...EXT:"+extString);
                                JSONObject juinfo = new JSONObject(extString);
                                juinfo.put("user_nim_id", uinfo.getAccount());
								jUserArray.put(juinfo);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						else {
							jobj = new JSONObject();
							try {
								jobj.put("user_nim_id", uinfo.getAccount());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							jUserArray.put(jobj);
						}

					}
					JSONObject jReturnObjec = new JSONObject();
					try {
						jReturnObjec.put("result", 1);
						jReturnObjec.put("datas", jUserArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final String reString = jReturnObjec.toString();
					Log.d("XBNimSDKManager", "getUserInfoByArray:"+reString);
					Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, reString);
							Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
						}
					});
				}
			}
		});
	}
    /**
     * Returns one user's extension JSON. A cache hit in XBCache answers from the cached
     * NimUserInfo; a miss fetches from the server. Errors reply {"result":0}, and success replies
     * with the extension object itself, not wrapped in result or datas. An empty extension becomes
     * {"user_nim_id":id,"name":id}.
     */
    public static void getUserInfo(String user_id, final int luaFunc) {
		Log.d("XBNimSDKManager", "getUserInfo:"+user_id);
		NimUserInfo usreInfo = XBCache.getUserInfo(user_id);
		if (usreInfo == null) {
			final List<String> accounts = new ArrayList<String>();
			accounts.add(user_id);
			NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {

				@Override
				public void onResult(int code, List<NimUserInfo> users, Throwable exception) {
					if (exception != null) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("result", 0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						final String reString = jsonObject.toString();
						Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, reString);
								Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
							}
						});
					}
					else {
						Log.d("XBNimSDKManager", "fetchUserInfo:");
						if (code != 200 || users == null || users.isEmpty()) {
							Log.d("XBNimSDKManager", "getUserInfo------error----no user");
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("result", 0);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							final String reString = jsonObject.toString();
							Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
								@Override
								public void run() {
									Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, reString);
									Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
								}
							});
							return;
						}
						NimUserInfo user = users.get(0);
						String extString = user.getExtension();
						if (extString != null && !extString.isEmpty()) {
                            Log.d(TAG, "getUserInfo...EXT:"+extString);
							try {
								// Only the fetched path adds user_nim_id; if the text is not valid
								// JSON, extString stays the raw extension and is passed to Lua
								// unchanged.
								JSONObject jsonObject = new JSONObject(extString);
								jsonObject.put("user_nim_id", user.getAccount());
                                extString = jsonObject.toString();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						else {
							JSONObject jobj = new JSONObject();
							try {
                                jobj.put("user_nim_id", user.getAccount());
								jobj.put("name", user.getAccount());
							} catch (JSONException e) {
								e.printStackTrace();
							}
                            extString = jobj.toString();
                            Log.d("XBNimSDKManager", "userInfo.ext..ID:"+user.getAccount() + "...ext111111:"+extString);

						}
                        final String reString = extString;
                        Log.d("XBNimSDKManager", "userInfo.ext..ID:"+user.getAccount() + "...ext:"+reString);
						Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, reString);
								Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
							}
						});
					}
				}
			});
		}
		else {
            // The cached path returns a non-empty extension as-is, without adding user_nim_id.
            Log.d("XBNimSDKManager", "userInfo.ext.."+usreInfo.getExtension());
            String extString = usreInfo.getExtension();
            if (extString == null || extString.isEmpty()) {
                JSONObject jobj = new JSONObject();
                try {
                    jobj.put("user_nim_id", usreInfo.getAccount());
                    jobj.put("name", usreInfo.getAccount());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                extString = jobj.toString();
                Log.d("XBNimSDKManager", "userInfo.ext..ID:"+usreInfo.getAccount() + "...ext111111:"+extString);
            }
            final String reString = extString;
            // This path calls Lua on the current thread instead of queueing the call with
            // queueEvent as the other replies do.
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, reString);
            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
        }
    }

    /**
     * Reads the local friend list synchronously and replies with [{"user_nim_id":account},...]. An
     * empty list gives "[]".
     */
    public static void getFriends(final int luaFunc) throws JSONException {
		Log.d("XBNimSDKManager", "getFriends----begin");
		List<String> accounts = NIMClient.getService(FriendService.class).getFriendAccounts();
        JSONArray friendArray = new JSONArray();
        for (String account : accounts) {
            JSONObject jobj = new JSONObject();
            jobj.put("user_nim_id", account);
            friendArray.put(jobj);
        }
        final String jarrString = friendArray.toString();
        Log.d("XBNimSDKManager", "getFriends:"+friendArray.toString());
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, jarrString);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
            }
        });

    }

    /**
     * Same reply shape as getFriends, built from the blacklist.
     */
    public static void getBlacks(final int luaFunc) throws JSONException {
		Log.d("XBNimSDKManager", "getBlacks-----begin");
		List<String> accounts = NIMClient.getService(FriendService.class).getBlackList();
        JSONArray blackArray = new JSONArray();
        for (String account : accounts) {
            JSONObject jobj = new JSONObject();
            jobj.put("user_nim_id", account);
            blackArray.put(jobj);
        }
        final String jarrString = blackArray.toString();
        Log.d("XBNimSDKManager", "getBlacks:"+blackArray.toString());
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, jarrString);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
            }
        });

    }

    /**
     * Collects system notices for Lua. It blocks on two local queries: the unread count, then that
     * many messages from offset 0, so with 0 unread the reply is "[]". Each notice is converted by
     * transSysMessageToJson; friend notices whose operationType is 3 or 4 are deleted from local
     * storage and left out of the reply.
     */
    public static void getSystemNotification(final int luaFunc)
    {
		Log.d("XBNimSDKManager", "系统消息");
        int unread = NIMClient.getService(SystemMessageService.class).querySystemMessageUnreadCountBlock();
        List<SystemMessage> sysMessages = NIMClient.getService(SystemMessageService.class).querySystemMessagesBlock(0, unread);

		JSONArray notificationArray = new JSONArray();
		for (SystemMessage sysMessage : sysMessages) {
		    JSONObject jSysMessage = transSysMessageToJson(sysMessage);
            try {
                int operationType = jSysMessage.getInt("operationType");
                // Only friend notices can reach these values, because transSysMessageToJson sets
                // operationType to 0 for every other type.
                if (operationType == 3 || operationType == 4) {
                    //拒绝加好友和同意加好友成，删除通知
                    NIMClient.getService(SystemMessageService.class).deleteSystemMessage(sysMessage.getMessageId());
                    continue;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            notificationArray.put(jSysMessage);
		}
		Log.d("XBNimSDKManager", "getSystemNotification:"+notificationArray.toString());
        final String jarrString = notificationArray.toString();
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, jarrString);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
            }
        });
    }

    /**
     * Each handled addType replies {"code":code,"type":addType}, with code 0 on success. An
     * addType outside 2 to 5 matches no branch, so luaFunc is neither called nor released.
     */
    public static void AddOrRemoveFriend(int addType,final String user_id,String message, final int luaFunc)
    {
    	// addType 2表示发送加好友请求 并不会真的加上好友
		//3 同意好友申请
		//4 拒绝好友申请
		//5 删除好友
        Log.d("XBNimSDKManager", "AddOrRemoveFriend.." +addType+"  "+ user_id+",message:"+message);

        if (addType == 2) {
			final VerifyType verifyType = VerifyType.VERIFY_REQUEST; // 发起好友验证请求
            NIMClient.getService(FriendService.class).addFriend(new AddFriendData(user_id, verifyType, message)).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // verifyType is fixed to VERIFY_REQUEST above, so this test holds and the
                    // success reply is sent.
                    if (VerifyType.DIRECT_ADD != verifyType) {
                        Log.d("XBNimSDKManager", "请求好友发送成功:"+ user_id);
                        JSONObject jobj = new JSONObject();
                        try {
                            jobj.put("code", 0);
                            jobj.put("type", 2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        final String retString = jobj.toString();
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, retString);
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                            }
                        });
                    }
                }

                @Override
                public void onFailed(int code) {
                    Log.d("XBNimSDKManager", "请求好友发送失败:"+ user_id);
                    JSONObject jobj = new JSONObject();
                    try {
                        jobj.put("code", code);
                        jobj.put("type", 2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String retString = jobj.toString();
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, retString);
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                        }
                    });
                }

                @Override
                public void onException(Throwable throwable) {
                }
            });
        }
        else if (addType == 3) {
            NIMClient.getService(FriendService.class).ackAddFriendRequest(user_id, true).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
					Log.d("XBNimSDKManager", "同意好友请求：" + user_id);
                    // Deletes the friend-request notices from this user: 5 is the AddFriend value
                    // used in removeSystemNotification and 2 the operationType of an
                    // AddFriendNotify event with ordinal 1. The deletion blocks on local queries
                    // before the reply is queued.
                    removeSystemNotification(user_id, 5, 2);
                    JSONObject jobj = new JSONObject();
                    try {
                        jobj.put("code", 0);
                        jobj.put("type", 3);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String retString = jobj.toString();
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, retString);
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                        }
                    });
                }

                @Override
                public void onFailed(int code) {
					Log.d("XBNimSDKManager", "同意好友请求失败：" + user_id);
                    JSONObject jobj = new JSONObject();
                    try {
                        jobj.put("code", code);
                        jobj.put("type", 3);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String retString = jobj.toString();
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, retString);
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                        }
                    });
                }

                @Override
                public void onException(Throwable throwable) {

                }
            });
        }
        else if (addType == 4) {
            NIMClient.getService(FriendService.class).ackAddFriendRequest(user_id, false).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
					Log.d("XBNimSDKManager", "拒绝好友请求：" + user_id);
                    // Same cleanup as the accept branch, so both answers remove the request
                    // notice.
                    removeSystemNotification(user_id, 5, 2);

                    JSONObject jobj = new JSONObject();
                    try {
                        jobj.put("code", 0);
                        jobj.put("type", 4);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String retString = jobj.toString();
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, retString);
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                        }
                    });
                }

                @Override
                public void onFailed(int code) {
					Log.d("XBNimSDKManager", "FAILE:---------拒绝好友请求：" + user_id);
                    JSONObject jobj = new JSONObject();
                    try {
                        jobj.put("code", code);
                        jobj.put("type", 4);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String retString = jobj.toString();
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, retString);
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                        }
                    });
                }

                @Override
                public void onException(Throwable throwable) {

                }
            });
        }
        else if (addType == 5) {
            NIMClient.getService(FriendService.class).deleteFriend(user_id).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
					Log.d("XBNimSDKManager", "删除好友成功:" + user_id);

                    JSONObject jobj = new JSONObject();
                    try {
                        jobj.put("code", 0);
                        jobj.put("type", 5);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String retString = jobj.toString();
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, retString);
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                        }
                    });

                }

                @Override
                public void onFailed(int code) {
                    Log.d("XBNimSDKManager", "删除好友失败:" + user_id);

                    JSONObject jobj = new JSONObject();
                    try {
                        jobj.put("code", code);
                        jobj.put("type", 5);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String retString = jobj.toString();
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, retString);
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                        }
                    });
                }

                @Override
                public void onException(Throwable throwable) {

                }
            });
        }
    }

    /**
     * Blacklists an account; Lua receives {"code":0} on success or {"code":code} on failure.
     */
    public static void addToBlack(String user_id ,final int luaFunc)
    {
        NIMClient.getService(FriendService.class).addToBlackList(user_id).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
				Log.d("XBNimSDKManager", "加入黑名单成功");
				JSONObject jobj = new JSONObject();
				try {
					jobj.put("code", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String retString = jobj.toString();
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, retString);
						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
					}
				});
            }

            @Override
            public void onFailed(int code) {
				Log.d("XBNimSDKManager", "加入黑名单失败xxxxxxx");
                JSONObject jobj = new JSONObject();
                try {
                    jobj.put("code", code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String retString = jobj.toString();
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, retString);
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                    }
                });
            }

            @Override
            public void onException(Throwable throwable) {}
        });
    }

    /**
     * Removes an account from the blacklist; the reply uses the same {"code":...} shape as
     * addToBlack.
     */
    public static void removeFromBlack(final String user_id ,final int luaFunc)
    {
        NIMClient.getService(FriendService.class).removeFromBlackList(user_id).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
				Log.d("XBNimSDKManager", "移除黑名单成功:" + user_id);
                JSONObject jobj = new JSONObject();
                try {
                    jobj.put("code", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String retString = jobj.toString();
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, retString);
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                    }
                });
            }

            @Override
            public void onFailed(int code) {
                Log.d("XBNimSDKManager", "移除黑名单失败:" + "code:" + code);
                JSONObject jobj = new JSONObject();
                try {
                    jobj.put("code", code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String retString = jobj.toString();
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, retString);
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                    }
                });
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }
    /**
     * Length from the latest successful recording, in whatever unit the SDK reports; written by
     * recordCallback and read by sendChatVoicePlatform.
     */
    private static long audio_length = 0L;
    /**
     * Starts at 0, which equals AudioControllerState.stop.
     */
    private static int audio_state;
    /**
     * One callback object shared by every recording. started records whether onRecordStart has
     * fired, so onRecordFail logs only for a recording that actually began.
     */
    private static IAudioRecordCallback recordCallback = new IAudioRecordCallback() {
		private boolean started = false;
        @Override
        public void onRecordReady() {
			Log.d("XBNimSDKManager", "onRecordReady---");

        }

        @Override
        public void onRecordStart(File audioFile, RecordType recordType) {
			started = true;
			Log.d("XBNimSDKManager", "开始录音：" + audioFile);
        }

        @Override
        public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
			started = false;
            audio_length = audioLength;
			Log.d("XBNimSDKManager", "录音成功：" + audioFile.getAbsolutePath() + "......length:" + audioLength);
			// Lua receives the recorded file's absolute path through the global function
			// callRecordOver.
			androidCallLuaMethod(audioFile.getAbsolutePath(), "callRecordOver");

        }

        @Override
        public void onRecordFail() {
            if (started) {
				started = false;
				Log.d("XBNimSDKManager", "录音失败");
            }
        }

        @Override
        public void onRecordCancel() {
			started = false;
			Log.d("XBNimSDKManager", "录音停止");
        }

        @Override
        public void onRecordReachedMaxTime(int maxTime) {
			Log.d("XBNimSDKManager", "录音达到最大时长");
            // Asks the recorder to end the recording when the limit given to the AudioRecorder
            // constructor is reached.
            audioMessageHelper.handleEndRecord(true, maxTime);
        }
    };
    /**
     * Creates the recorder on first use with AAC, the limit 10 and the shared recordCallback,
     * which needs context to be set. The isRecording check only logs; startRecord is called either
     * way.
     */
    public static void startAudioRecording()
    {
        Log.d("XBNimSDKManager", "开启语音");
        if (audioMessageHelper == null) {
			Log.d("XBNimSDKManager", "new AudioRecorder");
            audioMessageHelper = new AudioRecorder(context, RecordType.AAC, 10, recordCallback);
        }
		if (!audioMessageHelper.isRecording()) {
			Log.d("XBNimSDKManager", "isRecording----------false");
		}
        audioMessageHelper.startRecord();
    }

    /**
     * stopRecord and cancelRecord differ only in the flag passed to completeRecord, and both need
     * the recorder created by startAudioRecording.
     */
    public static void stopRecord()
	{
		audioMessageHelper.completeRecord(false);
	}
	public static void cancelRecord()
	{
		audioMessageHelper.completeRecord(true);
	}

    /**
     * Only onPrepared changes state; completion, interruption and errors leave audio_state
     * untouched, so it can still read playing after a clip ends.
     */
    private static OnPlayListener playListener = new OnPlayListener() {
        @Override
        public void onPrepared() {
			audio_state = XBNimSDKManager.AudioControllerState.playing;
        }

        @Override
        public void onCompletion() {
        }

        @Override
        public void onInterrupt() {
        }

        @Override
        public void onError(String s) {
        }

        @Override
        public void onPlaying(long curPosition) {
			Log.d("XBNimSDKManager", "onPlaying:" + curPosition);

        }
    };
    /**
     * Plays the file at path on the music stream. The state is ready until the player reports it
     * is prepared.
     */
    public static void playAudio(String path , final String url)
    {
		Log.d("XBNimSDKManager", "playAudio:" + path);
        if (currentAudioPlayer == null) {
            currentAudioPlayer = new AudioPlayer(context);
            currentAudioPlayer.setOnPlayListener(playListener);
        }
        currentAudioPlayer.setDataSource(path);
		audio_state = XBNimSDKManager.AudioControllerState.ready;
        currentAudioPlayer.start(AudioManager.STREAM_MUSIC);
    }

    /**
     * Stops the player only in the playing state; in ready it just marks stop, so a clip still
     * preparing is not stopped on the player itself.
     */
    public static void stopAudio()
	{
		if (audio_state == XBNimSDKManager.AudioControllerState.playing) {
			currentAudioPlayer.stop();
			audio_state = XBNimSDKManager.AudioControllerState.stop;
		}
		else if (audio_state == XBNimSDKManager.AudioControllerState.ready) {
			audio_state = XBNimSDKManager.AudioControllerState.stop;
		}

	}

    private static Observer<StatusCode> observer=new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode statusCode) {
            if (statusCode == StatusCode.LOGINED) {
				Log.d("observer..code", "code：logined");
            }
        }
    };

	/**
	 * Keeps XBCache current with profile updates pushed by the server, which getUserInfo reads on
	 * its cache path.
	 */
	private static Observer<List<NimUserInfo>> userInfoUpdateObserver = new Observer<List<NimUserInfo>>() {

		@Override
		public void onEvent(List<NimUserInfo> users) {
			if (users != null && !users.isEmpty()) {
				Log.d("XBNimSDKManger", "userInfoUpdateObserver----:len:"+users.size());
				XBCache.addOrUpdateUsers(users, true);
			}
		}
	};

    /**
     * Sends each batch of incoming P2P or team messages as one JSON array to
     * callNimServerMessagesReturn, with isOutgoingMsg false.
     */
    private static Observer<List<IMMessage>> incomingMessageObserver=new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> imMessages) {
            if (imMessages != null) {
                Log.d("XBNimSDKManager", "receive messages--");
                JSONArray messageArray = new JSONArray();
                for (IMMessage message : imMessages) {
                    Log.d("IMessageReceive", "msg:" + message.getContent());
                    JSONObject jobj = transMessageToJson(message, false);
                    messageArray.put(jobj);
                }
				Log.d("XBNimSDKManager", "incomingMessageObserver:"+messageArray.toString());
                androidCallLuaMethod(messageArray.toString(), "callNimServerMessagesReturn");
            }
        }
    };
    /**
     * Status changes of incoming messages are ignored. Those of outgoing messages go to the same
     * Lua function as incoming ones, as a one-element array with isOutgoingMsg false; chat-room
     * status changes instead go to callNimSendMessageOK with true.
     */
    private static Observer<IMMessage>IMMessageStatusObserver=new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage msg) {
			Log.d("XBNimSDKManager", "监听普通消息状态---：" + msg.getContent());
            MsgDirectionEnum directionEnum = msg.getDirect();
            if (directionEnum == MsgDirectionEnum.In) {
            }
            else {
              //消息发送处理
                if (msg.getMsgType()== MsgTypeEnum.audio) {
                    if (msg.getAttachStatus() == AttachStatusEnum.transferred) {
                    } else if(msg.getAttachStatus() == AttachStatusEnum.fail) {
                    }
                }
				JSONArray messageArray = new JSONArray();
				Log.d("IMessageReceive", "msg:" + msg.getContent());
				JSONObject jobj = transMessageToJson(msg, false);
				messageArray.put(jobj);

				Log.d("XBNimSDKManager", "IMMessageStatusObserver:"+messageArray.toString());
				androidCallLuaMethod(messageArray.toString(), "callNimServerMessagesReturn");
            }
        }
    };
    /**
     * Same forwarding as incomingMessageObserver, but for chat-room messages; registered only
     * through registChatroomServer.
     */
    private static Observer<List<ChatRoomMessage>> incomingChatRoomMsg = new Observer<List<ChatRoomMessage>>() {
        @Override
        public void onEvent(List<ChatRoomMessage> messages) {
            if (messages != null) {
				JSONArray messageArray = new JSONArray();
                for (ChatRoomMessage message : messages) {
                    Log.d("IMessageReceive", "msg:" + message.getContent());
                    JSONObject jobj = transMessageToJson(message, false);
                    messageArray.put(jobj);
                }
				Log.d("XBNimSDKManager", "serverMsg:"+messageArray.toString());
				androidCallLuaMethod(messageArray.toString(), "callNimServerMessagesReturn");
            }
        }
    };
        /**
         * Status changes of outgoing chat-room messages go to callNimSendMessageOK as a single
         * object, not an array, with isOutgoingMsg true.
         */
        private static Observer<ChatRoomMessage> messageStatusObserver =
                new Observer<ChatRoomMessage>() {
                    @Override
                    public void onEvent(ChatRoomMessage message) {

                        MsgDirectionEnum directionEnum = message.getDirect();
                        Log.d("IMessageSend", "msg:" + message.getContent());
                        if (directionEnum != MsgDirectionEnum.In) {
                            JSONObject jobj = transMessageToJson(message, true);
							Log.d("XBNimSDKManager", "callNimSendMessageOK:"+jobj.toString());
							androidCallLuaMethod(jobj.toString(), "callNimSendMessageOK");
                        }
                    }
                };
	/**
	 * sdk系统消息通知的监听
	 */
	private static Observer<SystemMessage> systemMessageObserver = new Observer<SystemMessage>() {
		@Override
		public void onEvent(SystemMessage systemMessage) {
			// Live notices are forwarded one at a time with no filtering, unlike
			// getSystemNotification, which drops friend notices with operationType 3 or 4.
			JSONObject jobj = transSysMessageToJson(systemMessage);
			Log.d("XBNimSDKManager", "监听 单条系统消息:"+jobj.toString());
			androidCallLuaMethod(jobj.toString(), "callOnReceiveSystemNotification");

		}
	};



    /**
     * Only logs the new count; nothing reaches Lua.
     */
    private static Observer<Integer> sysMsgUnreadCountChangedObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer value) {
			Log.d("XBNimSDKManager", "监听 系统消息数量变化 :" + value.intValue());
        }
    };

	/**
	 * Forwards subscribed events to onRecvSubscribeEvents as
	 * [{"from","eventID","value","timestamp"},...]. An event whose put throws is left out of the
	 * array.
	 */
	private static Observer<List<Event>> onlineEventChange = new Observer<List<Event>>() {
		@Override
		public void onEvent(List<Event> events) {
			JSONArray jsonArray = new JSONArray();
			for (Event event : events) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("from", event.getPublisherAccount());
					jsonObject.put("eventID", event.getEventId());
					jsonObject.put("value", event.getEventValue());
					jsonObject.put("timestamp", event.getPublishTime());
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			androidCallLuaMethod(jsonArray.toString(), "onRecvSubscribeEvents");
		}
	};

    /**
     * Casts obj to NimUserInfo and emits only {"user_nim_id":account}; any other argument type
     * throws ClassCastException.
     */
    private static JSONObject transNimUserInfoJson(Object obj)
    {
        JSONObject jobj = new JSONObject();
        try {
            NimUserInfo userInfo = (NimUserInfo) obj;
            jobj.put("user_nim_id", userInfo.getAccount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj;
    }
	/**
	 * mHasStartServer guards registChatroomServer and mHasStartLoginServer guards startObserver;
	 * each is set by the first register call and cleared by an unregister.
	 */
	private static boolean mHasStartServer = false;
	private static boolean mHasStartLoginServer = false;

    /**
     * Maps a system message to
     * {"message"?,"sourceID","notificationType","operationType","targetID","postscript","timestamp"}.
     * notificationType is 5 for AddFriend, 0 for ApplyJoinTeam, 1 for DeclineTeamInvite, 2 for
     * TeamInvite and 3 for RejectTeamApply; any other type also gets 0. removeSystemNotification
     * repeats this mapping and must stay in step with it.
     */
    private static JSONObject transSysMessageToJson(Object obj) {
        JSONObject jobj = new JSONObject();
        try {
            SystemMessage sysMessage = (SystemMessage) obj;
            int sysTypeInt = 0;
            int operationType = 0;
            SystemMessageType sysType = sysMessage.getType();
            if (sysType == SystemMessageType.AddFriend) {
                sysTypeInt = 5;
                AddFriendNotify attachData = (AddFriendNotify) sysMessage.getAttachObject();
                // Adding 1 keeps 0 free for non-friend notices: an event with ordinal 2 gives
                // operationType 3. The values follow the declaration order of the SDK's event
                // enum.
                operationType = attachData.getEvent().ordinal() + 1;
                jobj.put("message", attachData.getMsg());
            }
            else if (sysType == SystemMessageType.ApplyJoinTeam) {
                sysTypeInt = 0;
            }
            else if (sysType == SystemMessageType.DeclineTeamInvite) {
                sysTypeInt = 1;
            }
            else if (sysType == SystemMessageType.TeamInvite) {
                sysTypeInt = 2;
            }
            else if (sysType == SystemMessageType.RejectTeamApply) {
                sysTypeInt = 3;
            }
            jobj.put("sourceID", sysMessage.getFromAccount());

            jobj.put("notificationType", sysTypeInt);
            jobj.put("operationType", operationType);
            jobj.put("targetID", sysMessage.getTargetId());
            jobj.put("postscript", sysMessage.getAttach());
            jobj.put("timestamp", sysMessage.getTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj;
    }

    /**
     * Builds the JSON Lua sees for a message; ChatRoomMessage values are passed too and read
     * through the same IMMessage getters. timestamp is seconds by integer division, so 1,234,567
     * ms becomes 1234. Sessions map P2P 0, Team 1, ChatRoom 2, System 3, others 4; message types
     * map text 0, image 1, audio 2, video 3, notification 5, file 6, custom 100, others -1.
     */
    private static JSONObject transMessageToJson(Object obj, boolean isSend)
    {
        JSONObject jobj = new JSONObject();
        try {
            IMMessage im = (IMMessage) obj;
            jobj.put("text", im.getContent());
            jobj.put("timestamp", im.getTime()/1000);
			Map<String, Object> extMap = im.getRemoteExtension();
			if (extMap != null) {
				JSONObject jext = new JSONObject(extMap);
				Log.d("getRemoteExtension", jext.toString());
				jobj.put("remoteExt", jext);
			}
            jobj.put("messageId", im.getUuid());

            JSONObject sessionJson = new JSONObject();
            String sessionId = im.getSessionId();
            sessionJson.put("sessionId", sessionId);
            int sessionType = 0;
            SessionTypeEnum sessionTypeEnum = im.getSessionType();
            if (sessionTypeEnum == SessionTypeEnum.P2P)
                sessionType = 0;
            else if (sessionTypeEnum == SessionTypeEnum.ChatRoom)
                sessionType = 2;
            else if (sessionTypeEnum == SessionTypeEnum.Team)
                sessionType = 1;
            else if (sessionTypeEnum == SessionTypeEnum.System)
                sessionType = 3;
            else sessionType = 4;
            sessionJson.put("sessionType", sessionType);
            jobj.put("session", sessionJson);

            jobj.put("senderName", im.getFromNick());
            int msgType = -1;
            MsgTypeEnum msgEnum = im.getMsgType();

            if (msgEnum == MsgTypeEnum.text)
                msgType = 0;
            else if (msgEnum == MsgTypeEnum.image)
                msgType = 1;
            else if (msgEnum == MsgTypeEnum.audio)
                msgType = 2;
            else if (msgEnum == MsgTypeEnum.video)
                msgType = 3;
            else if (msgEnum == MsgTypeEnum.notification)
                msgType = 5;
            else if (msgEnum == MsgTypeEnum.file)
                msgType = 6;
            else if (msgEnum == MsgTypeEnum.custom)
                msgType = 100;
            jobj.put("messageType", msgType);
            jobj.put("from", im.getFromAccount());
            boolean isReceive = false;
            // Any direction other than the enum's first constant counts as received, so this flag
            // follows MsgDirectionEnum's declaration order.
            if (im.getDirect().ordinal() > 0 ) isReceive = true;
            jobj.put("isReceivedMsg", isReceive);
            // Lua receives the status enum's ordinal, so its numbers depend on the SDK's
            // declaration order.
            jobj.put("deliveryState", im.getStatus().ordinal());
            jobj.put("isOutgoingMsg", isSend);

            //自定义消息
            if (msgEnum == MsgTypeEnum.custom) {
                MsgAttachment attachment = im.getAttachment();
                if (attachment != null) {
                    // The cast relies on startObserver having registered CustomAttachmentMy as the
                    // custom attachment parser.
                    CustomAttachmentMy attachmentMy = (CustomAttachmentMy) attachment;
                    JSONObject jattach = attachmentMy.getMessageJson();
                    jobj.put("messageObject", jattach);
                }
            }
            else if (msgEnum == MsgTypeEnum.audio) {
                JSONObject jaudio = new JSONObject();
                // Lua gets the remote url, the local path and the duration as reported by the
                // attachment.
                AudioAttachment audioAttachment = (AudioAttachment) im.getAttachment();
                jaudio.put("url", audioAttachment.getUrl());
                jaudio.put("path", audioAttachment.getPath());
                jaudio.put("duration", audioAttachment.getDuration());
                jobj.put("audioObject",jaudio);
            }
            else if (msgEnum == MsgTypeEnum.notification) {
                JSONObject notificationObject = new JSONObject();
                int notificationTypeInt = 0;
                NotificationAttachment notificationAttachment = (NotificationAttachment) im.getAttachment();
                NotificationType notificationType = notificationAttachment.getType();
				// Chat-room notices, ChatRoomMemberIn to ChatRoomRoomDeMuted inclusive, get a content
				// object with their event type. notificationType below is always 0.
				if (notificationType.getValue() >= NotificationType.ChatRoomMemberIn.getValue() && notificationType.getValue() <= NotificationType.ChatRoomRoomDeMuted.getValue()) {
					ChatRoomNotificationAttachment attachment = (ChatRoomNotificationAttachment) im.getAttachment();
					JSONObject jchatroomContent = new JSONObject();
					jchatroomContent.put("roomEventType", notificationType.getValue());
					notificationObject.put("content", jchatroomContent);

				}
                notificationObject.put("notificationType", notificationTypeInt);
                jobj.put("notificationObject", notificationObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj;
    }


	/**
	 * Serializes an object by reflection over the fields declared by its runtime class; inherited
	 * fields are not included. Each field is made accessible and stored under its own name, and a
	 * field that fails is skipped after printing its stack trace. A null argument returns null,
	 * which then drops the key when passed to JSONObject.put.
	 */
	private static JSONObject transObjectToJson(Object obj)
	{
		JSONObject jobj = new JSONObject();
		if (obj == null) {
			jobj = null;
		}
		else {
			Class clazz = obj.getClass();
			Field[] fields = clazz.getDeclaredFields();
			try {
				//遍历所有属性
				for(int i = 0; i < fields.length; i++){
					try {
						Field field = clazz.getDeclaredField(fields[i].getName());
						field.setAccessible(true);
						Object value = field.get(obj);
						//将属性名字与value放入json
						jobj.put(fields[i].getName(), value);
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		return jobj;
	}

	/**
	 * Turns JSON object text into a map of its top-level keys; nested objects and arrays stay
	 * JSONObject and JSONArray values. "{}" gives an empty map, while null or unparsable text
	 * gives null.
	 */
	private static Map<String, Object> transStringToMap(String jsonString)
	{
		Log.d("XBNimSDKManager", "transStringToMap:json:"+jsonString);
		Map<String, Object> map = null;
		if (jsonString != null && jsonString != "") {
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				Iterator<String> keyIter = jsonObj.keys();
				String key;
				Object value;
				map = new HashMap<String, Object>();
				while (keyIter.hasNext()) {
					key = keyIter.next();
					value = jsonObj.get(key);
					map.put(key, value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				map = null;
			}
		}

		return map;
	}

	/**
	 * Deletes local system notices from user_id, matched exactly or against its lower-cased form,
	 * whose notificationType and operationType, computed as in transSysMessageToJson, equal the
	 * arguments. Like getSystemNotification it scans only as many messages as the unread count,
	 * blocking on local queries. Example: (id,5,2) removes AddFriend notices from id whose event
	 * ordinal is 1.
	 */
	public static void removeSystemNotification(final String user_id ,final int notificationType , final int operation)
	{
        Log.d("XBNimSDKManager", "删除系统消息111111："+user_id+"  "+notificationType+"  "+operation);
        int unread = NIMClient.getService(SystemMessageService.class).querySystemMessageUnreadCountBlock();
        List<SystemMessage> sysMessages = NIMClient.getService(SystemMessageService.class).querySystemMessagesBlock(0, unread);

        for (SystemMessage sysMessage : sysMessages) {
            String sourceID = sysMessage.getFromAccount();
            Log.d("XBNimSDKManager", "删除系统消息111111++++："+ sourceID);
            if (sourceID.equals(user_id) || sourceID.equals(user_id.toLowerCase()))
            {
                int sysTypeInt = 0;
                int operationType = 0;
                SystemMessageType sysType = sysMessage.getType();
                if (sysType == SystemMessageType.AddFriend) {
                    sysTypeInt = 5;
                    AddFriendNotify attachData = (AddFriendNotify) sysMessage.getAttachObject();
                    operationType = attachData.getEvent().ordinal() + 1;
                }
                else if (sysType == SystemMessageType.ApplyJoinTeam) {
                    sysTypeInt = 0;
                }
                else if (sysType == SystemMessageType.DeclineTeamInvite) {
                    sysTypeInt = 1;
                }
                else if (sysType == SystemMessageType.TeamInvite) {
                    sysTypeInt = 2;
                }
                else if (sysType == SystemMessageType.RejectTeamApply) {
                    sysTypeInt = 3;
                }
                Log.d("XBNimSDKManager", "删除系统消息222222："+user_id+"  "+sysTypeInt+"  "+operationType);
                if (sysTypeInt == notificationType && operation == operationType) {
                    Log.d("XBNimSDKManager", "删除系统消息222222+++++："+user_id+"  "+notificationType+"  "+operation);
                    NIMClient.getService(SystemMessageService.class).deleteSystemMessage(sysMessage.getMessageId());
                }
            }
        }
    }

    //聊天室消息的监听服务
	public static void registChatroomServer(boolean register)
	{
		// With register true the observers are added only if mHasStartServer was clear; with false
		// the flag is cleared and removal always runs.
		Log.d("XBNimSDKManager", "start chatroomServer-------");
		if (register) {
			if (mHasStartServer) return;
			mHasStartServer = true;
		}
		else mHasStartServer = false;
		ChatRoomServiceObserver service = NIMClient.getService(ChatRoomServiceObserver.class);
		//接受消息
		service.observeReceiveMessage(incomingChatRoomMsg, register);
		//监听发送状态
		service.observeMsgStatus(messageStatusObserver, register);
	}
	// Kept in fields, like the other observers, so that startObserver(false) unregisters the same objects.
	private static Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {
		// Every online-status change goes to the shared dispatcher callOCToluaFuncion, tagged with
		// functionName so Lua can tell it from the onLoginStep calls sent to the same function.
		@Override
		public void onEvent(StatusCode statusCode) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("functionName", "onlineStatus");
				jsonObject.put("status", statusCode.getValue());
				androidCallLuaMethod(jsonObject.toString(), "callOCToluaFuncion");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	private static Observer<LoginSyncStatus> loginSyncObserver = new Observer<LoginSyncStatus>() {
		@Override
		public void onEvent(LoginSyncStatus loginSyncStatus) {
			// BEGIN_SYNC is sent as 7, SYNC_COMPLETED as 8, and any other status as 0.
			int loginStep = 0;
			if (loginSyncStatus == LoginSyncStatus.BEGIN_SYNC) {
				loginStep = 7;
			}
			else if (loginSyncStatus == LoginSyncStatus.SYNC_COMPLETED) {
				loginStep = 8;
			}
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("functionName", "onLoginStep");
				jsonObject.put("loginStep", loginStep);
				androidCallLuaMethod(jsonObject.toString(), "callOCToluaFuncion");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	private static Observer<FriendChangedNotify> friendChangedObserver = new Observer<FriendChangedNotify>() {

		@Override
		public void onEvent(FriendChangedNotify friendChangedNotify) {
			// Added or updated and deleted accounts go into one flat array of ids, so Lua receives
			// no marker of which change applied to which account.
			List<Friend> addedOrUpdatedFriends = friendChangedNotify.getAddedOrUpdatedFriends();
			List<String> deletedFriendAccounts = friendChangedNotify.getDeletedFriends();
			JSONArray jsonArray = new JSONArray();
			for (Friend friend : addedOrUpdatedFriends) {
				String userNimId = friend.getAccount();
				jsonArray.put(userNimId);
			}
			for (final String delAccount : deletedFriendAccounts) {
				jsonArray.put(delAccount);
			}
			androidCallLuaMethod(jsonArray.toString(), "onFriendChanged");
		}
	};
	//不同的观察者可以在不同的时机选择性的注册或注销观察者，以免响应不必要的通知。
	public static void startObserver(boolean register)
	{
		// With register true everything is added only once per flag cycle; false always removes.
		// The custom attachment parser follows the same switch and is cleared with null, and
		// transMessageToJson's cast of custom attachments depends on it being registered.
		Log.d("XBNimSDKManager", "startObserver...");
		if (register) {
			if (mHasStartLoginServer) return;
			mHasStartLoginServer = true;
		}
		else mHasStartLoginServer = false;
		//监听登录状态
		NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, register);
		NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(loginSyncObserver, register);

		// 好友关系，黑名单变动监听
		NIMClient.getService(FriendServiceObserve.class).observeFriendChangedNotify(friendChangedObserver, register);
		NIMClient.getService(UserServiceObserve.class).observeUserInfoUpdate(userInfoUpdateObserver, register);
		NIMClient.getService(SystemMessageObserver.class).observeReceiveSystemMsg(systemMessageObserver, register);
		NIMClient.getService(SystemMessageObserver.class).observeUnreadCountChange(sysMsgUnreadCountChangedObserver, register);

        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(IMMessageStatusObserver, register);
        if (register) {
            NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachmentMy());
        }
        else NIMClient.getService(MsgService.class).registerCustomAttachmentParser(null);

		NIMClient.getService(EventSubscribeServiceObserver.class).observeEventChanged(onlineEventChange, register);
	}
}
