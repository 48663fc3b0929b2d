/*
 * Drives the login dialog's screens, each opened by a Sakura call, by typing and tapping views
 * against the shared server. setUp runs StandIn.init before each test, which clears the SDK
 * singletons and waits for init, so host.calls always starts with "init". Each test registers its
 * own new mobile, so no test meets accounts in a state another test left. Toasts show checks the
 * screen makes before any request, and SERVER.requests shows which endpoint a login used.
 */
package com.telriro.sdk.login;

import static android.os.Looper.getMainLooper;
import static com.telriro.sdk.StandIn.SERVER;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.telriro.sdk.Sakura;
import com.telriro.sdk.StandIn;
import com.telriro.sdk.entity.DUserInfo;
import com.telriro.sdk.network.HttpUtil;
import com.telriro.sdk.utils.DataCenter;
import com.telriro.sdk.utils.UserUtil;
import com.telriro.sdk.view.RequestDialog;

import java.time.Duration;
import java.util.List;

import jp.talbeto.and.cljj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The login dialog's jobs, each from its Sakura call, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginTest {
	/**
	 * Records each callback in order; index 0 is init, so a test's first login is at index 1.
	 */
	private final StandIn.Host host = new StandIn.Host();
	private Activity act;

	@Before
	public void setUp() throws Exception {
		act = StandIn.init(host);
	}

	/** Sakura.login drops a call that comes within 2 s (of the wall clock) of the one before. */
	private void later() throws InterruptedException {
		// Sleeping past the 2 s gap clears the wall-clock check, and idling 3 s of looper time
		// lets delayed posts from the last dialog run.
		Thread.sleep(2100);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void loginWithAccountAndPassword() throws Exception {
		String mobile = newMobile();
		// register gets an SMS code, checks it and registers the mobile on the server, and returns
		// the answer that holds the uid.
		String uid = register(mobile, "secret1").getDataString("uid");
		Sakura.getInstance().login(false, act, host);

		click(R.id.btLogin);
		// An empty mobile is refused with a toast before any request.
		assertEquals("手机号不能为空", toast());
		type(R.id.etName, mobile);
		type(R.id.etPwd, "123");
		click(R.id.btLogin);
		// The three-character password fails the format check, while the seven-character one below
		// passes it and reaches the server.
		assertEquals("密码格式不对喵~", toast());
		type(R.id.etPwd, "wrong12");
		click(R.id.btLogin);
		// The server refuses the wrong password, its message shows as a toast, and the dialog
		// stays open for another try.
		idleUntil(() -> "密码错误".equals(toast()));
		assertTrue(screen().isShowing());

		type(R.id.etPwd, "secret1");
		click(R.id.btLogin);
		assertEquals("login " + uid + " " + mobile, host.await(1));
		assertEquals(uid, UserUtil.getLastUserinfo().uid);
		// A successful login closes the dialog.
		assertNull(screen());
	}

	@Test
	public void savedAccountsDropDown() throws Exception {
		String a = newMobile(), b = newMobile();
		DUserInfo userA = signIn(register(a, "secret1"));
		signIn(register(b, "secret2"));
		Sakura.getInstance().login(false, act, host);
		// b was saved last, so its mobile is prefilled.
		assertEquals(b, text(R.id.etName));

		click(R.id.ivDown);
		ListView list = (ListView) shadowOf(act.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is b: closing it clears the field and leaves one saved account.
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_user_close).performClick();
		assertEquals("", text(R.id.etName));
		assertEquals(1, UserUtil.getUserInfo().size());

		// The one row left is a, which fills the name and the masked password.
		list.performItemClick(null, 0, 0);
		assertEquals(a, text(R.id.etName));
		assertEquals("******", text(R.id.etPwd));
		click(R.id.btLogin);
		assertEquals("login " + userA.uid + " " + a, host.await(1));
		// A saved account whose password is masked logs in with its saved token through
		// user/quick_login.
		assertTrue(SERVER.requests().get(SERVER.requests().size() - 1).path().endsWith("user/quick_login"));
	}

	@Test
	public void typedPasswordIsUsedAfterThePasswordFieldLosesFocus() throws Exception {
		String mobile = newMobile();
		DUserInfo user = signIn(register(mobile, "secret1"));
		// The saved token is replaced, and the test then expects the typed password to be sent
		// instead through user/login.
		user.setQktoken("no-longer-accepted");
		UserUtil.saveUserInfo(user);
		Sakura.getInstance().login(false, act, host);
		assertEquals(mobile, text(R.id.etName));
		type(R.id.etPwd, "secret1");
		// Moving focus off the password field must keep the typed text for the login.
		view(R.id.etName).requestFocus();
		click(R.id.btLogin);
		assertEquals("login " + user.uid + " " + mobile, host.await(1));
		assertTrue(SERVER.requests().get(SERVER.requests().size() - 1).path().endsWith("user/login"));
	}

	@Test
	public void fastLoginAndSwitchAccount() throws Exception {
		String mobile = newMobile();
		DUserInfo user = signIn(register(mobile, "secret1"));
		Sakura.getInstance().login(true, act, host);
		assertEquals(mobile, text(R.id.fast_username));
		// Fast login shows the saved name and logs in by itself after a delay, which 2 s of looper
		// time lets pass.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("login " + user.uid + " " + mobile, host.await(1));
		assertNull(screen());

		later();
		int sent = SERVER.requests().size();
		Sakura.getInstance().login(true, act, host);
		// Switching before the delay runs out must cancel the automatic login: no request is sent,
		// and the login screen opens with the saved mobile.
		click(R.id.ll_account_switch);
		later();
		assertEquals(sent, SERVER.requests().size());
		assertEquals(mobile, text(R.id.etName));
	}

	@Test
	public void fastLoginWithNoSavedAccountOpensTheLoginScreenOnly() throws Exception {
		int sent = SERVER.requests().size();
		new FastLoginDialog(act).show();
		assertEquals("登录游戏", text(R.id.title));
		// Advance looper time past any delay, give worker threads 300 ms, then drain again, so
		// that any request would have been recorded.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		Thread.sleep(300);
		shadowOf(getMainLooper()).idle();
		assertEquals(sent, SERVER.requests().size());
		// Exactly one SDK dialog is showing, not counting the waiting dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && !(d instanceof RequestDialog)).count());
	}

	@Test
	public void registerWithPhone() throws Exception {
		String mobile = newMobile();
		Sakura.getInstance().login(false, act, host);
		click(R.id.btRegister);
		type(R.id.et_mobile, "1380013");
		click(R.id.get_vertify_code);
		// The short number is refused before any code is requested.
		assertEquals("要填写正确的手机号哟", toast());
		type(R.id.et_mobile, mobile);
		click(R.id.get_vertify_code);
		// The password field appears only once the code request has succeeded and the screen has
		// moved on.
		idleUntil(() -> view(R.id.et_pwd) != null);

		type(R.id.et_vercode, SERVER.lastSmsCode(mobile));
		type(R.id.et_pwd, "secret1");
		// The agreement box starts ticked: this tap unticks it, so entering is refused, and the
		// next tap ticks it again.
		click(R.id.iv_check);
		click(R.id.enter_game);
		assertEquals("要同意《用户服务协议》的说", toast());
		click(R.id.iv_check);
		click(R.id.enter_game);
		assertTrue(host.await(1).endsWith(" " + mobile));
		assertEquals(mobile, UserUtil.getLastUserinfo().mobile);
		assertNull(screen());

		// No password is kept in plain text: not in the saved record, nor in the preferences.
		DUserInfo typed = UserUtil.getLastUserinfo();
		assertEquals("******", typed.password);
		typed.setPassword("secret1");
		// loginSuccess given a plain password must still save the mask, both in the record and in
		// the telriro_sdk preferences.
		new LoginDialog(act).loginSuccess(typed, typed.uid, "", "", mobile);
		assertEquals("******", UserUtil.getLastUserinfo().password);
		assertEquals("******", act.getSharedPreferences("telriro_sdk", Context.MODE_PRIVATE).getString("password", null));
	}

	@Test
	public void findPasswordThenUpdatePassword() throws Exception {
		String mobile = newMobile();
		register(mobile, "secret1");
		Sakura.getInstance().login(false, act, host);
		click(R.id.tv_find_pwd);
		type(R.id.et_mobile, mobile);
		click(R.id.get_vertify_code);
		idleUntil(() -> view(R.id.et_pwd) != null);
		type(R.id.et_vercode, SERVER.lastSmsCode(mobile));
		type(R.id.et_pwd, "secret2");
		click(R.id.enter_game);
		idleUntil(() -> view(R.id.etName) != null);
		// Resetting the password returns to the login screen with the mobile filled in.
		assertEquals(mobile, text(R.id.etName));
		type(R.id.etPwd, "secret2");
		click(R.id.btLogin);
		host.await(1);

		Sakura.getInstance().updatePassword();
		// The mobile shows with its middle digits masked, for example 13910000000 as 139****0000.
		assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(R.id.et_mobile));
		click(R.id.get_vertify_code);
		idleUntil(() -> view(R.id.et_pwd) != null);
		type(R.id.et_vercode, SERVER.lastSmsCode(mobile));
		type(R.id.et_pwd, "secret3");
		click(R.id.enter_game);
		// A changed password ends the session: the logout callback, no current user, and no
		// dialog.
		assertEquals("logout", host.await(2));
		assertNull(DataCenter.getInstance().mUserInfo);
		assertNull(screen());
		// call asserts success, so the new password is shown to work on the server.
		StandIn.call(HttpUtil::userLogin, "username", mobile, "password", "secret3");

		// An account whose saved mobile is empty: the screen opens with an empty field.
		signIn(register(newMobile(), "secret1")).setMobile("");
		Sakura.getInstance().updatePassword();
		assertEquals("", text(R.id.et_mobile));
		click(R.id.get_vertify_code);
		assertEquals("要填写正确的手机号哟", toast());
	}

	@Test
	public void visitorLoginThenBindNudge() throws Exception {
		Sakura.getInstance().login(false, act, host);
		// With no visitor account saved, the visitor row stays hidden, and the first visitor login
		// opens the privacy page before confirming.
		assertEquals(View.GONE, view(R.id.ll_visitor_login).getVisibility());
		click(R.id.tv_visitor_login);
		assertEquals(SERVER.url() + "page/private", shadowOf((WebView) view(R.id.wb_service)).getLastLoadedUrl());
		click(R.id.btConfirm);
		String login = host.await(1);
		DUserInfo visitor = UserUtil.getVisiterUserinfo();
		// A visitor login reports the visitor's uid and an empty mobile.
		assertEquals("login " + visitor.uid + " ", login);
		assertNull(screen());

		later();
		Sakura.getInstance().login(false, act, host);
		// The visitor saved by the first login makes the row visible, and tapping it logs in with
		// the same uid.
		assertEquals(View.VISIBLE, view(R.id.ll_visitor_login).getVisibility());
		click(R.id.tv_visitor_login);
		assertEquals("login " + visitor.uid + " ", host.await(2));
		// The bind nudge then shows the visitor's name, and skip closes it.
		assertEquals(visitor.username, text(R.id.tv_visiter_name));
		click(R.id.skip);
		assertNull(screen());
	}

	@Test
	public void closeAndBack() throws Exception {
		Sakura.getInstance().login(false, act, host);
		Dialog login = screen();
		// On the first screen, back is gone and close is invisible.
		assertEquals(View.GONE, view(R.id.iv_back).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.iv_close).getVisibility());
		click(R.id.btRegister);
		assertEquals(View.VISIBLE, view(R.id.iv_back).getVisibility());
		click(R.id.iv_back);
		// Back returns to the login screen inside the same dialog, which stays showing.
		assertEquals("登录游戏", text(R.id.title));
		assertTrue(login.isShowing());

		signIn(register(newMobile(), "secret1"));
		Sakura.getInstance().updatePhoneNumber();
		Dialog update = screen();
		click(R.id.iv_close);
		assertFalse(update.isShowing());
		Sakura.getInstance().updatePhoneNumber();
		update = screen();
		click(R.id.iv_back);
		assertFalse(update.isShowing());
		// Each close or back on the phone-update screen reports cancel, while back inside the
		// login dialog reports nothing.
		assertEquals(List.of("init", "cancel", "cancel"), host.calls);
	}
}
