/*
 * Drives Sakura.init and Sakura.stats against the JVM-wide server from StandIn. It checks three
 * things: what reaches the InitCallback, the customer-service URL stored in DataCenter, and the
 * form a stats call sends. tearDown sets the server's app key back to null, and the second test
 * expects init to succeed with no key set.
 */
package com.telriro.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.telriro.sdk.callback.InitCallback;
import com.telriro.sdk.utils.DataCenter;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SakuraTest {
	/**
	 * Reading StandIn.SERVER runs StandIn's static initializer, which starts the server, makes it
	 * the HTTP proxy and points Sakura at it.
	 */
	private final StandInServer server = StandIn.SERVER;
	private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

	@After
	public void tearDown() {
		server.setAppKey(null);
	}

	/** Sakura.init with the app key; the InitCallback's outcome: "ok" or "code msg". */
	private String init(String appKey) throws InterruptedException {
		// One-slot array so the anonymous callback can write its outcome; null means no callback
		// has run yet.
		final String[] got = new String[1];
		Sakura.getInstance().init(appKey, "1101", "wx01", act, new InitCallback() {
			public void onSuccess() {
				got[0] = "ok";
			}

			public void onFail(int code, String error) {
				got[0] = code + " " + error;
			}
		});
		// Pumps the main looper until either callback has run, and fails the test after about 10
		// s.
		StandIn.idleUntil(() -> got[0] != null);
		return got[0];
	}

	@Test
	public void initSucceedsOrReportsTheServersRefusal() throws Exception {
		server.setAppKey("key-a");
		assertEquals("ok", init("key-a"));
		// A successful init stores in mKFURL the server's base URL followed by page/kf.
		assertEquals(server.url() + "page/kf", DataCenter.getInstance().mKFURL);
		// A key the server does not know gets onFail, whose code and message are joined by one
		// space.
		assertEquals("40003 应用不存在", init("key-b"));
	}

	@Test
	public void statsReachTheStatsHostThroughTheProxy() throws Exception {
		assertEquals("ok", init("key-a"));
		// The count of earlier requests is the index the stats request will take in the list.
		int before = server.requests().size();
		Map<String, String> map = new HashMap<>();
		map.put("puid", "u7");
		map.put("sname", "s1");
		Sakura.getInstance().stats("enter_game", map);
		StandIn.idleUntil(() -> server.requests().size() > before);
		StandInServer.Hit hit = server.requests().get(before);
		// The request names the stats host but lands on this server as proxy, which records the
		// host and path it was sent to.
		assertEquals("api.stats-service.example /stats/client", hit.host() + " " + hit.path());
		assertEquals("enter_game u7 s1", hit.form().get("action") + " " + hit.form().get("puid") + " " + hit.form().get("sname"));
	}
}
