/*
 * Checks that SAnalytics posts three kinds of data to the framework server: an event with a
 * callback, a network report and a Lua error. Each check records the server's request count first
 * and looks only at the first matching request after it, so earlier traffic cannot match. The Lua
 * error case shows the text kept in the "s_lua_errors" preferences while the server is
 * unreachable, and removed once a later send gets through.
 */
package com.s.core.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.s.core.base.SdkConfig;
import com.s.core.entity.ApiResponse;
import com.s.core.entity.NetConfig;
import com.seltarel.channel.Game;
import com.telriro.sdk.StandIn;

import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Analytics events, network reports and Lua error reports, sent to the framework's server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SAnalyticsTest {
    private Activity act;

    @Before
    public void setUp() throws Exception {
        Game.fresh();
        act = Game.launch().get();
    }

    @Test
    public void eventsAndReportsReachTheServer() throws Exception {
        int from = Game.server.requests().size();
        ApiResponse[] got = new ApiResponse[1];
        // The callback runs asynchronously, so the result goes into an array slot and the test
        // waits until that slot is set.
        SAnalytics.sendData(act, "enter_game", Map.of("role_id", "r1"), res -> got[0] = res);
        StandIn.idleUntil(() -> got[0] != null);
        assertTrue(got[0].success);
        Map<String, String> form = Game.request(from, "/framework/enter_game");
        assertEquals("2 hta r1", form.get("type") + " " + form.get("platform_key") + " " + form.get("role_id"));

        // No callback here; Game.request itself waits until the report arrives.
        SAnalytics.sendReportData(act, new NetConfig("http://gone.example/x", -1, "timeout"));
        form = Game.request(from, "/framework/clientevent");
        assertEquals("network http://gone.example/x -1 timeout 0", form.get("event_name") + " " + form.get("url")
                + " " + form.get("code") + " " + form.get("error") + " " + form.get("spare_url_changed"));
    }

    private Set<String> kept() {
        return act.getSharedPreferences("s_lua_errors", Context.MODE_PRIVATE).getStringSet("items", Set.of());
    }

    @Test
    public void luaErrorIsKeptUntilTheServerTakesIt() throws Exception {
        SdkConfig.getInstance().setApiURL("http://127.0.0.1:9/framework/"); // nothing listens there
        SAnalytics.sendLuaErrorData(act, "main.lua:3: nil");
        StandIn.idleUntil(() -> kept().contains("main.lua:3: nil"));
        SdkConfig.getInstance().setApiURL(Game.server.frameworkApiUrl());
        int from = Game.server.requests().size();
        // The same text is sent again, now to the real address, and the kept set must end up
        // empty, showing that a successful send clears what was stored.
        SAnalytics.sendLuaErrorData(act, "main.lua:3: nil");
        StandIn.idleUntil(() -> kept().isEmpty());
        Map<String, String> form = Game.request(from, "/framework/clientevent2");
        assertEquals("gameLuaError main.lua:3: nil", form.get("event_name") + " " + form.get("lua_err_data"));
    }
}
