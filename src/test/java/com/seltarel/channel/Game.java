package com.seltarel.channel;

import static com.telriro.sdk.StandIn.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telriro.sdk.StandIn;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.Supplier;

import jp.talbeto.and.cljj.R;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/**
 * The game as the framework's tests start it: the SDK's singletons live as long as the JVM, so
 * each test begins with them cleared, then AppActivity creates its ChannelJP. The server is the
 * tests' stand-in, on the port that sdkParams.json names.
 */
public final class Game {
    public static final StandInServer server = StandIn.SERVER;

    /** Clears the SDK state and what reached Lua. */
    public static void fresh() throws Exception {
        StandIn.settle();
        String[][] singletons = {
                {"com.s.core.base.SdkConfig", "instance"}, {"com.s.core.plugin.PluginManager", "instance"},
                {"com.s.core.callback.SPlugin", "instance"}, {"com.s.core.helper.LuaErrorStore", "instance"},
                {"com.s.core.helper.NetConfigStore", "instance"}, {"com.s.core.notification.SNotificationCenter", "instance"},
                {"com.telriro.sdk.Sakura", "instance"}, {"com.telriro.sdk.utils.DataCenter", "mInstance"},
                {"com.s.thirdparty.wechat.SWXHandler", "instance"}, {"com.s.thirdparty.qq.SQQHandler", "instance"},
                {"android.support.v4.content.LocalBroadcastManager", "mInstance"}};
        for (String[] singleton : singletons) {
            Field instance = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Cocos2dxLuaJavaBridge.reset();
        ShadowLog.clear();
    }

    /** The game activity, set up; its channel (AppActivity.getChannel()) has run SpadeSDK.init. */
    public static ActivityController<AppActivity> launch() {
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    /**
     * Lua's login: doSdkLogin(luaFunc), then the player signs in on the login screen with an
     * account that the server issued. Returns the account's mobile once Lua got the outcome.
     */
    public static String login(ChannelJP channel, int luaFunc) throws Exception {
        String mobile = StandIn.newMobile();
        StandIn.register(mobile, "secret1");
        channel.doSdkLogin(luaFunc);
        idleUntil(() -> StandIn.screen() != null);
        StandIn.type(R.id.etName, mobile);
        StandIn.type(R.id.etPwd, "secret1");
        int before = Cocos2dxLuaJavaBridge.calls().size();
        StandIn.click(R.id.btLogin);
        idleUntil(() -> Cocos2dxLuaJavaBridge.calls().size() > before);
        return mobile;
    }

    /** The form of the first request to path (e.g. "/framework/createorder") after the first `from`, once it came. */
    public static Map<String, String> request(int from, String path) throws InterruptedException {
        Supplier<StandInServer.Hit> hit = () -> server.requests().stream().skip(from)
                .filter(h -> h.path().equals(path)).findFirst().orElse(null);
        idleUntil(() -> hit.get() != null);
        return hit.get().form();
    }

    /** What reached Lua, e.g. "[#7 loginFail]". */
    public static String lua() {
        return Cocos2dxLuaJavaBridge.calls().toString();
    }

    /** Whether the channel logged a line holding this text (tag "heitao"). */
    public static boolean logged(String text) {
        return ShadowLog.getLogsForTag(ChannelJP.TAG).stream().anyMatch(l -> l.msg.contains(text));
    }
}
