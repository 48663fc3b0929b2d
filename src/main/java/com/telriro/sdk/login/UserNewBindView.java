/*
 * Shows the bind-phone step reached after a QQ or WeChat third-party login and offers two ways
 * forward. The mode string read from the shown bundle under "type" ("qqbind" or "wxbind") picks
 * the branch for both buttons; any other value, or none, makes both clicks do nothing. Binding
 * hands off to UserNewEnterView with a bundle carrying the same mode under "type_login". Skipping
 * instead posts the third-party profile kept in DataCenter straight to the server. A successful
 * skip stores the returned user, publishes it to DataCenter and the login callback, and closes the
 * dialog.
 */
package com.telriro.sdk.login;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telriro.sdk.entity.DUserInfo;
import com.telriro.sdk.entity.QQUserInfo;
import com.telriro.sdk.entity.WXUserInfo;
import com.telriro.sdk.network.HttpResult;
import com.telriro.sdk.network.HttpUtil;
import com.telriro.sdk.network.RequestCallback;
import com.telriro.sdk.utils.DataCenter;
import com.telriro.sdk.utils.ToastUtil;
import com.telriro.sdk.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 绑定手机号，完全注册
 */
public class UserNewBindView extends LoginBaseView {
	private Button btBindPhone;
	private TextView tvSkip;
	/**
	 * Mode read in onShow; it keeps the value from an earlier show when the next bundle is null.
	 */
	private String type;
	private WXUserInfo mWXUserInfo;
	private QQUserInfo mQQUserInfo;
	/**
	 * The layout is set before initView so that findView can resolve the ids, and listeners are
	 * attached last, after both views exist.
	 */
	public UserNewBindView(Context context, LoginDialog loginDialog) {
		super(context, loginDialog);
		setContentView("layout_user_new_bind");
		initView(context);
		initListener();
	}
	private void initListener() {
		tvSkip.setOnClickListener(this);
		btBindPhone.setOnClickListener(this);
	}
	private void initView(Context context) {
		tvSkip = findView("tv_skip");
		btBindPhone = findView("bt_new_bind_phone");
	}
	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields set in initView, and type is only known
		// after onShow has run.
		if (v == tvSkip) {
			if ("qqbind".equals(type)) {
				doQQSkipLogin3();
			}else if("wxbind".equals(type)){
				doWXSkipLogin3();
			}
		}else if(v == btBindPhone){
			if ("qqbind".equals(type)) {
				doQQBindLogin3();
			}else if("wxbind".equals(type)){
				doWXBindLogin3();
			}
		}
	}

	/**
	 * Key "type" carries "bind" here, while the mode moves to "type_login", which is the key
	 * UserNewEnterView reads to choose its QQ or WeChat bind call.
	 */
	private void doQQBindLogin3() {
		Bundle bundle = new Bundle();
		bundle.putString("type", "bind");
		bundle.putString("type_login", "qqbind");
		transforView(UserNewEnterView.class, bundle);
	}

	private void doWXBindLogin3() {
		Bundle bundle = new Bundle();
		bundle.putString("type", "bind");
		bundle.putString("type_login", "wxbind");
		transforView(UserNewEnterView.class, bundle);
	}

	//QQ跳过绑定手机号登录（完全注册）
	private void doQQSkipLogin3() {
		Map<String, String> map = new HashMap<>();
		// Without a QQ profile in DataCenter the method returns silently, with no request and no
		// toast.
		if (DataCenter.getInstance().mQQUserInfo != null) {
			mQQUserInfo = DataCenter.getInstance().mQQUserInfo;
			String openid = mQQUserInfo.getOpenid();
			String gender = mQQUserInfo.getGender();
			String year = mQQUserInfo.getYear();
			String figureurl_qq_2 = mQQUserInfo.getFigureurl_qq_2();
			String access_token = mQQUserInfo.getAccess_token();
			String pay_token = mQQUserInfo.getPay_token();
			String province = mQQUserInfo.getProvince();
			String city = mQQUserInfo.getCity();
			String nickname = mQQUserInfo.getNickname();

			// All nine profile fields are sent as they are, null values included.
			map.put("openid", openid);
			map.put("gender", gender);
			map.put("year", year);
			map.put("figureurl_qq_2", figureurl_qq_2);
			map.put("access_token", access_token);
			map.put("pay_token", pay_token);
			map.put("province", province);
			map.put("city", city);
			map.put("nickname", nickname);

			//第3步QQ跳过绑定手机号登录
			HttpUtil.QQSkipLogin3(map, new RequestCallback() {
				@Override
				public void onSuccess(HttpResult result) {
					if(result.success()){
						try {
							// Every field is read before anything is saved, so a JSONException
							// from any of them leaves the stored user, DataCenter and the dialog
							// unchanged, with only a stack trace printed.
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
							if(DataCenter.getInstance().mLoginCallback != null){
								// vtime and vtoken go only to the callback; the stored DUserInfo
								// keeps qktime and qktoken instead.
								DataCenter.getInstance().mLoginCallback.onSuccess(uid, vtime, vtoken, mobile);
							}
							// The dialog closes only after the user is saved and the callback has
							// run.
							close();	
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						// A refusal from the server shakes the view and shows the server's
						// message, while a transport failure below only shows a toast.
						shake();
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
	//微信跳过绑定手机号登录（完全注册）
	private void doWXSkipLogin3() {
		
		// The WeChat skip sends just the three token fields, unlike the QQ skip, which sends the
		// whole profile; the response handling matches the QQ path.
		if (DataCenter.getInstance().mWXUserInfo != null) {
			mWXUserInfo = DataCenter.getInstance().mWXUserInfo;
			String access_token = mWXUserInfo.getAccess_token();
			String refresh_token = mWXUserInfo.getRefresh_token();
			String openid = mWXUserInfo.getOpenid();
			
			Map<String, String> map = new HashMap<>();
			map.put("access_token", access_token);
			map.put("refresh_token", refresh_token);
			map.put("openid", openid);

			//第3步微信跳过绑定手机号登录接口
			HttpUtil.WXSkipLogin3(map, new RequestCallback() {
				@Override
				public void onSuccess(HttpResult result) {
					if(result.success()){
						try {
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
							if(DataCenter.getInstance().mLoginCallback != null){
								DataCenter.getInstance().mLoginCallback.onSuccess(uid, vtime, vtoken, mobile);
							}
							close();	
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						shake();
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

	@Override
	protected void onShow() {
		super.onShow();
		setTitleText("绑定手机号");
		Bundle bundle = getBundle();
		if (bundle != null) {
			type = bundle.getString("type");
		}
		// OR-ing in the underline flag keeps the other paint flags already set on the skip text.
		tvSkip.getPaint().setFlags(tvSkip.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	protected void onBackPressed() {
		super.onBackPressed();
	}
}
