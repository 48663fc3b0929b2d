/*
 * Subclasses supply initSDK, doPay(PayOrder) and doPlatformAntiAddiction, and report through the
 * protected do... methods. init stores the activity, platform params, debug flag and dialog, then
 * calls initSDK. The subclass passes the platform's credentials to doLoginVerify. A verified login
 * stores userId and token, and getCreatePayOrderParams sends them with the role when doPay creates
 * an order. The order number then goes to the subclass's doPay. Every report goes through
 * callback, which delivers on the UI thread.
 */
package com.s.plugin.platform.base;

import android.app.Activity;

import com.s.core.base.LoadingDialog;
import com.s.core.base.Logger2;
import com.s.core.base.SdkConfig;
import com.s.core.callback.SPlugin;
import com.s.core.entity.ApiResponse;
import com.s.core.message.CoreMessage;
import com.s.core.net.RequestSender;
import com.s.core.net.ResponseCallback;
import com.s.core.plugin.platform.PlatformPlugin;
import com.s.plugin.platform.message.Messages;
import com.s.plugin.platform.model.PayInfo;
import com.s.plugin.platform.model.PayOrder;
import com.s.plugin.platform.model.PlatformErrors;
import com.s.plugin.platform.model.RoleInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The platform plugin's common part: it keeps the login, role and pay state, asks the framework
 * server to verify a login ("loginverify") and to create an order ("createorder"), and reports each
 * outcome to the game as an action, on the UI thread: 1 init ok, 2 init failed, 3 login ok,
 * 4 login failed, 5 logout ok, 6 logout failed, 7 pay ok, 8 pay failed, 10 game exit,
 * 13 anti-addiction result.
 */
public abstract class PlatformBase extends PlatformPlugin {
	/**
	 * Never null after init: missing platform params become an empty object.
	 */
	protected JSONObject jsonSDKParams = new JSONObject();
	protected boolean isDebug;
	protected boolean isDidCallInitSDK;
	protected boolean isInitSucceed;
	/**
	 * Set by doLogin and cleared by reset.
	 */
	protected boolean isDidCallLogin;
	/**
	 * Replaced whole by each doPay, so no field of an earlier purchase carries over.
	 */
	protected PayInfo payInfo = new PayInfo();
	/**
	 * Kept across calls; its fields are overwritten in place. readRoleInfo sets every field, so a
	 * key missing from the game's map clears that field to null or 0.
	 */
	protected RoleInfo roleInfo = new RoleInfo();
	private boolean isLogined;
	/**
	 * Set only by doLoginSuccess and cleared by reset; a pay made before login sends null user_id
	 * and token.
	 */
	private String userId;
	private String token;
	private LoadingDialog loadingDialog;

	@Override
	public void init(Activity act) {
		super.init(act);
		JSONObject params = SdkConfig.getInstance().getPlatformParams(act);
		jsonSDKParams = params == null ? new JSONObject() : params;
		isDebug = SdkConfig.getInstance().isDebug();
		// doPay and doLoginVerify use this dialog, so init must run before either.
		loadingDialog = new LoadingDialog(act);
		// Runs last, with params, debug flag and dialog already set.
		initSDK();
	}

	protected abstract void initSDK();

	protected abstract void doPay(PayOrder order);

	protected abstract void doPlatformAntiAddiction();

	@Override
	public boolean isLogined() {
		return isLogined;
	}

	/**Only records the request; the platform shows its login.*/
	@Override
	public void doLogin() {
		isDidCallLogin = true;
	}

	/**The logout is reported later, through doAccountSwitchLogoutSuccess.*/
	@Override
	public void doAccountSwitch() {
		Logger2.debug("doAccountSwitch");
	}

	@Override
	public void doExit() {
		Logger2.debug("doExit");
	}

	@Override
	public void setRoleInfo(Map<String, String> info) {
		readRoleInfo(info);
	}

	@Override
	public void onRoleLevelUpgrade(int level) {
		roleInfo.roleLevel = level;
	}

	public void onRoleNameUpdate(String roleName) {
		roleInfo.roleName = roleName;
	}

	@Override
	public void doAntiAddictionQuery() {
		doPlatformAntiAddiction();
	}

	/**Creates the order on the framework server, then pays it through the platform.*/
	@Override
	public void doPay(Map<String, String> info) {
		payInfo = new PayInfo();
		payInfo.productId = info.get("productId");
		payInfo.productName = info.get("productName");
		payInfo.productDesc = info.get("productDesc");
		// toInt truncates: a price of "6.99" gives amount 6, and a missing or non-numeric price
		// gives 0.
		payInfo.amount = toInt(info.get("productPrice"));
		payInfo.productCount = toInt(info.get("productCount"));
		payInfo.extendInfo = info.get("extendInfo");
		readRoleInfo(info);
		loadingDialog.show("正在创建订单...");
		// Type 1 marks a business request. The params are built here, after payInfo and roleInfo
		// were filled above.
		RequestSender.send(getActivity(), 1, "createorder", getCreatePayOrderParams(), new ResponseCallback() {
			@Override
			public void onSuccess(String response) {
				loadingDialog.dismiss();
				ApiResponse res = new ApiResponse(response);
				String orderNo = res.data.optString("order_no");
				// Pays only when errno is 0 and data has a non-empty order_no. A success without
				// one becomes a pay failure carrying errmsg, which may be empty.
				if(res.success && orderNo.length() > 0) {
					doPay(new PayOrder(orderNo));
				}
				else {
					doPayFailure(PlatformErrors.payFailure(res.errorMessage));
				}
			}

			@Override
			public void onFailure(int code, String error) {
				loadingDialog.dismiss();
				// Network and HTTP errors alike become pay failure code 5 with the sender's text,
				// e.g. "HTTP 500 ..." or the IOException message.
				doPayFailure(PlatformErrors.payFailure(error));
			}
		});
	}

	protected Map<String, String> getCreatePayOrderParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("token", token);
		params.put("amount", String.valueOf(payInfo.amount));
		params.put("product_name", payInfo.productName);
		params.put("product_count", String.valueOf(payInfo.productCount));
		params.put("extend_info", payInfo.extendInfo);
		params.put("role_id", roleInfo.roleId);
		params.put("role_name", roleInfo.roleName);
		params.put("role_level", String.valueOf(roleInfo.roleLevel));
		params.put("zone_id", roleInfo.zoneId);
		params.put("zone_name", roleInfo.zoneName);
		return params;
	}

	/**Asks the framework server whether the platform's login (uid, time, token) holds.*/
	protected void doLoginVerify(Map<String, String> params) {
		loadingDialog.show("正在验证登录...");
		RequestSender.send(getActivity(), 1, "loginverify", params, new ResponseCallback() {
			@Override
			public void onSuccess(String response) {
				loadingDialog.dismiss();
				ApiResponse res = new ApiResponse(response);
				if(res.success) {
					Map<String, String> info = new HashMap<String, String>();
					// Each field of data becomes a string via optString. data needs token and
					// userId or uid for doLoginSuccess to store non-null values.
					for(Iterator<String> keys = res.data.keys(); keys.hasNext(); ) {
						String key = keys.next();
						info.put(key, res.data.optString(key));
					}
					doLoginSuccess(info);
				}
				else {
					// A rejected login and a failed request both report action 4 with code 1 and
					// the server's or the transport's text.
					doLoginFailure(Messages.errorMessage(res.errorMessage));
				}
			}

			@Override
			public void onFailure(int code, String error) {
				loadingDialog.dismiss();
				doLoginFailure(Messages.errorMessage(error));
			}
		});
	}

	protected void doInitSDKSuccess() {
		isInitSucceed = true;
		// Action 1 carries an empty map; action 2 carries the message's code and extend.
		callback(1, new HashMap<String, String>());
	}

	protected void doInitSDKFailure(CoreMessage msg) {
		isInitSucceed = false;
		callback(2, msg.toResult());
	}

	/**info holds userId (or uid), platformId, token and isHoliday.*/
	protected void doLoginSuccess(Map<String, String> info) {
		// userId wins over uid when both exist. With neither present, userId is null and the
		// result still has a "userId" key with a null value.
		userId = info.containsKey("userId") ? info.get("userId") : info.get("uid");
		token = info.get("token");
		isLogined = true;
		// Copied so that adding userId leaves the caller's map unchanged.
		Map<String, String> result = new HashMap<String, String>(info);
		result.put("userId", userId);
		callback(3, result);
	}

	protected void doLoginFailure(CoreMessage msg) {
		isLogined = false;
		callback(4, msg.toResult());
	}

	protected void doLogoutSuccess() {
		// Clears the login state before the report is delivered, so isLogined is already false in
		// the game's handler.
		reset();
		callback(5, new HashMap<String, String>());
	}

	protected void doLogoutFailure(CoreMessage msg) {
		// Leaves the login state unchanged.
		callback(6, msg.toResult());
	}

	/**The platform logged out for an account switch: report it, then show the login again.*/
	protected void doAccountSwitchLogoutSuccess() {
		doLogoutSuccess();
		// Comes after reset, so isDidCallLogin is true again.
		doLogin();
	}

	protected void doPaySuccess() {
		callback(7, new HashMap<String, String>());
	}

	protected void doPayFailure(CoreMessage msg) {
		callback(8, msg.toResult());
	}

	protected void doGameExit() {
		callback(10, new HashMap<String, String>());
	}

	protected void doAntiAddictionQuerySuccess(int result) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("result", String.valueOf(result));
		// The platform's result as text, e.g. 1 becomes {"result":"1"}.
		callback(13, map);
	}

	/**
	 * roleInfo and payInfo stay as they are.
	 */
	protected void reset() {
		isLogined = false;
		isDidCallLogin = false;
		userId = null;
		token = null;
	}

	private void readRoleInfo(Map<String, String> info) {
		roleInfo.roleId = info.get("roleId");
		roleInfo.roleName = info.get("roleName");
		roleInfo.roleLevel = toInt(info.get("roleLevel"));
		roleInfo.roleVipLevel = toInt(info.get("roleVipLevel"));
		roleInfo.zoneId = info.get("zoneId");
		roleInfo.zoneName = info.get("zoneName");
	}

	/**0 for an absent or empty value; "6.00" gives 6.*/
	private static int toInt(String value) {
		try {
			// Parsed as a double and cast, so "6.00" and "6.99" both give 6 and "1e3" gives 1000.
			// Values past the int range clamp to Integer.MAX_VALUE or MIN_VALUE.
			return (int) Double.parseDouble(value);
		}
		catch (NullPointerException | NumberFormatException e) {
			return 0;
		}
	}

	private void callback(final int action, final Map<String, String> result) {
		// Needs init to have set the activity. runOnUiThread runs at once when already on the UI
		// thread and queues otherwise. The listener is looked up at delivery, so one set in
		// between still gets the result; with none set, the result is dropped.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SPlugin.getInstance().getCallback(PlatformPlugin.class)._callback(action, result);
			}
		});
	}
}
