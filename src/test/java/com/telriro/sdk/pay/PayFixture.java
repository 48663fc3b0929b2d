package com.telriro.sdk.pay;

import static com.telriro.sdk.StandIn.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.telriro.sdk.Sakura;
import com.telriro.sdk.StandIn;
import com.telriro.sdk.callback.PayCallback;
import com.telriro.sdk.entity.DUserInfo;
import com.telriro.sdk.entity.PayParams;
import com.telriro.sdk.network.HttpUtil;
import com.telriro.sdk.utils.DataCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

import standin.StandInServer;

/**
 * Shared setup of the pay tests: the SDK initialised against the tests' stand-in server (with the
 * QQ app id that the server's QQ wallet orders carry), users logged in through the requests the
 * SDK's login screens send, and the pay screen opened through Sakura.pay. The PayCallback's
 * outcomes are recorded in {@link #outcomes}.
 */
final class PayFixture {
	static final String WX_APP_ID = "wxpaytest";
	private static final StandInServer server = StandIn.SERVER;

	final Activity game;
	final List<String> outcomes = new ArrayList<>();
	final PayCallback callback = new PayCallback() {
		@Override
		public void onSuccess() {
			outcomes.add("success");
		}

		@Override
		public void onFail(String message) {
			outcomes.add("fail:" + message);
		}

		@Override
		public void onCancel() {
			outcomes.add("cancel");
		}
	};

	PayFixture() throws Exception {
		StandIn.settle();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		DataCenter.getInstance().mUserInfo = null;
		Sakura.getInstance().setApiUrl(server.apiUrl());
		Sakura.getInstance().init("pay-test-key", StandInServer.QQ_APP_ID, WX_APP_ID, game, null);
	}

	/**
	 * Logs a user in as the login screens do: a visitor (user/exp_login), or a mobile number
	 * registered with its SMS code, with or without real-name verification.
	 */
	DUserInfo login(boolean visitor, boolean realName) throws Exception {
		DUserInfo u = StandIn.signIn(visitor ? StandIn.call(HttpUtil::doVisiterLogin, "username", "")
				: StandIn.register(StandIn.newMobile(), "secret123"));
		if (realName) {
			StandIn.call(HttpUtil::doRelNameVerify, "uid", u.uid, "qktime", u.qktime, "qktoken", u.qktoken,
					"idcard", "11010519491231002X", "idcard_name", "张三");
		}
		return u;
	}

	static PayParams order(String amount) {
		return new PayParams(amount, "60 gems", "r1", "Hero", "10", "1", "s1", "Zone 1", "extra", "app-" + System.nanoTime(),
				"gem60", "Gems");
	}

	/** Sakura.pay for a real-named user, up to the PayActivity it starts. */
	PayActivity openPayScreen() throws Exception {
		login(false, true);
		Sakura.getInstance().pay(order("6"), game, callback);
		Intent[] started = new Intent[1];
		idleUntil(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(PayActivity.class, started[0]).setup().get();
	}

	/** The fields of the pay/order requests the server received. */
	static List<Map<String, String>> orders() {
		List<Map<String, String>> list = new ArrayList<>();
		for (StandInServer.Hit hit : server.requests()) {
			if (hit.path().endsWith("/pay/order")) {
				list.add(hit.form());
			}
		}
		return list;
	}
}
