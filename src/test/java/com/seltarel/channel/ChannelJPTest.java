package com.seltarel.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.s.core.plugin.PluginManager;
import com.s.plugin.share.SShareWrapper;
import com.s.plugin.share.base.ShareBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The channel's jobs, each from Lua's call to what reaches Lua (or the channel's listeners). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChannelJPTest {
    @Before
    public void setUp() throws Exception {
        Game.fresh();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initStartsBothPluginsAndReportsSuccess() throws Exception {
        int from = Game.server.requests().size();
        AppActivity game = Game.launch().get();
        assertTrue(Game.logged("初始化成功回调"));
        assertEquals("local-app-key", Game.request(from, "/v2/app/init").get("pubkey"));
        assertSame(game, PluginManager.getInstance().getPlugin(SShareWrapper.class).getActivity());
    }

    @Test
    public void exitHandsLogoutSuccessToLua() {
        Game.launch();
        ChannelJP channel = AppActivity.getChannel();
        channel.gameExitCallbackFunc(9);
        channel.gameSdkQuit();
        idle();
        assertEquals("[#9 logoutSuccess]", Game.lua());
        assertFalse(channel.isLogin());
    }

    /** A share platform instance, as SShareWrapper keeps one per configured social. */
    static final class Social extends ShareBase {
        final List<String> got = new ArrayList<>();

        @Override
        public void onNewIntent(Intent intent) {
            got.add("intent " + intent.getAction());
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            got.add("result " + requestCode + " " + resultCode);
        }

        @Override
        public void doShare(java.util.Map<String, Object> params, int to) {
            got.add("share " + to);
        }
    }

    /** Prepares a share instance for social 0 in the running share plugin. */
    @SuppressWarnings("unchecked")
    private static List<ShareBase> socials(SShareWrapper share, Social social) throws Exception {
        Field f = SShareWrapper.class.getDeclaredField("shareInstances");
        f.setAccessible(true);
        List<ShareBase> list = (List<ShareBase>) f.get(share);
        social.prepare(share.getActivity(), 0, null);
        list.add(social);
        return list;
    }

    @Test
    public void lifecycleReachesTheShareInstances() throws Exception {
        ActivityController<AppActivity> game = Game.launch();
        SShareWrapper share = (SShareWrapper) PluginManager.getInstance().getPlugin(SShareWrapper.class);
        Social social = new Social();
        List<ShareBase> list = socials(share, social);
        game.pause().stop().restart().start().resume().newIntent(new Intent("qq.back"));
        Intent request = new Intent("pick");
        game.get().startActivityForResult(request, 5);
        shadowOf(game.get()).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertEquals("[intent qq.back, result 5 -1]", social.got.toString());
        game.pause().stop().destroy();
        assertTrue(list.isEmpty());
    }

    @Test
    public void shareOutcomesReachTheChannelsListener() throws Exception {
        Game.launch();
        SShareWrapper share = (SShareWrapper) PluginManager.getInstance().getPlugin(SShareWrapper.class);
        share.doShare(new HashMap<String, Object>());
        assertTrue(Game.logged("extend=未配置分享参数111?") && Game.logged("code=11"));
        Social social = new Social();
        socials(share, social);
        share.doShare(new HashMap<String, Object>(), 101);
        share.doShare(new HashMap<String, Object>(), 104);
        idle();
        assertEquals("[share 101]", social.got.toString());
        assertEquals("不支持或未配置104的分享", ShadowToast.getTextOfLatestToast());
    }
}
