package com.telriro.sdk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.s.thirdparty.qq.SQQHandler;
import com.s.thirdparty.wechat.SWXHandler;
import com.telriro.sdk.callback.AntiAddictionCallback;
import com.telriro.sdk.callback.BindMoblieCallback;
import com.telriro.sdk.callback.InitCallback;
import com.telriro.sdk.callback.LoginCallback;
import com.telriro.sdk.callback.LogoutCallback;
import com.telriro.sdk.entity.DUserInfo;
import com.telriro.sdk.entity.PayInfo;
import com.telriro.sdk.network.HttpResult;
import com.telriro.sdk.network.HttpUtil;
import com.telriro.sdk.network.RequestCallback;
import com.telriro.sdk.pay.PayActivity;
import com.telriro.sdk.utils.DataCenter;
import com.telriro.sdk.utils.ResourceUtil;
import com.telriro.sdk.utils.TimeCountMagic;
import com.telriro.sdk.utils.UserUtil;
import com.telriro.sdk.view.RequestDialog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import jp.talbeto.and.cljj.R;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Shared setup of the tests. The stand-in server is one per JVM, on the port that
 * assets/SResources/sdkParams.json names: Consts.URL.API_URL is fixed at the first request, so
 * Sakura.setApiUrl points at it before any test sends one (and again after init() forgets
 * DataCenter). It is also the JVM's HTTP proxy, so the stats host that HttpUtil names is never
 * called.
 */
public final class StandIn {
	public static final StandInServer SERVER;
	private static int nextMobile = 10000000;

	static {
		try {
			SERVER = StandInServer.start(18080);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		SERVER.useAsHttpProxy();
		Sakura.getInstance().setApiUrl(SERVER.apiUrl());
	}

	/** Records what reaches the game's callbacks: "init", "login <uid> <mobile>", "cancel", "bind <mobile>", "result <status>", "logout". */
	public static final class Host implements InitCallback, LoginCallback, BindMoblieCallback, AntiAddictionCallback, LogoutCallback {
		public final List<String> calls = new ArrayList<>();

		public void onSuccess() { calls.add("init"); }
		public void onFail(int code, String error) { calls.add("init failed " + error); }
		public void onSuccess(String uid, String vtime, String vtoken, String mobile) { calls.add("login " + uid + " " + mobile); }
		public void onCancel() { calls.add("cancel"); }
		public void onBind(String mobile) { calls.add("bind " + mobile); }
		public void onResult(String status) { calls.add("result " + status); }
		public void onLogout() { calls.add("logout"); }

		/** The i-th call, once it has come. */
		public String await(int i) throws InterruptedException {
			idleUntil(() -> calls.size() > i);
			return calls.get(i);
		}
	}

	/** Forgets what an earlier test left in DataCenter, opens an Activity and runs Sakura.init on it. */
	public static Activity init(Host host) throws Exception {
		return init(host, "", "");
	}

	/** init with the QQ and WeChat app ids, as in a fresh process: no receivers, WeChat observers, QQ instance or countdown of earlier tests. */
	public static Activity init(Host host, String qqAppId, String wxAppId) throws Exception {
		settle();
		for (Class<?> single : new Class<?>[] { DataCenter.class, LocalBroadcastManager.class, SWXHandler.class, SQQHandler.class, TimeCountMagic.class }) {
			Field instance = single.getDeclaredField(single == DataCenter.class || single == LocalBroadcastManager.class ? "mInstance" : "instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		Sakura.getInstance().setApiUrl(SERVER.apiUrl());
		Sakura.getInstance().registerOnLogoutListener(host);
		Sakura.getInstance().init("test-app-key", qqAppId, wxAppId, act, host);
		idleUntil(() -> host.calls.contains("init"));
		return act;
	}

	/**
	 * Waits for the requests an earlier test left in flight (a login's anti-addiction query) and
	 * drops what their answers queued on the main looper: they belong to state that test had.
	 */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 500 && Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(frame -> frame.getClassName().equals("okhttp3.RealCall$AsyncCall")); i++) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper().getQueue()).reset();
	}

	/** Runs the main looper, letting worker and OkHttp threads go on, until done holds (10 s at most). */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		List<StandInServer.Hit> hits = SERVER.requests();
		fail("timed out; last request: " + (hits.isEmpty() ? "none" : hits.get(hits.size() - 1).path()) + ", last toast: " + toast());
	}

	/**
	 * Makes the account SDK's requests whose path ends with pathEnd fail on the way, as with no
	 * network, with the message given; closing it puts the real client back.
	 */
	public static AutoCloseable failing(String pathEnd, String message) throws Exception {
		Field field = HttpUtil.class.getDeclaredField("client");
		field.setAccessible(true);
		OkHttpClient online = (OkHttpClient) field.get(null);
		field.set(null, online.newBuilder().addInterceptor(chain -> {
			if (chain.request().url().encodedPath().endsWith(pathEnd)) {
				throw new IOException(message);
			}
			return chain.proceed(chain.request());
		}).build());
		return () -> field.set(null, online);
	}

	/** A mobile number no test has used yet. */
	public static String newMobile() {
		return "139" + nextMobile++;
	}

	/** Sends one request of HttpUtil with the given keys and values, and waits for its answer. */
	public static HttpResult call(BiConsumer<Map<String, String>, RequestCallback> request, String... keysAndValues) throws InterruptedException {
		Map<String, String> params = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		HttpResult[] answer = new HttpResult[1];
		request.accept(params, new RequestCallback() {
			public void onSuccess(HttpResult result) { answer[0] = result; }
			public void onFailure(int code, String msg) { answer[0] = new HttpResult("{\"errmsg\":" + JSONObject.quote(msg) + "}"); }
		});
		idleUntil(() -> answer[0] != null);
		assertTrue(answer[0].getMessage(), answer[0].success());
		return answer[0];
	}

	/** Registers the mobile with the password on the server, as the register screens do. */
	public static HttpResult register(String mobile, String password) throws Exception {
		call(HttpUtil::vercodeGet, "mobile", mobile, "type", "reg");
		HttpResult proof = call(HttpUtil::vercodeCheck, "mobile", mobile, "type", "reg", "vercode", SERVER.lastSmsCode(mobile));
		return call(HttpUtil::mobileReg, "mobile", mobile, "password", password, "sms_key", proof.getDataString("sms_key"),
				"sms_time", proof.getDataString("sms_time"), "sms_token", proof.getDataString("sms_token"));
	}

	/** Makes the account of a login answer the last saved and the current one, as the login screens do. */
	public static DUserInfo signIn(HttpResult login) throws Exception {
		DUserInfo user = new DUserInfo();
		user.setUid(login.getDataString("uid"));
		user.setUsername(login.getDataString("username"));
		user.setMobile(login.getDataString("mobile"));
		user.setQktime(login.getDataString("qktime"));
		user.setQktoken(login.getDataString("qktoken"));
		user.setType(login.getDataInt("login_type"));
		user.setPassword("******");
		UserUtil.saveUserInfo(user);
		DataCenter.getInstance().mUserInfo = user;
		return user;
	}

	/** The SDK dialog on screen (not the waiting dialog), or null. */
	public static Dialog screen() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && !(shown.get(i) instanceof RequestDialog)) {
				return shown.get(i);
			}
		}
		return null;
	}

	public static <T extends View> T view(int id) {
		return screen().findViewById(id);
	}

	public static String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	public static void type(int id, String text) {
		View v = view(id);
		v.requestFocus();
		((TextView) v).setText(text);
	}

	/** Taps the view, which has to be on screen. */
	public static void click(int id) {
		View v = view(id);
		assertTrue(v.isShown() && v.performClick());
	}

	/** The text of the last toast, ToastUtil's or a plain one. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		View view = toast == null ? null : toast.getView();
		TextView text = view == null ? null : view.findViewById(R.id.tv_toast);
		return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Marks the package as installed (WeChat, QQ). */
	public static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.signatures = new Signature[] { new Signature("0102") };
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Installs WeChat; what the app hands it (IWXAPI.sendReq) is returned, as WeChat would take it. */
	public static List<BaseReq> weChat() {
		install("com.tencent.mm");
		List<BaseReq> sent = new CopyOnWriteArrayList<>();
		DataCenter.getInstance().mWXAPI = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
				new Class<?>[] { IWXAPI.class }, (proxy, method, args) -> method.getName().equals("sendReq") && sent.add((BaseReq) args[0]));
		return sent;
	}

	/** Taps the pay screen's tile of the pay type. */
	public static void tap(PayActivity pay, String tid) {
		List<PayInfo> infos = DataCenter.getInstance().mPayInfos;
		for (int i = 0; i < infos.size(); i++) {
			if (infos.get(i).tid.equals(tid)) {
				GridView grid = pay.findViewById(ResourceUtil.getId(pay, "gv_pay"));
				grid.performItemClick(null, i, 0);
				return;
			}
		}
		fail("no tile " + tid);
	}
}
