/*
 * Acts as the game-facing entry point of the SDK: a lazily created singleton that keeps the host
 * Activity, sets up the WeChat and QQ handlers, and fetches init data from the server before any
 * login dialog is shown. Almost all state lives in the DataCenter singleton, including the
 * callbacks passed in by the game, the logged-in user, role data and payment options, so the
 * dialogs and activities opened from here read and write the same fields. init must run first,
 * because getContext returns the Activity it stores. login repeats the server init if it has not
 * yet succeeded. Payment, anti-addiction, phone and password actions need DataCenter.mUserInfo to
 * be set by an earlier login, and otherwise only show a toast.
 */
package com.telriro.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.s.thirdparty.qq.SQQHandler;
import com.s.thirdparty.wechat.SWXHandler;
import com.telriro.sdk.activity.ContactCustomerActivity;
import com.telriro.sdk.callback.AntiAddictionCallback;
import com.telriro.sdk.callback.BindMoblieCallback;
import com.telriro.sdk.callback.InitCallback;
import com.telriro.sdk.callback.LoginCallback;
import com.telriro.sdk.callback.LogoutCallback;
import com.telriro.sdk.callback.PayCallback;
import com.telriro.sdk.entity.DUserInfo;
import com.telriro.sdk.entity.PayInfo;
import com.telriro.sdk.entity.PayParams;
import com.telriro.sdk.helper.Logger;
import com.telriro.sdk.login.FastLoginDialog;
import com.telriro.sdk.login.LoginDialog;
import com.telriro.sdk.login.UserRealNameVertifyView;
import com.telriro.sdk.login.UserSendPhoneCodeView;
import com.telriro.sdk.login.UserUpdateOldPhoneView;
import com.telriro.sdk.login.UserVisiterLoginView;
import com.telriro.sdk.network.HttpResult;
import com.telriro.sdk.network.HttpUtil;
import com.telriro.sdk.network.RequestCallback;
import com.telriro.sdk.patch.PatchInfo;
import com.telriro.sdk.patch.Patcher;
import com.telriro.sdk.pay.PayActivity;
import com.telriro.sdk.utils.ComUtils;
import com.telriro.sdk.utils.DataCenter;
import com.telriro.sdk.utils.DialogUtil;
import com.telriro.sdk.utils.ToastUtil;
import com.telriro.sdk.utils.UserUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK操作接口
 */
@SuppressLint("NewApi")
public class Sakura {
	
	/**
	 * The one shared instance, created on the first getInstance call.
	 */
	private static Sakura instance;
	/**
	 * Set only by handleInitResult. While it is false, login runs the server init again before
	 * showing any dialog.
	 */
	private boolean isInitSuccess;
	/**
	 * Host Activity from init. It is the Context for dialogs, activities, broadcasts and the
	 * UI-thread hop in updatePassword, so it stays null until init runs.
	 */
	private Activity act;
	/**
	 * Created in init and given the update_info block of the init response in handleInitResult.
	 */
	private Patcher  patcher;
	
	/**
	 * Creates the instance on the first call and returns the same object on every later call.
	 */
	public static Sakura getInstance() {
		if (instance == null) {
			instance = new Sakura();
		}
		return instance;
	}
	
	/**
	 * Returns the Activity stored by init, or null before init has run.
	 */
	public Context getContext(){
		return act;
	}
	
	
	/**
	 * Stores the keys and the init callback in DataCenter first, because doInitWX and doInitQQ
	 * read the app ids back from there. The WeChat and QQ handlers and the QQ open API are set up
	 * next, then the channel id. doInit runs last, after every DataCenter field above is set.
	 */
	public void init(String publicKey,String qq_app_id, String wx_app_id, Activity act, InitCallback initCallback){
		this.act = act;
		DataCenter.getInstance().publicKey = publicKey;
		DataCenter.getInstance().qqAppId = qq_app_id;
		DataCenter.getInstance().wxAppId = wx_app_id;
		DataCenter.getInstance().mInitCallback = initCallback;
		
		// Starts empty, so the branch below reads the channel from attainChannelFromMETAINF. It
		// uses the fixed default id when ComUtils.isNullOrEmpty holds for that result.
		String channelId = "";
		
		patcher = new Patcher(act);
		//初始化微信和QQ
		doInitWX();
		doInitQQ();
		
		// Kept in DataCenter as mIOpenApi, next to the Tencent object that doInitQQ stores.
		IOpenApi openApi = OpenApiFactory.getInstance(act, qq_app_id);
		DataCenter.getInstance().mIOpenApi = openApi;

		if (ComUtils.isNullOrEmpty(channelId)) {
			String cID = DataCenter.getInstance().attainChannelFromMETAINF(act);
			if (ComUtils.isNullOrEmpty(cID)) {
				DataCenter.getInstance().mChannelId = "10000000";
			} else {
				DataCenter.getInstance().mChannelId = cID;
			}
		} else {
			DataCenter.getInstance().mChannelId = channelId;
		}

		doInit();
	}
	


	/*
	 * 初始化返回成功后操作
	 */

	private void handleInitResult(HttpResult result) {
		// Marked successful before any parsing. A JSONException below therefore still leaves init
		// counted as done, and onSuccess is still called afterwards.
		isInitSuccess = true;
		
		try {
			String kfUrl = result.getDataString("kf_url");
			DataCenter.getInstance().mKFURL = kfUrl;   //客服地址
			
			String privateUrl = result.getDataString("private_url");
			// An empty or missing private_url falls back to a built-in address.
			DataCenter.getInstance().mPrivateUrl = TextUtils.isEmpty(privateUrl) ? "http://www.sdk-portal.example/main/fcm" : privateUrl;
			
			// login_types is a JSON array of objects with id and show strings. Only ids 3 and 4
			// are read, and their show values are stored as wxShow and qqShow; any other id is
			// ignored. A later entry with the same id overwrites an earlier one.
			String login_types = result.getDataString("login_types");
			JSONArray jsonArray = new JSONArray(login_types);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String id = jsonObject.getString("id");
				String show = jsonObject.getString("show");
				if ("3".equals(id)) {
					DataCenter.getInstance().wxShow = show;
				}
				if ("4".equals(id)) {
					DataCenter.getInstance().qqShow = show;
				}
			}
			// A patch runs only when the response carries a non-empty update_info object that
			// PatchInfo reports as valid.
			JSONObject updateInfoObj = result.getDataObject("update_info");
			if(patcher != null) {
				if(updateInfoObj != null && updateInfoObj.length() > 0) {
					PatchInfo info = new PatchInfo(updateInfoObj);
					if(info.isValid()) {
						patcher.run(info);
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Also reached after a JSONException in the block above, so a success reply from the
		// server ends in onSuccess even when some fields could not be read.
		if (DataCenter.getInstance().mInitCallback != null) {
			DataCenter.getInstance().mInitCallback.onSuccess();
		}
	}

	/*
	 * 初始化操作
	 */
	private void doInit() {
		// Replies are dropped when the host Activity is null, destroyed or finishing, so the init
		// callback is not called for a closed game screen.
		HttpUtil.init(new RequestCallback() {

			@Override
			public void onSuccess(HttpResult result) {
				
				if(act != null && !act.isDestroyed()&& !act.isFinishing()) {
					if (result.success()) {
						handleInitResult(result);
					}else {
						if (DataCenter.getInstance().mInitCallback != null) {
							DataCenter.getInstance().mInitCallback.onFail(result.getStatusCode(), result.getMessage());
						}
					}
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				
				if(act != null && !act.isDestroyed()&& !act.isFinishing()) {
					if (DataCenter.getInstance().mInitCallback != null) {
						DataCenter.getInstance().mInitCallback.onFail(code, msg);
					}
				}
			}
		});
		// Dismisses whatever dialog DialogUtil is showing, right after the request is handed to
		// HttpUtil.init.
		DialogUtil.dismissDialog();
	}

	/**
	 * 初始化QQ
	 */
	private void doInitQQ() {
		// getContext returns the Activity stored by init, so this must run after that assignment.
		SQQHandler.getInstance().init(getContext(), DataCenter.getInstance().qqAppId);
		DataCenter.getInstance().mTencent = SQQHandler.getInstance().getTencent();
	}
	
	/**
	 * 初始化微信
	 */
	private void doInitWX() {
		SWXHandler.getInstance().init(act, DataCenter.getInstance().wxAppId);
    	DataCenter.getInstance().mWXAPI  = SWXHandler.getInstance().getWXApi();
    	// Only send-auth responses are handled, and their auth code is forwarded by doWXLogin.
    	// Every other response type, and every request, is ignored.
    	SWXHandler.getInstance().addObserver(new IWXAPIEventHandler() {
			
			@Override
			public void onResp(BaseResp resp) {
				switch (resp.getType()) {
				case ConstantsAPI.COMMAND_SENDAUTH://登录
					String code = ((SendAuth.Resp)resp).code;
					doWXLogin(code);
					break;
				}
			}
			
			@Override
			public void onReq(BaseReq req) {
			}
		});
	}
	
	/**
	 * 微信登录，通过广播，由登录界面接受
	 */
	private void doWXLogin(String code) {
		// The code is sent as the wx_code extra of a local broadcast with this action. Only
		// receivers registered with LocalBroadcastManager in this process get it.
		Intent intent = new Intent("action.sdk.wechat_login");
		intent.putExtra("wx_code", code);
		LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
	}
	
	/**
	 * 登录入口
	 */
	public void login(final Boolean isQuickLogin, final Activity act, final LoginCallback callback) {
		// If init has not succeeded, repeats it behind a waiting dialog and continues to doLogin
		// only on success. On any failure the message is toasted and passed to the init callback's
		// onFail, and no login dialog appears.
		if (!isInitSuccess) {
			
			DialogUtil.showWaitingDialog(act);
			
			HttpUtil.init(new RequestCallback() {

				@Override
				public void onSuccess(HttpResult result) {
					DialogUtil.dismissDialog();
					if (result.success()) {
						handleInitResult(result);
						doLogin(isQuickLogin, act, callback);
					} else {
						ToastUtil.showShortToast(result.getMessage());
						if (DataCenter.getInstance().mInitCallback != null) {
							DataCenter.getInstance().mInitCallback.onFail(result.getStatusCode(), result.getMessage());
						}
					}
				}

				@Override
				public void onFailure(int code, String msg) {
					DialogUtil.dismissDialog();
					ToastUtil.showShortToast(msg);
					if (DataCenter.getInstance().mInitCallback != null) {
						DataCenter.getInstance().mInitCallback.onFail(code, msg);
					}
				}
			});
		} else {
			doLogin(isQuickLogin, act, callback);
		}
	}

	/*
	 * 判断是登录还是快速登录
	 * */
	private void doLogin(Boolean isQuickLogin, Activity act, LoginCallback callback) {
		// Stored before any dialog opens so the login dialogs can report back through DataCenter.
		// It is stored even when the call is throttled below.
		DataCenter.getInstance().mLoginCallback = callback;
		List<DUserInfo> userInfo = UserUtil.getUserInfo();
		// With saved accounts, a quick login opens FastLoginDialog and a normal login opens
		// LoginDialog. With no saved accounts, LoginDialog opens whatever isQuickLogin says. Each
		// path first asks isValidCallMethod for login and only logs a warning when it refuses.
		if(userInfo != null && !userInfo.isEmpty()){
			if (isQuickLogin) {
				if(DataCenter.getInstance().isValidCallMethod("login")){
					new FastLoginDialog(act).show();
				}else{
					Logger.w("登录操作过快");
					return;
				}
			} else {
				if(DataCenter.getInstance().isValidCallMethod("login")){
					new LoginDialog(act).show();
				}else{
					Logger.w("登录操作过快");
					return;
				}
				
			}
		}else{
			if(DataCenter.getInstance().isValidCallMethod("login")){
				new LoginDialog(act).show();
			}else{
				Logger.w("登录操作过快");
				return;
			}
		}


	}

	/**
	 * 支付接口
	 */
	public void pay(final PayParams params, Activity act, PayCallback callback) {
		// Replaces any earlier pay callback. It receives onFail when no user is logged in, when
		// the request fails, and when the reply cannot be parsed.
		DataCenter.getInstance().mPayCallback = callback;
		final Intent intent = new Intent();
        final DUserInfo mUserInfo = DataCenter.getInstance().mUserInfo;
        List<PayInfo> payInfos = new ArrayList<>();
		if (mUserInfo == null) {
			ToastUtil.showShortToast("还未登录成功哦,请先登录~");
			DataCenter.getInstance().mPayCallback.onFail("还未登录成功哦,请先登录~");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", mUserInfo.uid);
			map.put("qktime", mUserInfo.qktime);
			map.put("qktoken", mUserInfo.qktoken);
			map.put("order_amount", params.amount);
			map.put("order_desc", params.productDesc);
			// Sends the session fields together with the game's amount and description. The
			// server's pay_info and pay_types decide what the payment screen shows.
			HttpUtil.doPayInit(map, new RequestCallback() {

				private String highComType;
				@Override
				public void onSuccess(HttpResult result) {
					if (result.success()) {
						try {
							JSONObject jsonObject = result.getDataObject("pay_info");
							String order_desc = jsonObject.getString("order_desc");
							String order_amount = jsonObject.getString("order_amount");
							String pay_amount = jsonObject.getString("pay_amount");
							String kefu_desc = jsonObject.getString("kefu_desc");
							JSONArray payTypes = result.getDataArray("pay_types");
							for (int i = 0; i < payTypes.length(); i++) {
								JSONObject payType = payTypes.getJSONObject(i);
								String recommend = payType.getString("recommend");
								String tid  = payType.getString("tid");
								String name = payType.getString("name");
								PayInfo payInfo = new PayInfo(tid, name, recommend);
								// Only payment types whose tid is one of these six ids are
								// offered; all others are dropped. For example, a pay_types list
								// with tids 2, 5 and 22 yields two PayInfo entries.
								if (tid.equals("19")||tid.equals("2")||tid.equals("3")||tid.equals("7")||tid.equals("22")||tid.equals("23") ) {
                                    payInfos.add(payInfo);
								}
							}
                            // The filtered list reaches PayActivity through DataCenter, while the
                            // order details travel as Intent extras.
                            DataCenter.getInstance().mPayInfos = payInfos;
							intent.putExtra("payParams",params);
                            intent.putExtra("order_desc",order_desc);
                            intent.putExtra("order_amount",order_amount);
                            intent.putExtra("pay_amount",pay_amount);
                            intent.putExtra("kefu_desc",kefu_desc);
                            intent.putExtra("highComType", highComType);
                            intent.setClass(getContext(), PayActivity.class);
							getContext().startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							DataCenter.getInstance().mPayCallback.onFail(e.getMessage());
						}
					} else {
						// Status 30002 reopens the visitor login view with is_from_pay set. Status
						// 30011 toasts the message and opens the real-name view. Any other code
						// only toasts. The pay callback is not called on any of these paths.
						if(result.getStatusCode() == 30002) {
							Bundle bundle = new Bundle();
							bundle.putBoolean("is_from_pay", true);
							new LoginDialog(getContext(), UserVisiterLoginView.class, bundle).show();
						} else if(result.getStatusCode() == 30011) {
							ToastUtil.showShortToast(result.getMessage());
							new LoginDialog(getContext(), UserRealNameVertifyView.class).show();
						} else {
							ToastUtil.showShortToast(result.getMessage());
						}
						
					}
				}

				@Override
				public void onFailure(int code, String msg) {
					ToastUtil.showShortToast(msg);
					DataCenter.getInstance().mPayCallback.onFail(msg);
				}
			});
		}

	}

	/**
	 * 设置游戏角色信息
	 */
	public void setRoleInfo(Map<String, String> map) {
		// A null or empty map leaves the stored role data unchanged. A map missing either key
		// stores null for that field.
		if (map==null||map.isEmpty()) {
			return;
		}
		DataCenter.getInstance().mRoleName = map.get("roleName"); 
		DataCenter.getInstance().mRoleLevel =map.get("roleLevel");
	}
	
	/**
	 * 升级角色信息
	 */
	public void onRoleLevelUp(int newLevel) {
		
		// Stored as a decimal string, so 12 becomes "12".
		DataCenter.getInstance().mRoleLevel = newLevel + "";
	}
	
	/**
	 * 升级角色信息
	 */
	public void onRoleNameUp(String roleName) {
		
		// Concatenating with an empty string turns a null name into the text "null".
		DataCenter.getInstance().mRoleName = roleName + "";
	}

	/**
	 * 防沉迷
	 */
	public void antiAddiction(AntiAddictionCallback callback) {
		// The callback is stored before the login check, but it is only called after a successful
		// server reply.
		DataCenter.getInstance().mRealnameCallback = callback;
		if (DataCenter.getInstance().mUserInfo == null) {
			ToastUtil.showShortToast("还未登录成功哦,请先登录~");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", DataCenter.getInstance().mUserInfo.uid);
			map.put("qktime", DataCenter.getInstance().mUserInfo.qktime);
			map.put("qktoken", DataCenter.getInstance().mUserInfo.qktoken);
			HttpUtil.antiAddictionQuery(map, new RequestCallback() {
				@Override
				public void onSuccess(HttpResult result) {
					if (result.success()) {
						try {
							String realStatus = result.getDataString("realname_status");
							String mobile=  result.getDataString("mobile");
							String mobile_msg=  result.getDataString("mobile_msg");
							// A missing mobile_msg is replaced by a default prompt to bind a
							// phone.
							if (TextUtils.isEmpty(mobile_msg)) {
								mobile_msg = "绑定手机后才能实名验证哟";
							}
							// Status 0 opens the real-name view, except for login type 1 with no
							// mobile, which only gets the toast. Afterwards the callback receives
							// the status, whatever its value.
							if ("0".equals(realStatus)) {
								if (DataCenter.getInstance().mUserInfo.LoginType == 1&&TextUtils.isEmpty(mobile)) {
									ToastUtil.showShortToast(mobile_msg);
								}else {
									new LoginDialog(getContext(), UserRealNameVertifyView.class).show();
								}
							}
							DataCenter.getInstance().mRealnameCallback.onResult(realStatus);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						ToastUtil.showShortToast(result.getMessage());
					}
				}

				@Override
				public void onFailure(int code, String msg) {
					ToastUtil.showShortToast(msg);
				}
			});
		}
	}
	
	/**
	 * 防沉迷状态查询
	 */
	public void antiAddictionStatus(AntiAddictionCallback callback) {
		// Sends the same query as antiAddiction but stays silent: no dialogs or toasts follow the
		// reply. Server errors and request failures are ignored, so the callback fires only on
		// success.
		DataCenter.getInstance().mRealnameCallback = callback;
		if (DataCenter.getInstance().mUserInfo == null) {
			ToastUtil.showShortToast("还未登录成功哦,请先登录~");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", DataCenter.getInstance().mUserInfo.uid);
			map.put("qktime", DataCenter.getInstance().mUserInfo.qktime);
			map.put("qktoken", DataCenter.getInstance().mUserInfo.qktoken);
			HttpUtil.antiAddictionQuery(map, new RequestCallback() {
				@Override
				public void onSuccess(HttpResult result) {
					if (result.success()) {
						try {
							String realStatus = result.getDataString("realname_status");
							DataCenter.getInstance().mRealnameCallback.onResult(realStatus);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int code, String msg) {
					
				}
			});
		}
	}

	/**
	 * 修改密码
	 */
	public void updatePassword() {
		DUserInfo userInfo = DataCenter.getInstance().mUserInfo;
		if (userInfo == null) {
			ToastUtil.showShortToast("还未登录成功哦,请先登录~");
		} else {
			// Login types 1, 4, 5 and 2 each get a toast refusing the change. Any other type opens
			// the phone-code view, flagged as a password change started from the game.
			int loginType = DataCenter.getInstance().mUserInfo.LoginType;
			if (loginType == 1) {
				ToastUtil.showShortToast("游客帐号不能修改密码喵~");
			} else if (loginType == 4) {
				ToastUtil.showShortToast("微信帐号不能修改密码喵~");
			}else if (loginType == 5) {
				ToastUtil.showShortToast("QQ帐号不能修改密码喵~");
			}else if (loginType == 2) {
				ToastUtil.showShortToast("用户名登录不能修改密码喵~");
			}
			else {
				final Bundle bundle = new Bundle();
				bundle.putBoolean("isFromGame", true);
				bundle.putBoolean("is_from_game_update_pwd",true);
				// The dialog is shown on the host Activity's UI thread.
				act.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						new LoginDialog(getContext(), UserSendPhoneCodeView.class,bundle).show();
						
					}
				});
			}
		}
	}

	/**
	 * 修改手机号码
	 */
	public void updatePhoneNumber() {
		DUserInfo userInfo = DataCenter.getInstance().mUserInfo;
		if (userInfo == null) {
			ToastUtil.showShortToast("还未登录成功哦,请先登录~");
		} else {
			String mobile = DataCenter.getInstance().mUserInfo.getMobile();
			// An empty or null mobile only shows a toast. Otherwise the dialog opens at the
			// old-phone view.
			if (TextUtils.isEmpty(mobile)) {
				ToastUtil.showShortToast("当前账号暂未绑定手机号，请先绑定喵~");
			} else {
				new LoginDialog(getContext(), UserUpdateOldPhoneView.class).show();
			}
		}
	}
	
	/**
	 * 绑定手机
	 */
	public void bindMoblie(final BindMoblieCallback callback) {
		DataCenter.getInstance().mBindMoblieCallback = callback;
		DUserInfo userInfo = DataCenter.getInstance().mUserInfo;
		if (userInfo == null) {
			ToastUtil.showShortToast("还未登录成功哦,请先登录~");
		} else {
			String mobile = userInfo.mobile;
			// Only an exactly empty mobile opens the phone-binding flow. Any other value, null
			// included, is reported as already bound and passed to onBind.
			if ("".equals(userInfo.mobile)) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("is_from_game_bind", true);
				bundle.putBoolean("isFromGame", true);
				new LoginDialog(getContext(), UserSendPhoneCodeView.class, bundle).show();
			} else {
				ToastUtil.showShortToast("手机号已经绑定");
				DataCenter.getInstance().mBindMoblieCallback.onBind(mobile);
			}
		}
	}

	/**
	 * 退出登录
	 */
	public void logout() {
		// Clears the user from memory. The logout callback, if one is registered, runs afterwards
		// and so sees the user already gone.
		DataCenter.getInstance().mUserInfo = null;
		if (DataCenter.getInstance().mLogoutCallback != null) {
			DataCenter.getInstance().mLogoutCallback.onLogout();
		}
	}
		
	/**
	 * 注册退出回调
	 */
	public void registerOnLogoutListener(LogoutCallback callback) {
		// Replaces any previous listener; logout is the only caller here.
		DataCenter.getInstance().mLogoutCallback = callback;
	}
	
	/**
	 * 客服中心
	 */
	public void contactCustomerService() {
		// Starts the customer-service activity from the Activity stored by init.
		Intent intent = new Intent();
		intent.setClass(getContext(), ContactCustomerActivity.class);
		getContext().startActivity(intent);
	}

	/**
	 * 是否显示调试信息
	 * param isDebug
	 */
	public void setDebug(boolean isDebug) {
		// Sets a static flag on Logger, so it applies to all logging from then on.
		Logger.DEBUG = isDebug;
	}

	/**
	 * 数据上报
	 * param event
	 * param map
	 */
	public void stats(String event, Map<String,String> map){
		// Results only reach the debug log; nothing is returned to the caller.
		HttpUtil.stats(event, map, new RequestCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                if (result.success()) {
					Logger.d(result.getMessage());
				}
            }

            @Override
            public void onFailure(int code, String msg) {
				Logger.d(msg);
            }
        });
	}
	
	/**
	 * 设置接口地址
	 */
	public void setApiUrl(String url) {
		DataCenter.getInstance().apiURL = url;
	}
}
