/*
 * Runs the login flow as a series of LoginBaseView pages inside one Dialog. A MultiViewManager
 * built over the layout's container swaps the pages, and each page instance is reused from a cache
 * keyed by its class. The constructors build the views and pick the first page without animation,
 * and show() must then be called to create the dialog. show() registers a local broadcast receiver
 * for the WeChat and QQ login actions, and the dismiss listener unregisters it. On a broadcast,
 * the matching verify method posts the extras to the server: a known user is saved and reported
 * through the shared DataCenter login callback, while a new user gets a second LoginDialog on the
 * bind page.
 */
package com.telriro.sdk.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telriro.sdk.entity.DUserInfo;
import com.telriro.sdk.entity.QQUserInfo;
import com.telriro.sdk.entity.WXUserInfo;
import com.telriro.sdk.network.HttpResult;
import com.telriro.sdk.network.HttpUtil;
import com.telriro.sdk.network.RequestCallback;
import com.telriro.sdk.utils.DataCenter;
import com.telriro.sdk.utils.DialogUtil;
import com.telriro.sdk.utils.MultiViewManager;
import com.telriro.sdk.utils.ResourceUtil;
import com.telriro.sdk.utils.ScreenUtil;
import com.telriro.sdk.utils.SharePreferenceUtils;
import com.telriro.sdk.utils.ToastUtil;
import com.telriro.sdk.utils.UserUtil;
import com.tencent.mm.opensdk.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 登录界面容器
 */
@SuppressWarnings("deprecation")
public class LoginDialog implements DialogInterface.OnKeyListener {

	/**
	 * Created on the first show() and kept for later calls, so dismissing only hides it and the
	 * pages survive.
	 */
	private Dialog dialog;
	/**
	 * Built on the first shake() and reused on later ones.
	 */
	private Animation shakeAnim;
	/**
	 * Parent in which MultiViewManager swaps the pages; shake() also moves this view.
	 */
	private FrameLayout container;
	private MultiViewManager mManager;

	private Context context;
	private View contentView;
	/**
	 * Set as the dialog content; it wraps contentView so that window focus changes can be
	 * forwarded to the host Activity.
	 */
	private FrameLayout rootView;

	private TextView tvTitle;
	private ImageView ivClose;
	private ImageView ivBack;
	
	// 缓存所有view
	private LruCache<Class<? extends LoginBaseView>, LoginBaseView> viewCache = new LruCache<Class<? extends LoginBaseView>, LoginBaseView>(
			2 << 10);

	/**
	 * Opens on the account login page, without the switch animation.
	 */
	public LoginDialog(Context context) {
		this.context = context;
		initView();
		showView(UserLoginView.class, false);
	}

	/**
	 * clz must be one of the classes getViewFromCache knows, or no page is created.
	 */
	public LoginDialog(Context context, Class<? extends LoginBaseView> clz) {
		this.context = context;
		initView();
		showView(clz, false);
	}

	/**
	 * The bundle reaches the first page through setBundle just before its onShow, as the bind flow
	 * does with its "type" entry.
	 */
	public LoginDialog(Context context, Class<? extends LoginBaseView> clz, Bundle bundle) {
		this.context = context;
		initView();
		showView(clz, false, bundle, false);
	}

	/*
	 * 核对QQ登录信息
	 */
	protected void doQQLoginVertify(Intent intent) {
		// Request parameters for the server; extras missing from the intent are put in as null
		// values.
		Map<String, String> map = new HashMap<String, String>();
		map.put("openid", intent.getStringExtra("openid"));

		map.put("gender", intent.getStringExtra("gender"));
		map.put("year", intent.getStringExtra("year"));
		map.put("figureurl_qq_2", intent.getStringExtra("figureurl_qq_2"));
		map.put("city", intent.getStringExtra("city"));
		map.put("province", intent.getStringExtra("province"));
		map.put("nickname", intent.getStringExtra("nickname"));

		map.put("access_token", intent.getStringExtra("access_token"));
		map.put("pay_token", intent.getStringExtra("pay_token"));

		// The same profile is also kept in DataCenter so that the bind page opened below can reach
		// it.
		QQUserInfo mQQUserInfo = new QQUserInfo();
		mQQUserInfo.setOpenid(intent.getStringExtra("openid"));
		mQQUserInfo.setGender(intent.getStringExtra("gender"));
		mQQUserInfo.setYear(intent.getStringExtra("year"));
		mQQUserInfo.setFigureurl_qq_2(intent.getStringExtra("figureurl_qq_2"));
		mQQUserInfo.setCity(intent.getStringExtra("city"));
		mQQUserInfo.setProvince(intent.getStringExtra("province"));
		mQQUserInfo.setNickname(intent.getStringExtra("nickname"));
		mQQUserInfo.setAccess_token(intent.getStringExtra("access_token"));

		mQQUserInfo.setNickname(intent.getStringExtra("nickname"));
		mQQUserInfo.setPay_token(intent.getStringExtra("pay_token"));

		DataCenter.getInstance().mQQUserInfo = mQQUserInfo;

		// On a success result the dialog is closed first, and is_new_user then picks the branch.
		HttpUtil.QQLogin(map, new RequestCallback() {

			@Override
			public void onSuccess(HttpResult result) {
				if (result.success()) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}

					// 登录成功,直接回调
					try {
						// 0 means an existing account, which is saved and reported; 1 opens the
						// bind page; any other value leaves the dialog dismissed with nothing more
						// done.
						int isNewUser = result.getDataInt("is_new_user");
						if(isNewUser == 0){
							String uid = result.getDataString("uid");
							String vtime = result.getDataString("vtime");
							String vtoken = result.getDataString("vtoken");
							String qktime = result.getDataString("qktime");
							String qktoken = result.getDataString("qktoken");
							String username = result.getDataString("username");
							String mobile = result.getDataString("mobile");
							int login_type = result.getDataInt("login_type");

							DUserInfo userInfo = new DUserInfo();
							userInfo.setUsername(username);
							userInfo.setUid(uid);
							userInfo.setQktime(qktime);
							userInfo.setQktoken(qktoken);
							userInfo.setType(login_type);
							userInfo.setMobile(mobile);

							// 保存用户信息到本地
							UserUtil.saveUserInfo(userInfo);
							DataCenter.getInstance().mUserInfo = userInfo;

							// 回调
							if (DataCenter.getInstance().mLoginCallback != null) {
								// vtime and vtoken go only to the callback; the saved record keeps
								// qktime and qktoken instead.
								DataCenter.getInstance().mLoginCallback.onSuccess(uid, vtime, vtoken, mobile);
							}
						}else if(1 == isNewUser){
							// The bind page reads "type" to know which account kind to bind; a new
							// LoginDialog is used because this one has just been dismissed.
							Bundle bundle = new Bundle();
							bundle.putString("type", "qqbind");
							
							// 跳转到绑定页面
							new LoginDialog(context, UserNewBindView.class, bundle).show();

							
						}
					} catch (JSONException e) {
						// A missing or malformed data field ends up here, and the login then
						// finishes with no callback and no message.
						e.printStackTrace();
					}
				} else {
					// The server answered but refused the login, so its message is shown and the
					// dialog stays open.
					ToastUtil.showShortToast(result.getMessage());
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				// Request-level failure; any progress dialog shown through DialogUtil is closed as
				// well.
				ToastUtil.showShortToast(msg);
				DialogUtil.dismissDialog();
			}

		});
	}

	/*
	 * 微信登录核对
	 */
	private void doWXLoginVertify(Intent intent) {

		// Only the code from the WeChat result is sent, and the reply is read with the same
		// is_new_user rule as the QQ path.
		Map<String, String> map = new HashMap<String, String>();
		String code = intent.getStringExtra("wx_code");
		map.put("wx_code", code);

		HttpUtil.wxLogin(map, new RequestCallback() {

			@Override
			public void onSuccess(HttpResult result) {
				if (result.success()) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}

					// 登录成功,直接回调
					try {
						int isNewUser = result.getDataInt("is_new_user");
						if(isNewUser == 0){
							String uid = result.getDataString("uid");
							String vtime = result.getDataString("vtime");
							String vtoken = result.getDataString("vtoken");
							String qktime = result.getDataString("qktime");
							String qktoken = result.getDataString("qktoken");
							String username = result.getDataString("username");
							String mobile = result.getDataString("mobile");
							int login_type = result.getDataInt("login_type");

							DUserInfo userInfo = new DUserInfo();
							userInfo.setUsername(username);
							userInfo.setUid(uid);
							userInfo.setQktime(qktime);
							userInfo.setQktoken(qktoken);
							userInfo.setType(login_type);
							userInfo.setMobile(mobile);
							UserUtil.saveUserInfo(userInfo);
							DataCenter.getInstance().mUserInfo = userInfo;
							
							// 回调
							if (DataCenter.getInstance().mLoginCallback != null) {
								DataCenter.getInstance().mLoginCallback.onSuccess(uid, vtime, vtoken, mobile);
							}
						}else if(1 == isNewUser){
							// For a new user the tokens returned by the server are kept in
							// DataCenter for the bind page, since no account record has been saved
							// yet.
							String access_token = result.getDataString("access_token");
							String refresh_token = result.getDataString("refresh_token");
							String openid = result.getDataString("openid");
							WXUserInfo wxUserInfo = new WXUserInfo();
							wxUserInfo.setAccess_token(access_token);
							wxUserInfo.setOpenid(openid);
							wxUserInfo.setRefresh_token(refresh_token);
							DataCenter.getInstance().mWXUserInfo = wxUserInfo;
							
							// 跳转到绑定页面
							Bundle bundle = new Bundle();
							bundle.putString("type", "wxbind"); 
							new LoginDialog(context, UserNewBindView.class, bundle).show();

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showShortToast(result.getMessage());
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				// The failure message is shown and the dialog is left as it was.
				ToastUtil.showShortToast(msg);
			}

		});

	}

	/**
	 * Registered through LocalBroadcastManager in show(), so only broadcasts sent through the
	 * app's local manager reach it. The action string chooses WeChat or QQ verification, and any
	 * other action is ignored.
	 */
	public BroadcastReceiver loginResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("action.sdk.wechat_login".equals(action)){
				doWXLoginVertify(intent);
				Log.e("SDKV3","收到微信登录");
			}else if("action.sdk.qq_login".equals(action)){
				doQQLoginVertify(intent);
				Log.e("SDKV3","收到QQ登录");
			}
		}
	};

	private void initView() {
		// Forwards regained focus to the host Activity, skipping the focus event that comes when
		// the dialog first appears; this cast requires context to be an Activity.
		rootView = new FrameLayout(context) {
			private boolean isFirstShow = true;

			@Override
			public void onWindowFocusChanged(boolean hasWindowFocus) {
				if (!isFirstShow && hasWindowFocus) {
					((Activity) getContext()).onWindowFocusChanged(true);
				}

				isFirstShow = false;
				super.onWindowFocusChanged(hasWindowFocus);
			}
		};

		// 避免字体被放大
		Resources res = context.getResources();
		// setToDefaults leaves every other field at its default too, and updateConfiguration
		// applies this to the context's shared Resources, not to this dialog alone.
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());

		// The layout, ids and animations are looked up by name through ResourceUtil, so they must
		// exist under these names in the app's resources.
		contentView = View.inflate(context, ResourceUtil.getLayout(context, "layout_login_base"), null);
		rootView.addView(contentView);
		ivBack = contentView.findViewById(ResourceUtil.getId(context, "iv_back"));
		tvTitle = contentView.findViewById(ResourceUtil.getId(context, "title"));
		ivClose = contentView.findViewById(ResourceUtil.getId(context, "iv_close"));
		container = contentView.findViewById(ResourceUtil.getId(context, "container"));
		mManager = new MultiViewManager(container);

		// -- 切换页面时的动画
		Animation alphaHideAnim = AnimationUtils.loadAnimation(context, ResourceUtil.getAnim(context, "alpha_hide"));
		Animation transFromRightAnim = AnimationUtils.loadAnimation(context,
				ResourceUtil.getAnim(context, "trans_from_right"));

		Animation alphaShowAnim = AnimationUtils.loadAnimation(context, ResourceUtil.getAnim(context, "alpha_show"));
		Animation transToRightAnim = AnimationUtils.loadAnimation(context,
				ResourceUtil.getAnim(context, "trans_to_right"));

		// With showAnim false, showView passes null animations to the manager instead of these.
		mManager.setAnimation(alphaHideAnim, transFromRightAnim, alphaShowAnim, transToRightAnim);

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow lets the current page decide, the same as the hardware back key
				// does in onKey.
				LoginBaseView view = (LoginBaseView) mManager.getCurrentView();
				if (view != null) {
					view.onBackPressed();
				}
			}
		});

		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, and a cancel is reported only when the current
				// page flags itself as a login page.
				LoginDialog.this.dismiss();
				LoginBaseView view = (LoginBaseView) mManager.getCurrentView();
				if (view.isLogin) {
					DataCenter.getInstance().mLoginCallback.onCancel();
				}
			}
		});
	}

	public void showView(Class<? extends LoginBaseView> clz) {
		showView(clz, true, null, false);
	}

	public void showView(Class<? extends LoginBaseView> clz, Bundle bundle) {
		showView(clz, true, bundle, false);
	}

	public void showView(Class<? extends LoginBaseView> clz, boolean showAnim) {
		showView(clz, showAnim, null, false);
	}

	public void showView(Class<? extends LoginBaseView> clz, Bundle bundle, boolean clearHistory) {
		showView(clz, true, bundle, clearHistory);
	}

	/**
	 * The page is fetched or built and shown through the manager, then given the bundle and
	 * onShow, so the bundle arrives after the page is attached. clearHistory only reaches the
	 * manager when showAnim is true.
	 */
	public void showView(Class<? extends LoginBaseView> clz, boolean showAnim, Bundle bundle, boolean clearHistory) {
		LoginBaseView v = getViewFromCache(clz);

		if (showAnim) {
			mManager.showView(v, clearHistory);
		} else {
			mManager.showView(v, null, null);
		}

		// v is null for a class that getViewFromCache does not know or whose constructor threw.
		if (v != null) {
			v.setBundle(bundle);
			v.onShow();
		}
	}

	/**
	 * Pages are matched by class name against a fixed list and built with this dialog as their
	 * owner. Each class is built once and then reused, so a page keeps its field values between
	 * visits while the cache holds it.
	 */
	private LoginBaseView getViewFromCache(Class<? extends LoginBaseView> clz) {
		LoginBaseView v = viewCache.get(clz);
		if (v == null) {
			try {
				String name = clz.getName();
				if (name.equals(UserLoginView.class.getName())) {
					v = new UserLoginView(context, this);
				} else if (name.equals(UserPhoneCodePwdView.class.getName())) {
					v = new UserPhoneCodePwdView(context, this);
				} else if (name.equals(UserRealNameVertifyView.class.getName())) {
					v = new UserRealNameVertifyView(context, this);
				} else if (name.equals(UserRegisterView.class.getName())) {
					v = new UserRegisterView(context, this);
				} else if (name.equals(UserSendPhoneCodeView.class.getName())) {
					v = new UserSendPhoneCodeView(context, this);
				} else if (name.equals(UserServiceAgreement.class.getName())) {
					v = new UserServiceAgreement(context, this);
				} else if (name.equals(UserVisiterLoginView.class.getName())) {
					v = new UserVisiterLoginView(context, this);
				} else if (name.equals(UserNewBindView.class.getName())) {
					v = new UserNewBindView(context, this);
				} else if (name.equals(UserNewEnterView.class.getName())) {
					v = new UserNewEnterView(context, this);
				} else if (name.equals(UserUpdateOldPhoneView.class.getName())) {
					v = new UserUpdateOldPhoneView(context, this);
				} else if (name.equals(UserUpdateNewPhoneView.class.getName())) {
					v = new UserUpdateNewPhoneView(context, this);
				}
				// For an unknown class v is still null at this point; LruCache.put throws
				// NullPointerException for a null value, that is caught below, and null is
				// returned.
				viewCache.put(clz, v);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return v;
	}

	public void shake() {
		if (shakeAnim == null) {
			// Moves the page area from 5 dp left to 5 dp right at 20 ms a pass; 5 repeats in
			// REVERSE mode give six passes, about 120 ms back and forth.
			shakeAnim = new TranslateAnimation(ScreenUtil.dip2px(-5), ScreenUtil.dip2px(5), 0, 0);
			shakeAnim.setDuration(20);
			shakeAnim.setRepeatCount(5);
			shakeAnim.setRepeatMode(Animation.REVERSE);

			shakeAnim.setInterpolator(new LinearInterpolator());
		}

		container.startAnimation(shakeAnim);
	}

	/**
	 * The first call builds the dialog and needs an Activity context for the theme cast; later
	 * calls reuse the same dialog.
	 */
	public void show() {
		if (dialog == null) {
			((Activity) context).setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);

			dialog = new AlertDialog.Builder(context).create();
			// Not cancelable, so the back key reaches onKey and the pages instead of closing the
			// dialog.
			dialog.setCancelable(false);
			// show() comes before setContentView so the AlertDialog's window already exists when
			// rootView replaces its content.
			dialog.show();
			dialog.setOnKeyListener(this);
			
			// Pairs with the registrations made in both branches of show().
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					LocalBroadcastManager.getInstance(context).unregisterReceiver(loginResultReceiver);
				}
			});

			// 340 by 240 dp, converted to pixels through ScreenUtil.
			dialog.setContentView(rootView, new ViewGroup.LayoutParams(ScreenUtil.dip2px(340), ScreenUtil.dip2px(240)));

			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			dialog.getWindow().setAttributes(lp);

			// Clearing ALT_FOCUSABLE_IM lets the pages' text fields use the soft keyboard, and the
			// state hint asks for it to appear; both are repeated on every later show.
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

			// 监听微信和QQ登录结果
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action.sdk.wechat_login");
			intentFilter.addAction("action.sdk.qq_login"); 
			
			LocalBroadcastManager.getInstance(context).registerReceiver(loginResultReceiver, intentFilter);

		} else {
			// Dismissing unregistered the receiver: listen for the WeChat and QQ login results again.
			if (!dialog.isShowing()) {
				// Registered only while hidden, so calling show() on a visible dialog does not
				// register the receiver a second time.
				IntentFilter intentFilter = new IntentFilter("action.sdk.wechat_login");
				intentFilter.addAction("action.sdk.qq_login");
				LocalBroadcastManager.getInstance(context).registerReceiver(loginResultReceiver, intentFilter);
			}
			dialog.show();

			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}

	}

	/**
	 * Hides the dialog without releasing it, so show() can bring back the same pages.
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Pages call this when a login finishes: the user is saved and remembered, then the tokens go
	 * to the callback. The dialog itself is not dismissed here.
	 */
	public void loginSuccess(DUserInfo user,String uid,String vtime,String vtoken,String mobile) {
		if (user != null) {
			// The password itself is not kept: the record and the preferences hold the placeholder
			// that the login screen shows (a saved account logs in with its token).
			user.setPassword("******");
			UserUtil.saveUserInfo(user);

			// 记住账号
			SharePreferenceUtils.saveString("username", user.username);
			SharePreferenceUtils.saveString("password", user.password);
		}

		// 回调
		if (DataCenter.getInstance().mLoginCallback != null) {
			DataCenter.getInstance().mLoginCallback.onSuccess(uid,vtime,vtoken,mobile);
		}
	}

	/**
	 * Returns the manager to the cached page of this class and refreshes it; clz must be a known
	 * page class, since v is used directly.
	 */
	public void goBackTo(Class<? extends LoginBaseView> clz) {
		LoginBaseView v = getViewFromCache(clz);
		mManager.goBackTo(v);
		v.onShow();
	}

	/**
	 * Steps back through the manager's history. At the first page it closes the dialog instead,
	 * reporting a cancel only when that page is a login page and a callback is set.
	 */
	public void goBack() {
		if (mManager.canGoBack()) {
			LoginBaseView v = (LoginBaseView) mManager.goBack();
			v.onShow();
		} else {

			LoginBaseView view = (LoginBaseView) mManager.getCurrentView();
			if (view.isLogin && DataCenter.getInstance().mLoginCallback != null) {
				DataCenter.getInstance().mLoginCallback.onCancel();
			}

			dismiss();
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		// True means the key was consumed here; on key-down the current page gets the key first.
		boolean result = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			View currentView = mManager.getCurrentView();
			if (currentView != null) {
				if (currentView.onKeyDown(keyCode, event)) {
					return true;
				}
			}
		}

		// Back on key-down goes to the page's own onBackPressed, and goBack() runs only when no
		// page is showing. Every other key event, including back's key-up, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {// 返回键
			LoginBaseView view = (LoginBaseView) mManager.getCurrentView();
			if (view != null) {
				view.onBackPressed();
			} else {
				goBack();
			}
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Pages call these setters to adapt the shared header to themselves.
	 */
	public void setTitleText(String text) {
		tvTitle.setText(text);
	}

	public void setCloseVisibale(int visiable) {
		ivClose.setVisibility(visiable);
	}
	
	public void setBackBtnVisibale(int visiable){
		ivBack.setVisibility(visiable);
	}
	
	/**
	 * Same effect as setBackBtnVisibale.
	 */
	public void setBackVisibale(int visiable){
		ivBack.setVisibility(visiable);
	}
}
