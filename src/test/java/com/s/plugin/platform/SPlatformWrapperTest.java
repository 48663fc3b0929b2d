/*
 * Covers SPlatformWrapper: push registration during game launch, init failure reaching the game, a
 * logout from a background thread, and the wrapper's account calls. Push settings come from
 * manifest meta-data and the "push" entries of sdkParams.json and land in the "XGPushConfig"
 * preferences. The token stored there is expected on framework requests as xg_push_token. Each
 * test starts from Game.fresh, and the server's app key is reset in a finally block so later tests
 * can still initialise.
 */
package com.s.plugin.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.s.core.analytics.SAnalytics;
import com.s.core.base.SdkConfig;
import com.s.core.notification.SNotificationCenter;
import com.s.core.plugin.PluginManager;
import com.seltarel.channel.Game;
import com.telriro.sdk.Sakura;
import com.telriro.sdk.StandIn;
import com.telriro.sdk.activity.ContactCustomerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.talbeto.and.cljj.R;

import org.cocos2dx.lua.AppActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The platform plugin's push registration and its public calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SPlatformWrapperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Game.fresh();
    }

    /** The xg_push_token that a framework request (an analytics event) carries. */
    private static String tokenSent(Activity act) throws Exception {
        // Any analytics event serves here. Counting requests first lets the lookup skip earlier
        // ones, and the value is null when no token was registered.
        int from = Game.server.requests().size();
        SAnalytics.sendData(act, "push_check", Map.of());
        return Game.request(from, "/framework/push_check").get("xg_push_token");
    }

    @Test
    public void registersForPushFromTheStartAndSendsTheToken() throws Exception {
        Activity act = Game.launch().get(); // the manifest's XG meta-data and sdkParams.json's "push"
        SharedPreferences xg = act.getSharedPreferences("XGPushConfig", Context.MODE_PRIVATE);
        assertEquals("2882303761500000001 5100000000001 100001 00000000000000000000000000000001",
                xg.getString("mi_app_id", null) + " " + xg.getString("mi_app_key", null) + " "
                + xg.getString("mz_app_id", null) + " " + xg.getString("mz_app_key", null));
        assertNotNull(xg.getString("token", null));
        assertEquals(xg.getString("token", null), tokenSent(act));
    }

    @Test
    public void withoutMetaDataPushIsSkipped() throws Exception {
        // Clearing the application's meta-data before launch removes the push settings the
        // manifest provides, while init itself must still succeed.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        Activity act = Game.launch().get();
        assertTrue(Game.logged("初始化成功回调"));
        assertTrue(act.getSharedPreferences("XGPushConfig", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(tokenSent(act));
    }

    @Test
    public void failedRegistrationOnlyLogsAndAVendorWithoutKeyIsSkipped() throws Exception {
        // The "push" list becomes a single vendor entry with an empty appKey. With no active
        // network, registration must fail, yet init still reports success.
        SdkConfig.getInstance().loadSdkParams(app).put("push", new JSONArray("[{\"vendor\":\"meizu\",\"appId\":\"mz1\",\"appKey\":\"\"}]"));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity act = Game.launch().get();
        assertTrue(Game.logged("初始化成功回调"));
        assertTrue(ShadowLog.getLogsForTag("Push").stream().anyMatch(l -> l.msg.equals("注册推送失败，network unavailable")));
        assertNull(act.getSharedPreferences("XGPushConfig", Context.MODE_PRIVATE).getString("mz_app_id", null));
        assertNull(tokenSent(act));
    }

    @Test
    public void initRefusedByTheServerReachesTheGameAsFailure() throws Exception {
        // A key the server does not accept makes init fail; the finally block clears it so later
        // tests are not refused.
        Game.server.setAppKey("another-app-key");
        try {
            Game.launch();
            StandIn.idleUntil(() -> Game.logged("初始化失败回调"));
        } finally {
            Game.server.setAppKey(null);
        }
    }

    @Test
    public void aLogoutOffTheUiThreadShowsTheFullLoginAgain() throws Exception {
        Game.launch();
        // Registers Lua function 6 for the anti-addiction result. Waiting for "#6 " below ensures
        // login has fully settled before the logout.
        AppActivity.getChannel().ctionQuery(6);
        String mobile = Game.login(AppActivity.getChannel(), 3);
        StandIn.idleUntil(() -> Game.lua().contains("#6 "));
        Thread.sleep(2100); // Sakura drops a login within 2 s of the last
        // Sakura's logout runs on a thread of its own, away from the UI thread, and the login
        // screen must still appear with the signed-in mobile filled in.
        Thread sdk = new Thread(() -> Sakura.getInstance().logout());
        sdk.start();
        sdk.join();
        StandIn.idleUntil(() -> StandIn.view(R.id.etName) != null); // the full login screen, not the quick one
        assertEquals(mobile, StandIn.text(R.id.etName));
    }

    @Test
    public void publicCallsReachTheAccountScreens() throws Exception {
        Activity act = Game.launch().get();
        SPlatformWrapper platform = (SPlatformWrapper) PluginManager.getInstance().getPlugin(SPlatformWrapper.class);
        List<Object> mobiles = new ArrayList<>();
        // The observer is registered before login so that the posting made during login is
        // captured as well.
        SNotificationCenter.getInstance().addObserver("GET_PHONENUM_SUCCESS", (name, data) -> mobiles.add(data));
        platform.bindingPhoneNumber();
        // Before login the call only shows a toast and posts nothing, which is why the list later
        // holds exactly two entries.
        assertEquals("还未登录成功哦,请先登录~", StandIn.toast());
        String mobile = Game.login(AppActivity.getChannel(), 3);
        platform.bindingPhoneNumber();
        assertEquals(List.of(mobile, mobile), mobiles); // at login, then on binding
        // Keeps the first three and last four characters; for an 11-digit value such as
        // 13800001234 this yields 138****1234.
        String masked = mobile.substring(0, 3) + "****" + mobile.substring(7);
        platform.updatePhoneNumber();
        assertEquals(masked, StandIn.text(R.id.mobile_tv));
        platform.updatePassword();
        assertEquals(masked, StandIn.text(R.id.et_mobile));
        platform.contactCustomerService();
        assertEquals(ContactCustomerActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
