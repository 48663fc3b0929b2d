package com.telriro.sdk.pay;

import static com.telriro.sdk.StandIn.idleUntil;
import static com.telriro.sdk.pay.PayFixture.orders;
import static com.telriro.sdk.StandIn.tap;
import static com.telriro.sdk.StandIn.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alipay.sdk.app.H5PayActivity;
import com.telnoto.cljj.official.wxapi.WXPayEntryActivity;
import com.telriro.sdk.StandIn;
import com.telriro.sdk.activity.QQPayCallBackActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Each tile: pay/order, then the pay type's client; the tests answer in the client's place where
 * the client is another app (UnionPay, WeChat, QQ, the H5 page).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayTypesTest {
	private PayFixture fixture;

	@Before
	public void setUp() throws Exception {
		// A new fixture per test clears the logged-in user and runs init again, so the outcome
		// list starts empty.
		fixture = new PayFixture();
	}

	/**
	 * getNextStartedActivityForResult removes the entry it returns, so plain starts met while
	 * polling are consumed and dropped.
	 */
	private static IntentForResult startedForResult(Activity a) throws InterruptedException {
		IntentForResult[] started = new IntentForResult[1];
		// Plain starts (request code -1) are in the same list.
		idleUntil(() -> (started[0] = shadowOf(a).getNextStartedActivityForResult()) != null && started[0].requestCode >= 0);
		return started[0];
	}

	@Test
	public void alipayRunsPayTaskAndResultDecides() throws Exception {
		PayActivity pay = fixture.openPayScreen();
		// The index the next pay/order request will take, so orders().get(sent) is the one this
		// tap sends.
		int sent = orders().size();
		// The tap argument is the pay type id, which the order carries as pay_type (checked just
		// below).
		tap(pay, "2");
		// The real PayTask, with no Alipay app, answers 5000 (a repeated request): neither paid nor cancelled.
		idleUntil(pay::isFinishing);
		assertEquals("2", orders().get(sent).get("pay_type"));
		assertEquals(1, fixture.outcomes.size());
		// Only the prefix is checked, because the message text comes from PayTask's answer.
		assertTrue(fixture.outcomes.get(0), fixture.outcomes.get(0).startsWith("fail:"));

		// The other answers PayTask.pay hands to the screen's handler.
		Field field = PayActivity.class.getDeclaredField("mHandler");
		// mHandler is private, so reflection is the only way to hand it further answers.
		field.setAccessible(true);
		Handler handler = (Handler) field.get(pay);
		// Three answers in turn. 9000 ends in success; 6001 shows the cancel toast and fails with
		// result's text; 4000 fails with memo's text, as the list below shows.
		handler.handleMessage(Message.obtain(handler, 1, "resultStatus={9000};memo={};result={paid}"));
		handler.handleMessage(Message.obtain(handler, 1, "resultStatus={6001};memo={};result={user cancelled}"));
		assertEquals("取消支付", toast());
		handler.handleMessage(Message.obtain(handler, 1, "resultStatus={4000};memo={system busy};result={}"));
		assertEquals(Arrays.asList(fixture.outcomes.get(0), "success", "fail:user cancelled", "fail:system busy"), fixture.outcomes);
		// Alipay's H5 activity, with a url extra, was started from the pay screen along the way.
		Intent h5 = shadowOf(pay).getNextStartedActivity();
		assertEquals(H5PayActivity.class.getName() + " http://m.taobao.com",
				h5.getComponent().getClassName() + " " + h5.getStringExtra("url"));
	}

	@Test
	public void unionPayStartsPluginAndReadsPayResult() throws Exception {
		PayActivity pay = fixture.openPayScreen();
		tap(pay, "3");
		IntentForResult plugin = startedForResult(pay);
		assertEquals("com.unionpay 00", plugin.intent.getPackage() + " " + plugin.intent.getStringExtra("mode"));
		// The tn extra comes from the pay/order answer and must be all digits.
		assertTrue(plugin.intent.getStringExtra("tn").matches("\\d+"));

		// receiveResult matches the started Intent and calls onActivityResult with the plugin's
		// request code. A cancel shows the toast and finishes the screen.
		shadowOf(pay).receiveResult(plugin.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
		assertEquals("取消支付", toast());
		assertTrue(pay.isFinishing());
		// Called directly on the finished screen; these answers still reach the callback, as
		// success and then fail.
		pay.onActivityResult(plugin.requestCode, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
		pay.onActivityResult(plugin.requestCode, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
		assertEquals(Arrays.asList("fail:union pay_cancel", "success", "fail:union pay_fail"), fixture.outcomes);
	}

	@Test
	public void weChatTilesSendPayReqAndEntryActivityAnswers() throws Exception {
		// The returned list grows with each request the SDK sends to the WeChat API.
		List<BaseReq> sent = StandIn.weChat();
		// Three rounds, pairing code 0 with tile 7, -2 with tile 23 and -1 with tile 7. Expected
		// outcomes: success; a fail with the cancel text plus its toast; a fail carrying errStr.
		int[] codes = { 0, -2, -1 };
		String[] tids = { "7", "23", "7" };
		for (int i = 0; i < codes.length; i++) {
			// Each answer finishes the screen, so every round opens a new one.
			PayActivity pay = fixture.openPayScreen();
			tap(pay, tids[i]);
			// A final copy of i + 1 for the lambda.
			int n = i + 1;
			idleUntil(() -> sent.size() == n);
			PayReq req = (PayReq) sent.get(i);
			// appId is the WX_APP_ID that the fixture passed to init.
			assertEquals(PayFixture.WX_APP_ID + " Sign=WXPay", req.appId + " " + req.packageValue);
			assertTrue(req.prepayId.startsWith("wxP") && !req.sign.isEmpty() && !req.nonceStr.isEmpty());

			// Created but not resumed; onResp is called the way the WeChat SDK would call it.
			WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
			PayResp resp = new PayResp();
			resp.errCode = codes[i];
			resp.errStr = "wechat error";
			entry.onResp(resp);
			// Runs posted work, so both activities have finished before the check.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(entry.isFinishing() && pay.isFinishing());
		}
		assertEquals("取消支付", toast());
		assertEquals(Arrays.asList("success", "fail:取消支付", "fail:wechat error"), fixture.outcomes);
	}

	/**
	 * Depth-first search that returns the first WebView under v, or null if there is none.
	 */
	private static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		// The instanceof test in the loop condition means a view that is not a group skips the
		// loop.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	@Test
	public void h5WeChatPageAnswersThroughJsBridge() throws Exception {
		// The H5 tile is tested with the WeChat package present.
		StandIn.install("com.tencent.mm");
		PayActivity pay = fixture.openPayScreen();
		tap(pay, "19");
		IntentForResult started = startedForResult(pay);
		assertEquals(233, started.requestCode);
		// null stands for pressing back instead of answering. The expected outcomes, in order, are
		// fail:notifyPayFail, success and cancel.
		String[] answers = { "notifyPayFail", "notifyPaySuccess", null };
		for (String answer : answers) {
			// Each answer finishes the page, so every round builds a new one from the same Intent.
			PWAPWXActivity page = Robolectric.buildActivity(PWAPWXActivity.class, started.intent).setup().get();
			WebView web = webView(page.getWindow().getDecorView());
			// The page loads the server's h5pay URL for the order, whose number starts with P, and
			// sends a Referer header with it.
			assertTrue(shadowOf(web).getLastLoadedUrl().contains("/page/h5pay?order_no=P"));
			assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().containsKey("Referer"));
			if (answer != null) {
				// What the page's script calls: window.wxResult.javaMethod(answer).
				Object bridge = shadowOf(web).getJavascriptInterface("wxResult");
				// The bridge object's class is not visible to the test, so javaMethod is found and
				// invoked by reflection.
				bridge.getClass().getMethod("javaMethod", String.class).invoke(bridge, answer);
			} else {
				page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
			assertTrue(page.isFinishing());
			// Robolectric does not pass the page's result back by itself, so the result code and
			// Intent are handed to the pay screen here.
			pay.onActivityResult(started.requestCode, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		}
		assertTrue(pay.isFinishing());
		assertEquals(Arrays.asList("fail:notifyPayFail", "success", "cancel"), fixture.outcomes);
	}

	@Test
	public void qqWalletExecutesPayApiAndCallbackActivityAnswers() throws Exception {
		PayActivity pay = fixture.openPayScreen();
		tap(pay, "22");
		// Without QQ installed, the tile only toasts.
		idleUntil(() -> "不支持QQ钱包支付，请确认已经安装QQ".equals(toast()));

		StandIn.install("com.tencent.mobileqq");
		tap(pay, "22");
		Intent[] toQQ = new Intent[1];
		// This start comes from the game Activity, not from the pay screen.
		idleUntil(() -> (toQQ[0] = shadowOf(fixture.game).getNextStartedActivity()) != null);
		Map<String, String> order = orders().get(orders().size() - 1);
		assertEquals("22", order.get("pay_type"));
		// The answer Uri below must use this callback scheme to reach QQPayCallBackActivity.
		assertEquals("com.tencent.mobileqq qwallet1100000001", toQQ[0].getPackage() + " " + toQQ[0].getStringExtra("callbackScheme"));
		// The answer must echo this serial number.
		String serial = toQQ[0].getStringExtra("serialNumber");

		// retCode -1 ends in cancel with the cancel toast, and 0 in success.
		for (String retCode : new String[] { "-1", "0" }) {
			Uri answer = Uri.parse("qwallet1100000001://pay?retCode=" + retCode + "&retMsg=m&serialNumber=" + serial);
			QQPayCallBackActivity back = Robolectric
					.buildActivity(QQPayCallBackActivity.class, new Intent(Intent.ACTION_VIEW, answer)).create().get();
			// Runs posted work, so the callback activity and the pay screen have finished before
			// the checks.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(back.isFinishing());
		}
		assertTrue(pay.isFinishing());
		assertEquals("取消支付", toast());
		assertEquals(Arrays.asList("cancel", "success"), fixture.outcomes);
	}
}
