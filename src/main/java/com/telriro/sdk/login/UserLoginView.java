/*
 * Drives the password login screen of the login dialog, with five ways in: password login, quick
 * login from a saved record's qktime/qktoken, visitor login, WeChat authorization and QQ login
 * through QQEntryActivity. initView fills the name field from the last saved account and shows
 * only the third-party and visitor entries that are configured or saved. Two shared fields,
 * isFastLogin and originalUsername, are set by the saved-record popup, the password focus listener
 * and prefill, and login() reads them to choose quick or password login. The network success
 * handlers pass uid, vtime, vtoken and mobile to DataCenter's mLoginCallback, save a DUserInfo
 * with a masked password and set DataCenter.mUserInfo, then close the dialog or move to the bind
 * view.
 */
package com.telriro.sdk.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telriro.sdk.activity.QQEntryActivity;
import com.telriro.sdk.entity.DUserInfo;
import com.telriro.sdk.helper.Logger;
import com.telriro.sdk.network.HttpResult;
import com.telriro.sdk.network.HttpUtil;
import com.telriro.sdk.network.RequestCallback;
import com.telriro.sdk.utils.ComUtils;
import com.telriro.sdk.utils.DataCenter;
import com.telriro.sdk.utils.RegexUtils;
import com.telriro.sdk.utils.ResourceUtil;
import com.telriro.sdk.utils.ToastUtil;
import com.telriro.sdk.utils.UserUtil;
import com.telriro.sdk.view.LoginRecordPopWindow;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 用户登录 界面
 **/
public class UserLoginView extends LoginBaseView {
	private EditText etUserName;
	private EditText etPwd;
	private Button btRegister;
	private Button btLogin;
	private ImageView ivDown;
	private TextView tvFindPwd;
	private ImageView ivClear;
	private LoginRecordPopWindow popupWindow;

	private ImageView ivWX;
	private ImageView ivQQ;
	private IWXAPI api;
	private TextView tvVisitorLogin;
	/**
	 * Holds the name last read by login() or the delete listener; doFastLogin matches saved
	 * records against this field, not its parameter.
	 */
	private String username;
	private String password;
	/**
	 * Overwritten by doFastLogin's record search and by each login response, so it holds the type
	 * of the most recent account touched.
	 */
	private int login_type;
	Boolean isUpdatePwd;
	Bundle bundle;
	private LinearLayout llWxQQLogin;
	private LinearLayout llVisiterLogin;
	private View viewLineVisitor;
	private View viewLinePwd;
	/**
	 * The name shown when the field was prefilled or a record was picked; login() takes the quick
	 * path only while the typed name still equals it.
	 */
	private String originalUsername;
	/**
	 * Starts true so a prefilled saved account logs in quickly without typing a password.
	 */
	private boolean isFastLogin = true;

	public UserLoginView(Context context, LoginDialog dialog) {
		super(context, dialog);

		setContentView("layout_user_login");
		initView(context);
		initListener();
	}

	private void initView(Context context) {
		etUserName = findView("etName");
		etPwd = findView("etPwd");
		btLogin = findView("btLogin");
		btRegister = findView("btRegister");
		tvFindPwd = findView("tv_find_pwd");
		tvVisitorLogin = findView("tv_visitor_login");
		ivDown = findView("ivDown");
		ivClear = findView("ivClear");
		ivWX = findView("wx_logo");
		ivQQ = findView("qq_logo");
		llWxQQLogin = findView("wx_qq_login");
		viewLineVisitor = findView("line_visitor");
		viewLinePwd = findView("line_pwd");
		llVisiterLogin = findView("ll_visitor_login");

		// Records whose type is 1 are never prefilled; other types show the mobile if present,
		// else the username, with a "******" placeholder for the password.
		DUserInfo userinfo = UserUtil.getLastUserinfo();
		if (userinfo != null) {
			if (userinfo.getType() != 1) {
				if (!TextUtils.isEmpty(userinfo.getMobile())) {
					etUserName.setText(userinfo.getMobile());
				} else {
					etUserName.setText(userinfo.getUsername());
				}
				etPwd.setText("******");

				// A record of type 4, or with loginType 5, that has no mobile leaves both fields
				// empty.
				if (userinfo.getType() == 4 || userinfo.getLoginType() == 5) {
					if (TextUtils.isEmpty(userinfo.getMobile())) {
						etUserName.setText("");
						etPwd.setText("");
					}
				}
			}
		}

		// Captured after prefill so that any later edit of the name makes login() fall back to
		// password login.
		originalUsername = etUserName.getText().toString().trim();

		// A missing WeChat or QQ app ID forces that show flag to "0", so its icon is hidden even
		// if the flag said "1".
		if (TextUtils.isEmpty(DataCenter.getInstance().wxAppId)) {
			DataCenter.getInstance().wxShow = "0";
		}
		if (TextUtils.isEmpty(DataCenter.getInstance().qqAppId)) {
			DataCenter.getInstance().qqShow = "0";
		}
		String wxShow = DataCenter.getInstance().wxShow;
		String qqShow = DataCenter.getInstance().qqShow;
		// When both are hidden, the whole row and both separator lines go; otherwise each icon
		// shows only for a flag of exactly "1".
		if ("0".equals(wxShow) && "0".equals(qqShow)) {
			llWxQQLogin.setVisibility(View.GONE);
			viewLineVisitor.setVisibility(View.GONE);
			viewLinePwd.setVisibility(View.GONE);
		} else {
			llWxQQLogin.setVisibility(View.VISIBLE);
			ivWX.setVisibility("1".equals(wxShow) ? View.VISIBLE : View.GONE);
			ivQQ.setVisibility("1".equals(qqShow) ? View.VISIBLE : View.GONE);
			viewLineVisitor.setVisibility(View.VISIBLE);
			viewLinePwd.setVisibility(View.VISIBLE);
		}

		// The visitor entry appears only when a visitor record has been saved.
		DUserInfo visiterUserinfo = UserUtil.getVisiterUserinfo();
		if (visiterUserinfo == null) {
			llVisiterLogin.setVisibility(View.GONE);
		} else {
			llVisiterLogin.setVisibility(View.VISIBLE);

		}
	}

	private void initListener() {
		btLogin.setOnClickListener(this);
		btRegister.setOnClickListener(this);
		tvFindPwd.setOnClickListener(this);
		tvVisitorLogin.setOnClickListener(this);
		ivDown.setOnClickListener(this);
		ivClear.setOnClickListener(this);
		ivWX.setOnClickListener(this);
		ivQQ.setOnClickListener(this);
		// Focusing the password field wipes the "******" placeholder and turns fast login off until
		// a saved record is picked or deleted, so a typed password is used.
		etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					etPwd.setText("");
					isFastLogin = false;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == btLogin) {
			login();
		} else if (v == ivDown) {
			doIvDown();
		} else if (v == btRegister) {
			// Register and find-password open the same phone-code view; only the "type" value
			// ("reg" or "resetpwd") tells them apart.
			Bundle bundle = new Bundle();
			bundle.putString("type", "reg");
			transforView(UserSendPhoneCodeView.class, bundle);
		} else if (v == tvFindPwd) {
			Bundle bundle = new Bundle();
			bundle.putString("type", "resetpwd");
			transforView(UserSendPhoneCodeView.class, bundle);
		} else if (v == tvVisitorLogin) {
			doVisiterLogin();
		} else if (v == ivClear) {
			// Clearing the name makes the next login() stop at the empty-name check.
			etUserName.setText("");
			etPwd.setText("");
		} else if (v == ivWX) {
			doWXLogin();
		} else if (v == ivQQ) {
			doQQLogin();
		}
	}

	private void doIvDown() {
		// The arrow flips to "up" here and back to "down" in the popup's dismiss listener.
		ivDown.setImageResource(ResourceUtil.getDrawable(getContext(), "up"));
		// The popup is built once, with the record list fetched at that moment, and every later
		// tap reshows the same instance.
		if (popupWindow == null) {
			popupWindow = new LoginRecordPopWindow(etUserName, UserUtil.getUserInfo());
			popupWindow.setonUserSelectedListener(new LoginRecordPopWindow.OnUserSelectedListener() {

				@Override
				public void onUserSelected(DUserInfo userinfo) {
					// 选择记录后启用快速登录
					isFastLogin = true;
					if (TextUtils.isEmpty(userinfo.mobile)) {
						// 手机号为空则显示用户名
						originalUsername = userinfo.username;
						etUserName.setText(userinfo.username);
					} else {
						originalUsername = userinfo.mobile;
						// 有手机号则显示手机号
						etUserName.setText(userinfo.mobile);
					}
					// clearFocus does not run the focus listener's clearing branch, which acts
					// only on gaining focus, so the placeholder stays and isFastLogin stays true.
					etPwd.setText("******");
					etPwd.clearFocus();
				}
			});
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					ivDown.setImageResource(ResourceUtil.getDrawable(getContext(), "down"));
				}
			});
			popupWindow.setOnUserDeleteListener(new LoginRecordPopWindow.OnUserDeleteListener() {

				@Override
				public void onUserDelete(DUserInfo userinfo) {
					// If the deleted record matches the name now shown, by mobile or username,
					// both fields are emptied and fast login is re-enabled for the next picked or
					// prefilled account.
					username = etUserName.getText().toString().trim();
					if (userinfo != null && username != null
							&& (userinfo.mobile.equals(username) || userinfo.username.equals(username))) {
						isFastLogin = true;
						etPwd.setText("");
						etUserName.setText("");
					}

				}
			});
		}
		popupWindow.show();
	}

	/**
	 * 游客登入
	 */
	private void doVisiterLogin() {
		Bundle bundle = new Bundle();
		DUserInfo userinfo = UserUtil.getVisiterUserinfo();
		// With no saved visitor, the user is sent to the service agreement page first, tagged
		// "visiter".
		if (userinfo == null) {
			bundle.putString("type", "visiter");// 跳到协议页面
			transforView(UserServiceAgreement.class, bundle);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			// The stored visitor username is the only credential sent.
			params.put("username", userinfo.username);
			HttpUtil.doVisiterLogin(params, new RequestCallback() {

				@Override
				public void onSuccess(HttpResult result) {
					if (result.success()) {
						try {
							// 游客账号登入成功----直接跳转到绑定
							String uid = result.getDataString("uid");
							String vtime = result.getDataString("vtime");
							String vtoken = result.getDataString("vtoken");
							String qktime = result.getDataString("qktime");
							String qktoken = result.getDataString("qktoken");
							String username = result.getDataString("username");
							String mobile = result.getDataString("mobile");

							login_type = result.getDataInt("login_type");
							if (DataCenter.getInstance().mLoginCallback != null) {
								DataCenter.getInstance().mLoginCallback.onSuccess(uid, vtime, vtoken, mobile);
							}

							DUserInfo userinfo = new DUserInfo();
							userinfo.setUsername(username);
							// The real password is never stored; a masked string fills the field.
							userinfo.setPassword("****");
							userinfo.setUid(uid);
							userinfo.setQktime(qktime);
							userinfo.setQktoken(qktoken);
							userinfo.setType(login_type);
							userinfo.setMobile(mobile);
							UserUtil.saveUserInfo(userinfo);
							DataCenter.getInstance().mUserInfo = userinfo;
							// Unlike the other login paths, a visitor success does not close the
							// dialog but opens the bind view, reusing the outer bundle.
							bundle.putString("type", "bind");
							transforView(UserVisiterLoginView.class, bundle);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						ToastUtil.showShortToast(result.getMessage());
					}
				}

				@Override
				public void onFailure(int code, String reason) {
					ToastUtil.showShortToast(reason);
				}
			});
		}

	}

	@SuppressLint("NewApi")
	private void login() {
		username = etUserName.getText().toString().trim();
		password = etPwd.getText().toString().trim();

		// Checks run in order, so both fields empty, then name empty, then password empty, then
		// password format each get their own message and stop the login.
		if (TextUtils.isEmpty(username) && password.isEmpty()) {
			ToastUtil.showShortToast("手机号不能为空");
			return;
		}
		if (TextUtils.isEmpty(username)) {
			ToastUtil.showShortToast("请输入手机号喵~");
			return;
		}

		if (TextUtils.isEmpty(password)) {
			ToastUtil.showShortToast("还没填写密码的说");
			return;
		}
		if (!RegexUtils.checkPassword(password)) {
			ToastUtil.showShortToast("密码格式不对喵~");
			return;
		}

		List<DUserInfo> userInfos = UserUtil.getNoVisitorUserInfo();
		Logger.d("originalUsername:" + originalUsername);
		Logger.d("username:" + username);
		// The fast path is taken only when the password field was not focused since a saved record
		// was last picked or deleted, non-visitor records exist, and the typed name still equals
		// originalUsername.
		// Editing the name, even to another saved account, falls through to password login.
		if (isFastLogin && userInfos != null && !userInfos.isEmpty() && username.equals(originalUsername)) {// 快速登陆
			Logger.e("快速登录");
			doFastLogin(userInfos);
		} else {// 正常用户名密码登陆
			doUserLogin(username, password);
			Logger.e("用户名密码登录");
		}

	}

	/**
	 * 手动用户名+密码登入
	 */
	private void doUserLogin(String username, String password) {
		// Sends the typed password; the saved-record tokens are not used on this path.
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		HttpUtil.userLogin(params, new RequestCallback() {

			@Override
			public void onSuccess(HttpResult result) {
				if (result.success()) {
					// The success toast shows even when no mLoginCallback is set, but record
					// saving and close() run only inside that check.
					ToastUtil.showComToast("登录成功");
					if (DataCenter.getInstance().mLoginCallback != null) {
						try {
							String uid = result.getDataString("uid");
							String vtime = result.getDataString("vtime");
							String vtoken = result.getDataString("vtoken");
							String qktime = result.getDataString("qktime");
							String qktoken = result.getDataString("qktoken");
							String mobile = result.getDataString("mobile");
							String username = result.getDataString("username");
							login_type = result.getDataInt("login_type");
							if (DataCenter.getInstance().mLoginCallback != null) {
								DataCenter.getInstance().mLoginCallback.onSuccess(uid, vtime, vtoken, mobile);
							}

							DUserInfo userinfo = new DUserInfo();
							userinfo.setUsername(username);
							userinfo.setPassword("******");
							userinfo.setUid(uid);
							userinfo.setQktime(qktime);
							userinfo.setQktoken(qktoken);
							userinfo.setMobile(mobile);
							userinfo.setType(login_type);
							UserUtil.saveUserInfo(userinfo);
							DataCenter.getInstance().mUserInfo = userinfo;
							close();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					ToastUtil.showShortToast(result.getMessage());
					// A rejected login shakes the dialog and leaves it open so the user can retry.
					shake();
				}
			}

			@Override
			public void onFailure(int code, String reason) {
				ToastUtil.showShortToast(reason);
				shake();
			}
		});
	}

	private void doFastLogin(List<DUserInfo> userInfos) {
		Map<String, String> params = new HashMap<String, String>();
		String uid = null;
		String qktime = null;
		String qktoken = null;
		if (userInfos == null || userInfos.isEmpty()) {
			return;
		}

		// 在登录记录中查找与当前输入匹配的账号
		for (DUserInfo userinfo : userInfos) {
			if (userinfo.getType() == 3 && userinfo.getMobile().equals(username)) {
				uid = userinfo.getUid();
				qktime = userinfo.getQktime();
				qktoken = userinfo.getQktoken();
				login_type = userinfo.getType();
			} else if (userinfo.getType() == 2 && userinfo.getUsername().equals(username)) {
				uid = userinfo.getUid();
				qktime = userinfo.getQktime();
				qktoken = userinfo.getQktoken();
				login_type = userinfo.getType();
			} else if ((userinfo.getType() == 4 || userinfo.getType() == 5) && userinfo.getMobile().equals(username)) {
				uid = userinfo.getUid();
				qktime = userinfo.getQktime();
				qktoken = userinfo.getQktoken();
				login_type = userinfo.getType();
			}
		}
		// If no record matched, uid, qktime and qktoken go out as null, and login_type keeps
		// whatever value it held before.
		params.put("uid", uid);
		params.put("qktime", qktime);
		params.put("qktoken", qktoken);
		// login_type is sent as a decimal string, e.g. 3 becomes "3".
		params.put("login_type", login_type + "");
		HttpUtil.doQuickLogin(params, new RequestCallback() {

			@Override
			public void onSuccess(HttpResult result) {
				if (result.success()) {
					try {
						String uid = result.getDataString("uid");
						String vtime = result.getDataString("vtime");
						String vtoken = result.getDataString("vtoken");
						String qktime = result.getDataString("qktime");
						String qktoken = result.getDataString("qktoken");
						String username = result.getDataString("username");
						String mobile = result.getDataString("mobile");
						login_type = result.getDataInt("login_type");
						if (DataCenter.getInstance().mLoginCallback != null) {
							DataCenter.getInstance().mLoginCallback.onSuccess(uid, vtime, vtoken, mobile);
						}

						DUserInfo userinfo = new DUserInfo();
						userinfo.setPassword("******");
						userinfo.setUid(uid);
						userinfo.setQktime(qktime);
						userinfo.setQktoken(qktoken);
						userinfo.setType(login_type);
						userinfo.setMobile(mobile);
						userinfo.setUsername(username);
						// Only quick login also stores the returned type as loginType, which
						// initView checks against 5 when prefilling.
						userinfo.setLoginType(login_type);
						// The new record replaces the current user before it is saved, so the
						// fresh qktime/qktoken are what the next quick login sends.
						DataCenter.getInstance().mUserInfo = userinfo;
						UserUtil.saveUserInfo(userinfo);
						close();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showShortToast(result.getMessage());
					shake();
				}
			}

			@Override
			public void onFailure(int code, String reason) {
				ToastUtil.showShortToast(reason);
				shake();
			}
		});
	}

	private void doQQLogin() {
		// Any one of the three QQ package names counts as installed; QQEntryActivity, started with
		// qq_entry_type "login", carries the QQ flow from here.
		if (ComUtils.isQQClientInstalled(getContext(), "com.tencent.mobileqq")
				|| ComUtils.isQQClientInstalled(getContext(), "com.tencent.mobileqqi")
				|| ComUtils.isQQClientInstalled(getContext(), "com.tencent.tim")) {
			Intent intent = new Intent();
			intent.putExtra("qq_entry_type", "login");
			intent.setClass(getContext(), QQEntryActivity.class);
			getContext().startActivity(intent);
		} else {
			ToastUtil.showShortToast("请先安装QQ哦~");
		}
	}

	private void doWXLogin() {
		if (!ComUtils.isWXInstalled(getContext())) {
			ToastUtil.showShortToast("请先安装微信哦~");
		} else {
			// If DataCenter has no WeChat API, the api field keeps its earlier value and is used
			// as is.
			if (DataCenter.getInstance().mWXAPI != null) {
				api = DataCenter.getInstance().mWXAPI;
			}
			SendAuth.Req req = new SendAuth.Req();
			// snsapi_userinfo asks WeChat for permission to read the user's profile; the state
			// string is sent along with the request.
			req.scope = "snsapi_userinfo";
			req.state = "diandi_wx_login";
			api.sendReq(req);
		}
	}

	@Override
	protected void onShow() {
		setTitleText(ResourceUtil.getString(getContext(), "login_game"));
		// Close is made invisible and back removed, so this screen can be left only by logging in
		// or moving to another view.
		setCloseVisiable(View.INVISIBLE);
		setBackBtnVisiable(View.GONE);

		bundle = getBundle();
		if (bundle != null) {
			// getBoolean returns false when the key is missing, so only a caller that sets
			// isUpdatePwd, such as after a password change, clears the password field.
			isUpdatePwd = bundle.getBoolean("isUpdatePwd");
			if (isUpdatePwd) {
				etPwd.setText("");
			}
			// A passed mobile replaces the name but originalUsername is not updated, so if it
			// differs from the prefilled name, login() takes the password path.
			String loginName = bundle.getString("mobile");
			if (!TextUtils.isEmpty(loginName)) {
				etUserName.setText(loginName);
			}
		}
	}

}
