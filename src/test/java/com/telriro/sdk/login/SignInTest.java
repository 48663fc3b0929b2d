/*
 * Covers WeChat and QQ sign-in, the new user's bind screens and QQ sharing through
 * QQEntryActivity. The tests mark the packages installed and hand in the apps' answers themselves:
 * WeChat's as a SendAuth.Resp passed to WXEntryActivity.onResp, and QQ's as an activity result to
 * the request QQEntryActivity makes. Each test runs StandIn.init itself with both app ids, because
 * one test must change the server's login types before init reads them. lastPath shows which
 * endpoint finished a step.
 */
package com.telriro.sdk.login;

import static android.os.Looper.getMainLooper;
import static com.telriro.sdk.StandIn.SERVER;
import static com.telriro.sdk.StandIn.click;
import static com.telriro.sdk.StandIn.idleUntil;
import static com.telriro.sdk.StandIn.newMobile;
import static com.telriro.sdk.StandIn.screen;
import static com.telriro.sdk.StandIn.toast;
import static com.telriro.sdk.StandIn.type;
import static com.telriro.sdk.StandIn.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.telnoto.cljj.official.wxapi.WXEntryActivity;
import com.telriro.sdk.Sakura;
import com.telriro.sdk.StandIn;
import com.telriro.sdk.activity.QQEntryActivity;
import com.telriro.sdk.utils.TimeCountMagic;
import com.telriro.sdk.utils.UserUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.talbeto.and.cljj.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/** WeChat and QQ sign-in, the new user's bind screens and QQ share; the tests hand in WeChat's and QQ's answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInTest {
	private static final String QQ_APP_ID = "1101234567", WX_APP_ID = "wx0123456789abcdef";
	private final StandIn.Host host = new StandIn.Host();
	private Activity act;

	/** Sakura.login drops a call that comes within 2 s (of the wall clock) of the one before. */
	private void later() throws InterruptedException {
		Thread.sleep(2100);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** WeChat's answer to the sign-in, handed to WXEntryActivity as the WeChat SDK does once it has read WeChat's Intent. */
	private void wechatAnswers(String code) {
		// A WXEntryActivity built by Robolectric receives the answer directly, and handling it
		// must finish the activity.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = code;
		resp.state = "diandi_wx_login";
		entry.onResp(resp);
		assertTrue(entry.isFinishing());
	}

	/** Taps the QQ icon, opens the QQEntryActivity it starts and lets QQ answer the sign-in with the Intent. */
	private QQEntryActivity qqAnswers(int resultCode, Intent answer) {
		click(R.id.qq_logo);
		// Tapping the QQ logo starts QQEntryActivity for login; Robolectric only records the
		// Intent, so the activity is built from it here.
		Intent start = shadowOf(act).getNextStartedActivity();
		assertEquals(QQEntryActivity.class.getName(), start.getComponent().getClassName());
		assertEquals("login", start.getStringExtra("qq_entry_type"));
		QQEntryActivity entry = Robolectric.buildActivity(QQEntryActivity.class, start).setup().get();
		ShadowActivity.IntentForResult ask = shadowOf(entry).getNextStartedActivityForResult();
		// The entry asks the QQ package for a result with this request code, and receiveResult
		// answers that request as QQ would.
		assertEquals(11101, ask.requestCode);
		assertEquals("com.tencent.mobileqq", ask.intent.getPackage());
		shadowOf(entry).receiveResult(ask.intent, resultCode, answer);
		return entry;
	}

	private static Intent qqSignedIn(String openid) throws Exception {
		// The JSON goes under key_response, and its values are derived from openid, so each openid
		// gives its own account.
		JSONObject json = new JSONObject().put("ret", 0).put("openid", openid).put("access_token", "at-" + openid)
				.put("expires_in", "7776000").put("pay_token", "pt-" + openid);
		return new Intent().putExtra("key_response", json.toString());
	}

	@Test
	public void wechatLoginNewUserSkipsBindThenKnownUser() throws Exception {
		act = StandIn.init(host, QQ_APP_ID, WX_APP_ID);
		Sakura.getInstance().login(false, act, host);
		assertEquals(View.VISIBLE, view(R.id.wx_logo).getVisibility());
		click(R.id.wx_logo);
		assertEquals("请先安装微信哦~", toast());
		StandIn.install("com.tencent.mm");
		click(R.id.wx_logo); // the WeChat SDK's sendReq: the installed package lacks WeChat's signature, so it only logs

		// A code unique to the run: the server sees a new WeChat user first and the same user when
		// the code comes back.
		String code = "code-" + newMobile();
		wechatAnswers(code);
		// A new user gets the bind screen after weixin/login, and no login callback is sent yet.
		idleUntil(() -> view(R.id.tv_skip) != null);
		assertTrue(lastPath().endsWith("weixin/login"));
		assertEquals(List.of("init"), host.calls);
		// Skipping the bind completes sign-in through weixin/login3, with an empty mobile.
		click(R.id.tv_skip);
		String login = host.await(1);
		assertTrue(lastPath().endsWith("weixin/login3"));
		String uid = UserUtil.getLastUserinfo().uid;
		assertEquals("login " + uid + " ", login);
		assertNull(screen());

		later();
		Sakura.getInstance().login(false, act, host);
		// With the same code the server knows the user, so weixin/login alone logs in and no bind
		// screen opens.
		wechatAnswers(code);
		assertEquals(login, host.await(2));
		assertTrue(lastPath().endsWith("weixin/login"));
		assertNull(screen());

		// A login dialog shown again after it was dismissed still hears WeChat's answer.
		LoginDialog dialog = new LoginDialog(act);
		dialog.show();
		dialog.dismiss();
		// Runs what dismiss posted before the dialog is shown again.
		shadowOf(getMainLooper()).idle();
		dialog.show();
		wechatAnswers(code);
		assertEquals(login, host.await(3));
	}

	@Test
	public void qqLoginNewUserBindsPhoneThenKnownUser() throws Exception {
		// WeChat sign-in is off only while init reads the login types; finally turns both back on
		// for later tests.
		SERVER.setLoginTypes(false, true);
		try {
			act = StandIn.init(host, QQ_APP_ID, WX_APP_ID);
		} finally {
			SERVER.setLoginTypes(true, true);
		}
		Sakura.getInstance().login(false, act, host);
		assertEquals(View.GONE, view(R.id.wx_logo).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.qq_logo).getVisibility());
		click(R.id.qq_logo);
		// Until the QQ package is installed, tapping only shows a toast.
		assertEquals("请先安装QQ哦~", toast());
		StandIn.install("com.tencent.mobileqq");

		// A cancelled answer shows a toast and finishes the entry activity.
		QQEntryActivity entry = qqAnswers(Activity.RESULT_CANCELED, null);
		assertEquals("授权取消", toast());
		assertTrue(entry.isFinishing());

		String openid = "qq" + newMobile();
		entry = qqAnswers(Activity.RESULT_OK, qqSignedIn(openid));
		// A new QQ user gets the bind-phone screen after qq/login.
		idleUntil(() -> view(R.id.bt_new_bind_phone) != null);
		assertTrue(entry.isFinishing());
		assertTrue(lastPath().endsWith("qq/login"));

		String mobile = newMobile();
		click(R.id.bt_new_bind_phone);
		type(R.id.et_mobile, mobile);
		click(R.id.bt_timer);
		// bt_timer requests an SMS code; wait until the server has issued one.
		idleUntil(() -> SERVER.lastSmsCode(mobile) != null);
		// The bind request fails on the way (no network): the screen says so.
		try (AutoCloseable offline = StandIn.failing("qq/login3", "网络连接失败")) {
			type(R.id.et_vercode, SERVER.lastSmsCode(mobile));
			click(R.id.enter_game);
			idleUntil(() -> "网络连接失败".equals(toast()));
		}
		// Ends the countdown the first tap started, so a new code can be requested.
		TimeCountMagic.getInstance().stopCount();
		click(R.id.bt_timer);
		idleUntil(() -> SERVER.lastSmsCode(mobile) != null);
		type(R.id.et_vercode, SERVER.lastSmsCode(mobile));
		click(R.id.enter_game);
		String login = host.await(1);
		// The bound login goes through qq/login3 and reports the new mobile.
		assertTrue(lastPath().endsWith("qq/login3"));
		assertEquals("login " + UserUtil.getLastUserinfo().uid + " " + mobile, login);
		assertNull(screen());

		later();
		Sakura.getInstance().login(false, act, host);
		// The known openid logs in directly, without the bind screen.
		qqAnswers(Activity.RESULT_OK, qqSignedIn(openid));
		assertEquals(login, host.await(2));
		assertNull(screen());
	}

	@Test
	public void qqShare() throws Exception {
		act = StandIn.init(host, QQ_APP_ID, WX_APP_ID);
		List<String> closed = new ArrayList<>();
		// Counts close_share broadcasts, which each finished share should send once.
		LocalBroadcastManager.getInstance(act).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) { closed.add(intent.getAction()); }
		}, new IntentFilter("action.sdk.close_share"));

		// Each share type with the request code its outgoing request must carry.
		String[][] shares = { { "shareQQ", "10103" }, { "shareQzone", "10104" } };
		for (String[] share : shares) {
			// Only the outgoing Intent is checked, so the image path need not exist.
			Intent start = new Intent(act, QQEntryActivity.class).putExtra("qq_entry_type", share[0]).putExtra("screenShotImgPath", "/sdcard/shot.png");
			QQEntryActivity entry = Robolectric.buildActivity(QQEntryActivity.class, start).setup().get();
			shadowOf(getMainLooper()).idle();
			ShadowActivity.IntentForResult ask = shadowOf(entry).getNextStartedActivityForResult();
			assertEquals(Integer.parseInt(share[1]), ask.requestCode);
			if ("shareQQ".equals(share[0])) {
				// shareQQ sends one local image path with req_type 5, while shareQzone sends a
				// list of image URLs with req_type 3.
				assertEquals(5, ask.intent.getIntExtra("req_type", 0));
				assertEquals("/sdcard/shot.png", ask.intent.getStringExtra("imageLocalUrl"));
			} else {
				assertEquals(3, ask.intent.getIntExtra("req_type", 0));
				assertEquals(List.of("/sdcard/shot.png"), ask.intent.getStringArrayListExtra("imageUrl"));
			}
			int before = closed.size();
			// An answer to the share must broadcast close_share exactly once.
			shadowOf(entry).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("key_response", "{\"ret\":0}"));
			shadowOf(getMainLooper()).idle();
			assertEquals(before + 1, closed.size());
		}
	}

	/** The path of the last request to the server. */
	private static String lastPath() {
		// Assumes at least one request; new requests are appended, so the last element is the
		// newest.
		List<StandInServer.Hit> hits = SERVER.requests();
		return hits.get(hits.size() - 1).path();
	}
}
