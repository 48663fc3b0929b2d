package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telriro.sdk.StandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** AppActivity starts the channel, whose SDK init reaches its listener, and hands it the lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    private static List<String> channelLog() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("heitao")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void startsTheChannelAndForwardsTheLifecycle() throws Exception {
        assertNotNull(StandIn.SERVER);
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        assertNotNull(AppActivity.getChannel());
        StandIn.idleUntil(() -> channelLog().contains("初始化成功回调"));
        assertTrue(channelLog().containsAll(List.of("onStart", "onResume")));

        ShadowLog.clear();
        game.pause().stop().restart().destroy();
        assertEquals(List.of("onPause", "onStop", "onRestart", "onStart", "onDestroy"), channelLog());
    }
}
