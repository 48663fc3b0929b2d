/*
 * Drives SWebActivity under Robolectric against the game's server. Each test starts the game and
 * builds the activity with the page address in the "url" extra. It then replays the page's
 * JsToClient calls from a separate thread, the way the WebView bridge delivers them. One case
 * checks that the page is loaded and that closing waits for the main looper. The other checks a
 * deferred close that fires only once the activity returns to the foreground.
 */
package com.s.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.seltarel.channel.Game;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The framework's web page: opened with "url", closed by the page through JsToClient. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SWebActivityTest {
    private String url;

    @Before
    public void setUp() throws Exception {
        // Clears the SDK singletons before launching, so state left by an earlier test in the same
        // JVM cannot leak in; launch must come after fresh.
        Game.fresh();
        Game.launch();
        url = Game.server.url() + "page/kf";
    }

    private ActivityController<SWebActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SWebActivity.class).putExtra("url", url);
        // Fails early unless the manifest resolves this intent to exactly one activity, rather
        // than failing later inside setup.
        assertEquals(1, RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).size());
        return Robolectric.buildActivity(SWebActivity.class, intent).setup();
    }

    /** The page's call JsToClient.method(pars), as a page on API 17+ reaches it: on WebView's JavaBridge thread. */
    private static void js(SWebActivity web, String pars) throws Exception {
        // The content view holds one layout whose first child is the WebView; both this helper and
        // the first test depend on that order.
        ViewGroup layout = (ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        Object bridge = shadowOf((WebView) layout.getChildAt(0)).getJavascriptInterface("JsToClient");
        Method method = bridge.getClass().getMethod("method", String.class);
        assertTrue(method.isAnnotationPresent(JavascriptInterface.class));
        // A one-slot array carries the exception out of the lambda, since the thread cannot throw
        // it to the caller; join makes the write visible to the read after it.
        Exception[] failed = new Exception[1];
        Thread javaBridge = new Thread(() -> {
            try {
                method.invoke(bridge, pars);
            } catch (Exception e) {
                failed[0] = e;
            }
        });
        javaBridge.start();
        javaBridge.join();
        if (failed[0] != null) {
            throw failed[0];
        }
    }

    @Test
    public void showsThePageUntilThePageClosesIt() throws Exception {
        SWebActivity web = open().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());
        js(web, "{\"action\":\"closeWebview\"}");
        assertFalse(web.isFinishing()); // closed on the UI thread, not on the bridge's
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
    }

    @Test
    public void closesOnReturnWhenThePageAsksSo() throws Exception {
        ActivityController<SWebActivity> web = open();
        js(web.get(), "{\"action\":\"closeWebviewWhenApplicationWillEnterForeground\"}");
        assertFalse(web.get().isFinishing());
        // The pause and resume pair is what triggers the close the page asked for; until then the
        // activity stays open.
        web.pause().resume();
        assertTrue(web.get().isFinishing());
    }
}
