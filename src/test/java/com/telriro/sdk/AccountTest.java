/*
 * Exercises Sakura's account flows without the game. StandIn.init sets up an activity with a Host
 * that records callbacks, and each test signs in through HttpUtil calls before driving the account
 * screens by view id. host.await(n) returns the n-th callback, so a test that triggers several
 * reads them with rising numbers. Verification codes are read back from the server's record of
 * sent SMS.
 */
package com.telriro.sdk;

import static com.telriro.sdk.StandIn.SERVER;
import static com.telriro.sdk.StandIn.call;
import static com.telriro.sdk.StandIn.click;
import static com.telriro.sdk.StandIn.idleUntil;
import static com.telriro.sdk.StandIn.newMobile;
import static com.telriro.sdk.StandIn.register;
import static com.telriro.sdk.StandIn.screen;
import static com.telriro.sdk.StandIn.signIn;
import static com.telriro.sdk.StandIn.text;
import static com.telriro.sdk.StandIn.toast;
import static com.telriro.sdk.StandIn.type;
import static com.telriro.sdk.StandIn.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import com.telriro.sdk.activity.ContactCustomerActivity;
import com.telriro.sdk.entity.DUserInfo;
import com.telriro.sdk.network.HttpUtil;
import com.telriro.sdk.utils.DataCenter;

import jp.talbeto.and.cljj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The signed-in account's jobs (bind, change mobile, real name), and customer service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountTest {
	private final StandIn.Host host = new StandIn.Host();
	private Activity act;

	@Before
	public void setUp() throws Exception {
		act = StandIn.init(host);
	}

	@Test
	public void bindMobile() throws Exception {
		// Signs in as a visitor; binding attaches a mobile to this account, and its uid must be
		// unchanged afterwards.
		DUserInfo visitor = signIn(call(HttpUtil::doVisiterLogin, "username", ""));
		String mobile = newMobile();
		Sakura.getInstance().bindMoblie(host);
		type(R.id.et_mobile, mobile);
		click(R.id.get_vertify_code);
		// The password field appears only after a code was requested, so the test waits for it.
		idleUntil(() -> view(R.id.et_pwd) != null);
		type(R.id.et_vercode, SERVER.lastSmsCode(mobile));
		type(R.id.et_pwd, "secret1");
		click(R.id.enter_game);
		assertEquals("bind " + mobile, host.await(1));
		assertEquals(visitor.uid, DataCenter.getInstance().mUserInfo.uid);
		assertNull(screen());

		// A second bind on the now-bound account reports the same mobile again, shows a toast and
		// opens no screen.
		Sakura.getInstance().bindMoblie(host);
		assertEquals("bind " + mobile, host.await(2));
		assertEquals("手机号已经绑定", toast());
		assertNull(screen());
	}

	@Test
	public void updatePhoneNumber() throws Exception {
		String old = newMobile(), fresh = newMobile();
		signIn(register(old, "secret1"));
		Sakura.getInstance().updatePhoneNumber();
		// The old mobile is shown masked, with its first three and last four digits kept.
		assertEquals(old.substring(0, 3) + "****" + old.substring(7), text(R.id.mobile_tv));
		click(R.id.bt_timer);
		// The SMS is sent asynchronously, so the code is read only after the server has recorded
		// one for this mobile.
		idleUntil(() -> SERVER.lastSmsCode(old) != null);
		type(R.id.et_vercode, SERVER.lastSmsCode(old));
		click(R.id.bt_submit);
		idleUntil(() -> view(R.id.et_mobile) != null);

		type(R.id.et_mobile, fresh);
		click(R.id.bt_timer);
		idleUntil(() -> SERVER.lastSmsCode(fresh) != null);
		type(R.id.et_vercode, SERVER.lastSmsCode(fresh));
		click(R.id.bt_submit);
		// Changing the mobile logs the account out, and the final login with the new mobile and
		// the old password is expected to succeed.
		assertEquals("logout", host.await(1));
		assertNull(screen());
		call(HttpUtil::userLogin, "username", fresh, "password", "secret1");
	}

	@Test
	public void antiAddiction() throws Exception {
		signIn(register(newMobile(), "secret1"));
		Sakura.getInstance().antiAddiction(host);
		// An account without real-name data first reports 0. Submitting with an empty name only
		// shows a toast, and valid data then reports 1.
		assertEquals("result 0", host.await(1));
		click(R.id.bt_immediate_auth);
		assertEquals("姓名不能为空", toast());
		type(R.id.et_relName, "张三");
		type(R.id.et_identity_card, "11010519491231002X");
		click(R.id.bt_immediate_auth);
		assertEquals("result 1", host.await(2));
		assertNull(screen());

		// A visitor has no mobile, so the check reports 0 and refuses with a toast without opening
		// the real-name screen.
		signIn(call(HttpUtil::doVisiterLogin, "username", ""));
		Sakura.getInstance().antiAddiction(host);
		assertEquals("result 0", host.await(3));
		assertEquals("绑定手机后才能实名验证哟", toast());
		assertNull(screen());
	}

	@Test
	public void contactCustomerService() throws Exception {
		Sakura.getInstance().contactCustomerService();
		// The page is built from the intent recorded on the host activity, since Robolectric does
		// not start it.
		Activity page = Robolectric.buildActivity(ContactCustomerActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
		WebView web = page.findViewById(R.id.wb_contact);
		assertEquals(SERVER.url() + "page/kf", shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.iv_web_close).performClick();
		assertTrue(page.isFinishing());
	}
}
