package com.seltarel.channel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import com.telriro.sdk.StandIn;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/**
 * The game as the tests start it: the SDK's singletons live as long as the JVM, so each test
 * begins with them cleared, then AppActivity creates its ChannelJP. The tests' stand-in server
 * listens on the port that sdkParams.json names.
 */
public final class Game {
    public static final StandInServer server = StandIn.SERVER;

    /** Clears the SDK state and what reached Lua. */
    public static void fresh() throws Exception {
        String[][] singletons = {
                {"com.s.core.base.SdkConfig", "instance"}, {"com.s.core.plugin.PluginManager", "instance"},
                {"com.s.core.callback.SPlugin", "instance"}, {"com.s.core.helper.LuaErrorStore", "instance"},
                {"com.s.core.helper.NetConfigStore", "instance"}, {"com.s.core.notification.SNotificationCenter", "instance"},
                {"com.telriro.sdk.Sakura", "instance"}, {"com.telriro.sdk.utils.DataCenter", "mInstance"}};
        for (String[] s : singletons) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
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

    /** Runs the main looper, letting the HTTP threads answer, until done holds (10 s at most). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 500) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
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
