/*
 * Covers Sakura.pay's checks before a payment and the pay screen it opens. Tests log users in
 * through PayFixture with different visitor and real-name flags, call pay, and read the result
 * from toasts, StandIn.screen, started activities and the fixture's outcome list. The pay/init
 * answer chooses the path: a visitor gets the bind screen, a user without real-name verification
 * gets the real-name screen, a bad amount gets a toast, and a network failure reaches the
 * callback. Views are found by resource name through ResourceUtil.getId.
 */
package com.telriro.sdk.pay;

import static com.telriro.sdk.StandIn.idleUntil;
import static com.telriro.sdk.pay.PayFixture.order;
import static com.telriro.sdk.pay.PayFixture.orders;
import static com.telriro.sdk.StandIn.tap;
import static com.telriro.sdk.StandIn.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telriro.sdk.Sakura;
import com.telriro.sdk.StandIn;
import com.telriro.sdk.login.UserRealNameVertifyView;
import com.telriro.sdk.login.UserVisiterLoginView;
import com.telriro.sdk.utils.ResourceUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sakura.pay up to the pay screen: login check, pay/init refusals, the screen, missing WeChat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SakuraPayTest {
	private PayFixture fixture;

	@Before
	public void setUp() throws Exception {
		fixture = new PayFixture();
	}

	/**
	 * The cast to T is unchecked, so a wrong type fails with ClassCastException at the caller's
	 * assignment.
	 */
	private static <T extends View> T view(View root, String id) {
		return root.findViewById(ResourceUtil.getId(root.getContext(), id));
	}

	/**
	 * Walks the whole view tree depth-first, looking for an instance of screen.
	 */
	private static boolean shows(View v, Class<?> screen) {
		if (screen.isInstance(v)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), screen)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void withoutLoginToastsAndFails() {
		// The fixture cleared mUserInfo, so no user is logged in.
		Sakura.getInstance().pay(order("6"), fixture.game, fixture.callback);

		assertEquals("还未登录成功哦,请先登录~", toast());
		assertEquals(Arrays.asList("fail:还未登录成功哦,请先登录~"), fixture.outcomes);
		assertNull(shadowOf(fixture.game).getNextStartedActivity());
	}

	@Test
	public void payInitRefusalsOpenBindOrRealNameScreenOrToast() throws Exception {
		// A visitor without real-name verification.
		fixture.login(true, false);
		Sakura.getInstance().pay(order("6"), fixture.game, fixture.callback);
		idleUntil(() -> StandIn.screen() != null);
		Dialog bind = StandIn.screen();
		assertTrue("visitor bind screen", shows(bind.getWindow().getDecorView(), UserVisiterLoginView.class));

		// Logs in as a new mobile user, replacing the visitor.
		fixture.login(false, false);
		Sakura.getInstance().pay(order("6"), fixture.game, fixture.callback);
		// The new screen must be a different dialog from the bind screen.
		idleUntil(() -> StandIn.screen() != bind);
		assertEquals("根据防沉迷规定，请先完成实名认证", toast());
		assertTrue("real-name screen",
				shows(StandIn.screen().getWindow().getDecorView(), UserRealNameVertifyView.class));

		fixture.login(false, true);
		// Amount 0 is refused.
		Sakura.getInstance().pay(order("0"), fixture.game, fixture.callback);
		idleUntil(() -> "金额不正确".equals(toast()));
		assertNull(shadowOf(fixture.game).getNextStartedActivity());
		// None of the refusals above called the PayCallback.
		assertTrue(fixture.outcomes.isEmpty());
	}

	@Test
	public void payInitNetworkFailureReachesTheCallback() throws Exception {
		fixture.login(false, true);
		// While the resource is open, pay/init fails with this message; try-with-resources ends
		// the failure after the block.
		try (AutoCloseable offline = StandIn.failing("pay/init", "connection reset")) {
			Sakura.getInstance().pay(order("6"), fixture.game, fixture.callback);
			idleUntil(() -> !fixture.outcomes.isEmpty());
		}
		assertEquals(Arrays.asList("fail:connection reset"), fixture.outcomes);
	}

	@Test
	public void payScreenShowsOrderAndOneTilePerTypeAndBackOrCloseCancels() throws Exception {
		PayActivity pay = fixture.openPayScreen();
		View screen = pay.getWindow().getDecorView();
		TextView orderAmount = view(screen, "tv_order_amount");
		assertEquals("¥6", orderAmount.getText().toString());
		// Without a pay_amount extra the order amount is not struck through.
		assertEquals(0, orderAmount.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
		assertEquals(View.GONE, view(screen, "tv_pay_amount").getVisibility());
		assertEquals("60 gems", ((TextView) view(screen, "tv_order_desc")).getText().toString());
		assertTrue(((TextView) view(screen, "tv_kefu")).getText().toString().startsWith("支付遇到问题请联系客服"));

		GridView grid = view(screen, "gv_pay");
		// Each entry is name, logo resource name and recommended flag; only Alipay is recommended.
		List<String> tiles = Arrays.asList("支付宝 logo_alipay true", "微信支付 logo_wx false", "微信H5支付 logo_wx false",
				"微信支付(商户二) logo_wx false", "QQ钱包 logo_qq false", "银联支付 logo_union false");
		assertEquals(tiles.size(), grid.getAdapter().getCount());
		for (int i = 0; i < tiles.size(); i++) {
			// A null convertView makes the adapter build a new tile view.
			View tile = grid.getAdapter().getView(i, null, grid);
			ImageView logo = view(tile, "iv_pay_logo");
			// The logo's drawable is compared by the name of the resource it was loaded from.
			assertEquals(tiles.get(i), ((TextView) view(tile, "tv_pay_name")).getText() + " "
					+ pay.getResources().getResourceEntryName(shadowOf(logo.getDrawable()).getCreatedFromResId()) + " "
					+ (view(tile, "iv_recommd").getVisibility() == View.VISIBLE));
		}

		// The back arrow finishes the screen and reports cancel, the first of the two cancels
		// checked below.
		view(screen, "iv_goback").performClick();
		assertTrue(pay.isFinishing());

		// A pay amount other than the order amount: the order amount is struck through.
		PayActivity discounted = Robolectric.buildActivity(PayActivity.class,
				new Intent(pay.getIntent()).putExtra("pay_amount", "5")).setup().get();
		// The discounted screen got pay_amount 5 against order amount 6.
		TextView struck = view(discounted.getWindow().getDecorView(), "tv_order_amount");
		assertTrue((struck.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		TextView payAmount = view(discounted.getWindow().getDecorView(), "tv_pay_amount");
		assertEquals("¥5 " + View.VISIBLE, payAmount.getText() + " " + payAmount.getVisibility());
		// Closing reports the second cancel.
		view(discounted.getWindow().getDecorView(), "iv_close").performClick();
		assertTrue(discounted.isFinishing());
		assertEquals(Arrays.asList("cancel", "cancel"), fixture.outcomes);

		// A pay screen the system destroyed no longer hears the close-pay broadcast.
		PayActivity destroyed = Robolectric.buildActivity(PayActivity.class, pay.getIntent()).setup().pause().stop().destroy().get();
		LocalBroadcastManager.getInstance(pay).sendBroadcastSync(new Intent("action.sdk.close_pay"));
		// destroy() does not set the finishing flag. It would turn true only if a receiver still
		// registered on the destroyed screen called finish().
		assertFalse(destroyed.isFinishing());
	}

	@Test
	public void weChatTileWithoutWeChatOnlyToasts() throws Exception {
		PayActivity pay = fixture.openPayScreen();
		int sent = orders().size();
		// No WeChat package is installed in this test.
		tap(pay, "7");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请先安装微信客户端哦~", toast());
		// A wait cannot prove that no request is sent, so the test sleeps to let any stray
		// pay/order request arrive before counting.
		Thread.sleep(200);
		assertEquals(sent, orders().size());
		assertFalse(pay.isFinishing());
		assertNull(shadowOf(pay).getNextStartedActivity());
	}
}
