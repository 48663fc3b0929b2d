/*
 * Exercises ChannelJP end to end. Each test clears state with Game.fresh, launches AppActivity and
 * calls the channel as Lua would, passing a Lua function number. It then inspects what
 * Cocos2dxLuaJavaBridge recorded, what the server received, or the channel's log. Login goes
 * through Game.login with an account registered on the server, and pay and anti-addiction cases
 * build on it; verifyRealName is needed where an order is placed. WeChat replies are replayed
 * through MMessageActV2 into the app's exported wxapi activities. The share plugin is tested by
 * adding a recording ShareBase to its private instance list.
 */
package com.seltarel.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.heitao.framework.platform.SpadeSDKPlatform;
import com.s.core.base.SdkConfig;
import com.s.core.plugin.PluginManager;
import com.s.plugin.share.SShareWrapper;
import com.s.plugin.share.base.ShareBase;
import com.telriro.sdk.StandIn;
import com.telriro.sdk.entity.PayParams;
import com.telriro.sdk.pay.PayActivity;
import com.telriro.sdk.utils.DataCenter;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.talbeto.and.cljj.R;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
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
        // Runs posted main-thread work now; needed after calls whose outcome is posted to the UI
        // thread rather than delivered inline.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initStartsBothPluginsAndReportsSuccess() throws Exception {
        int from = Game.server.requests().size();
        AppActivity game = Game.launch().get();
        assertTrue(Game.logged("初始化成功回调"));
        // The init request must carry the locally configured key as pubkey, and the share plugin
        // must be bound to this same activity instance.
        assertEquals("local-app-key", Game.request(from, "/v2/app/init").get("pubkey"));
        assertSame(game, PluginManager.getInstance().getPlugin(SShareWrapper.class).getActivity());
    }

    @Test
    public void loginHandsTheVerifiedAccountToLua() throws Exception {
        Game.launch();
        ChannelJP channel = AppActivity.getChannel();
        int from = Game.server.requests().size();
        Game.login(channel, 3);
        // Game.lua() reads like "[#3 {...}]"; dropping the four leading characters and the closing
        // bracket leaves just the JSON given to function 3.
        JSONObject got = new JSONObject(Game.lua().substring(4, Game.lua().length() - 1));
        Map<String, String> verify = Game.request(from, "/framework/loginverify");
        assertEquals(verify.get("uid"), got.getString("userId"));
        assertEquals("hta", got.getString("platformId"));
        assertTrue(got.getString("token").length() > 0 && got.getString("isHoliday").matches("[01]"));
        assertTrue(channel.isLogin() && SpadeSDKPlatform.getInstance().isLogined());
    }

    @Test
    public void loginFailsWhenTheFrameworksServerCannotVerify() throws Exception {
        Game.launch();
        ChannelJP channel = AppActivity.getChannel();
        channel.setLogoutCallbackFunc(4);
        SdkConfig.getInstance().setApiURL("http://127.0.0.1:9/framework/"); // nothing listens there
        Game.login(channel, 3);
        // With verification unreachable, only logout callback 4 is called, with loginFail, and
        // login callback 3 receives nothing.
        assertEquals("[#4 loginFail]", Game.lua());
        assertFalse(channel.isLogin() || SpadeSDKPlatform.getInstance().isLogined());
    }

    @Test
    public void antiAddictionResultFollowsTheLogin() throws Exception {
        Game.launch();
        ChannelJP channel = AppActivity.getChannel();
        channel.ctionQuery(6);
        Game.login(channel, 3);
        StandIn.idleUntil(() -> Game.lua().contains("#6 "));
        // Before real-name verification the anti-addiction result is 0; after verifyRealName a
        // second call to function 6 brings 1, appended after the earlier entries.
        assertTrue(Game.lua().endsWith(", #6 0]"));
        // Every call into Lua must have been made on the GL thread, including those caused by
        // network replies.
        assertTrue(Cocos2dxLuaJavaBridge.calls().stream().allMatch(c -> c.onGLThread));
        verifyRealName();
        assertTrue(Game.lua().endsWith(", #6 0, #6 1]"));
    }

    /** The player fills in the real-name screen that an unverified account gets after login. */
    private static void verifyRealName() throws Exception {
        // Waits until a screen is up and contains the verify button, because the real-name screen
        // appears asynchronously after login.
        StandIn.idleUntil(() -> StandIn.screen() != null && StandIn.view(R.id.bt_immediate_auth) != null);
        StandIn.type(R.id.et_relName, "张三");
        StandIn.type(R.id.et_identity_card, "11010519491231002X");
        StandIn.click(R.id.bt_immediate_auth);
        StandIn.idleUntil(() -> StandIn.screen() == null);
    }

    @Test
    public void accountSwitchLogsOutAndShowsTheLoginAgain() throws Exception {
        Game.launch();
        ChannelJP channel = AppActivity.getChannel();
        channel.ctionQuery(6);
        String mobile = Game.login(channel, 3);
        StandIn.idleUntil(() -> Game.lua().contains("#6 "));
        Thread.sleep(2100); // Sakura drops a login within 2 s of the last
        // doSdkQuit performs the account switch, and its logout completes on the main looper,
        // hence the idle before checking the log and the cleared user info.
        channel.doSdkQuit();
        idle();
        assertTrue(Game.logged("注销成功"));
        assertFalse(channel.isLogin() || SpadeSDKPlatform.getInstance().isLogined());
        assertNull(DataCenter.getInstance().mUserInfo);
        assertEquals(mobile, StandIn.text(R.id.etName)); // the full login screen, not the quick one
    }

    @Test
    public void roleInfoReachesTheAccountSdkOnceLoggedIn() throws Exception {
        Game.launch();
        ChannelJP channel = AppActivity.getChannel();
        String role = "{\"serverID\":\"s1\",\"roleName\":\"阿蓝\",\"roleID\":\"r9\",\"roleLevel\":\"12\"}";
        channel.setRoleInfo(role);
        assertNull(DataCenter.getInstance().mRoleName); // logged out: dropped
        Game.login(channel, 3);
        channel.setRoleInfo(role);
        // setRoleInfo copies roleName and roleLevel into DataCenter; setRoleLevel then updates
        // only the level from its own JSON.
        assertEquals("阿蓝 12", DataCenter.getInstance().mRoleName + " " + DataCenter.getInstance().mRoleLevel);
        channel.setRoleLevel("{\"roleLevel\":\"25\"}");
        assertEquals("25", DataCenter.getInstance().mRoleLevel);
    }

    /**
     * The order Lua would send: amount 6 for one g60 item. The second pay test replaces the quoted
     * "6" with "0" to get an order the server refuses.
     */
    private static final String PAY = "{\"serverId\":\"s1\",\"roleName\":\"阿蓝\",\"roleId\":\"r9\",\"level\":\"12\","
            + "\"goodsID\":\"g60\",\"goodsName\":\"60钻\",\"count\":\"1\",\"amount\":\"6\"}";

    @Test
    public void payCreatesTheOrderAndTheCancelledPayScreenFails() throws Exception {
        Game.launch();
        ChannelJP channel = AppActivity.getChannel();
        Game.login(channel, 3);
        verifyRealName(); // the server takes no order from an unverified account
        int from = Game.server.requests().size();
        channel.doSdkPay(PAY, 8);
        Map<String, String> order = Game.request(from, "/framework/createorder");
        // The JSON fields are renamed for createorder: goodsID becomes product_id, roleId becomes
        // role_id, level becomes role_level and serverId becomes zone_id.
        assertEquals("6 g60 r9 12 s1", order.get("amount") + " " + order.get("product_id") + " " + order.get("role_id")
                + " " + order.get("role_level") + " " + order.get("zone_id"));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The pay screen is started asynchronously after the order. Robolectric only records
        // started activities, so the test waits for the intent and builds PayActivity from it.
        StandIn.idleUntil(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        assertTrue(((PayParams) intent.getSerializableExtra("payParams")).ordernoApp.startsWith("SO"));
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        // Pressing the back arrow cancels payment, and after the looper runs, the failure reaches
        // function 8 as {"ret":"FAIL"}.
        pay.findViewById(R.id.iv_goback).performClick();
        idle();
        assertTrue(Game.lua().endsWith(", #8 {\"ret\":\"FAIL\"}]"));
    }

    @Test
    public void payIsDroppedWhenLoggedOutAndFailsOnARefusedOrder() throws Exception {
        Game.launch();
        ChannelJP channel = AppActivity.getChannel();
        // Before login the pay call leads to no Lua call at all, so the recorded list stays empty.
        channel.doSdkPay(PAY, 8);
        idle();
        assertEquals("[]", Game.lua());
        Game.login(channel, 3);
        channel.doSdkPay(PAY.replace("\"6\"", "\"0\""), 8); // the server refuses an order of 0
        StandIn.idleUntil(() -> Game.lua().contains("#8 "));
        assertTrue(Game.lua().endsWith(", #8 {\"ret\":\"FAIL\"}]"));
        assertTrue(Cocos2dxLuaJavaBridge.calls().stream().allMatch(c -> c.onGLThread)); // the GL thread owns Lua
    }

    /** wx_app_id of assets/SResources/sdkParams.json. */
    private static final String WX_APP_ID = "wx0000000000000001";

    /** WeChat's answer, sent as WeChat sends it to <application id>.wxapi.entry, and the exported activity it starts. */
    private static Activity weChatAnswers(String entry, BaseResp resp) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Builds the message WeChat would send: the target is the app's <package>.wxapi.<entry>
        // class, the content names the configured app id, and the response is written into the
        // bundle.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi." + entry;
        args.content = "weixin://sendresp?appid=" + WX_APP_ID;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // send starts the target activity, which Robolectric only records. The test checks the
        // activity is exported, since the sender is another app, and then sets it up by hand.
        assertTrue(MMessageActV2.send(app, args));
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertTrue(app.getPackageManager().resolveActivity(answer, 0).activityInfo.exported);
        Class<? extends Activity> to = Class.forName(answer.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(to, answer).setup().get();
    }

    /** A new player signs in with WeChat from the login screen and gets the bind-or-skip screen. */
    private static void newWeChatPlayerOnTheBindScreen() throws Exception {
        Game.launch();
        // Keeps the list of requests handed to WeChat, so the SendAuth request made by tapping the
        // WeChat logo can be answered.
        List<BaseReq> toWeChat = StandIn.weChat();
        AppActivity.getChannel().doSdkLogin(3);
        StandIn.idleUntil(() -> StandIn.screen() != null);
        StandIn.click(R.id.wx_logo);
        SendAuth.Req req = (SendAuth.Req) toWeChat.get(0);
        assertEquals("snsapi_userinfo", req.scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        // A code built from a fresh mobile makes each run's WeChat player distinct, and the state
        // is echoed back as WeChat does.
        resp.code = "code-" + StandIn.newMobile();
        resp.state = req.state;
        // The entry activity must finish itself after passing the answer on.
        assertTrue(weChatAnswers("WXEntryActivity", resp).isFinishing());
        StandIn.idleUntil(() -> StandIn.view(R.id.tv_skip) != null); // a new WeChat player may skip binding a mobile
    }

    @Test
    public void weChatSignInFromTheIconReachesLua() throws Exception {
        newWeChatPlayerOnTheBindScreen();
        StandIn.click(R.id.tv_skip);
        StandIn.idleUntil(() -> Game.lua().contains("#3 "));
        assertTrue(new JSONObject(Game.lua().substring(4, Game.lua().length() - 1)).getString("userId").length() > 0);
    }

    @Test
    public void backOnTheBindScreenEndsTheLoginAsTheCloseButtonDoes() throws Exception {
        newWeChatPlayerOnTheBindScreen();
        AppActivity.getChannel().setLogoutCallbackFunc(4);
        // The back arrow closes the bind screen, and only logout callback 4 hears of it, with
        // loginFail.
        StandIn.click(R.id.iv_back);
        idle();
        assertNull(StandIn.screen());
        assertEquals("[#4 loginFail]", Game.lua());
    }

    @Test
    public void weChatPayHandsWeChatTheServersOrderAndItsAnswerFails() throws Exception {
        Game.launch();
        ChannelJP channel = AppActivity.getChannel();
        Game.login(channel, 3);
        verifyRealName();
        List<BaseReq> toWeChat = StandIn.weChat();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The two tile labels are tapped in turn on a fresh PayActivity, and each must lead to a
        // WeChat PayReq with the configured app id.
        for (String tile : new String[] {"7", "23"}) {
            channel.doSdkPay(PAY, 8);
            StandIn.idleUntil(() -> app.peekNextStartedActivity() != null);
            PayActivity pay = Robolectric.buildActivity(PayActivity.class, app.getNextStartedActivity()).setup().get();
            StandIn.tap(pay, tile);
            // Marks where the Lua record ended. After the new entry is appended, substring(n - 1)
            // starts at the old closing bracket's position, so only this round's ", #8 ...]" is
            // compared.
            int n = Game.lua().length();
            StandIn.idleUntil(() -> toWeChat.size() > 0);
            // Removing the request empties the list again, so the next round's wait sees only its
            // own request.
            PayReq req = (PayReq) toWeChat.remove(0);
            assertTrue(req.appId.equals(WX_APP_ID) && req.prepayId.matches("wxP\\d+"));
            PayResp resp = new PayResp();
            resp.errCode = -2; // cancelled in WeChat
            resp.prepayId = req.prepayId;
            weChatAnswers("WXPayEntryActivity", resp);
            idle();
            // A cancel answer from WeChat must close the pay screen and report FAIL to function 8.
            assertTrue(pay.isFinishing());
            assertEquals(", #8 {\"ret\":\"FAIL\"}]", Game.lua().substring(n - 1));
        }
    }

    @Test
    public void exitHandsLogoutSuccessToLua() {
        Game.launch();
        ChannelJP channel = AppActivity.getChannel();
        // Registers function 9 as the exit callback. gameSdkQuit's result is delivered on the main
        // looper as logoutSuccess.
        channel.gameExitCallbackFunc(9);
        channel.gameSdkQuit();
        idle();
        assertEquals("[#9 logoutSuccess]", Game.lua());
        assertFalse(channel.isLogin());
    }

    /** A share platform instance, as SShareWrapper keeps one per configured social. */
    static final class Social extends ShareBase {
        /**
         * Records each callback it receives as text, in arrival order, so a test can compare the
         * whole sequence with one assertion.
         */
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
        // shareInstances is private, so reflection reaches it. prepare binds the recording
        // instance to the plugin's activity as social 0 before it is added.
        Field field = SShareWrapper.class.getDeclaredField("shareInstances");
        field.setAccessible(true);
        List<ShareBase> list = (List<ShareBase>) field.get(share);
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
        // Runs a full pause-to-resume cycle and delivers a new intent. Only onNewIntent and
        // onActivityResult record anything, so the expected list has just those two.
        game.pause().stop().restart().start().resume().newIntent(new Intent("qq.back"));
        Intent request = new Intent("pick");
        game.get().startActivityForResult(request, 5);
        // Activity.RESULT_OK is -1, which is why the recorded line reads "result 5 -1".
        shadowOf(game.get()).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertEquals("[intent qq.back, result 5 -1]", social.got.toString());
        game.pause().stop().destroy();
        // Destroying the game activity must empty the plugin's instance list.
        assertTrue(list.isEmpty());
    }

    @Test
    public void shareOutcomesReachTheChannelsListener() throws Exception {
        Game.launch();
        SShareWrapper share = (SShareWrapper) PluginManager.getInstance().getPlugin(SShareWrapper.class);
        share.doShare(new HashMap<String, Object>());
        // With no instance configured, doShare reports code 11 to the channel's listener, which
        // logs it.
        assertTrue(Game.logged("extend=未配置分享参数111?") && Game.logged("code=11"));
        Social social = new Social();
        socials(share, social);
        // The call for 101 is recorded by the added instance, while 104 reaches no instance and
        // ends in a toast naming 104.
        share.doShare(new HashMap<String, Object>(), 101);
        share.doShare(new HashMap<String, Object>(), 104);
        idle();
        assertEquals("[share 101]", social.got.toString());
        assertEquals("不支持或未配置104的分享", ShadowToast.getTextOfLatestToast());
    }
}
