/*
 * Collects a phone number and an SMS code to finish a QQ or WeChat bind-and-register. A tap on the
 * timer button starts a shared 60-second countdown and asks the server for a code. The enter
 * button checks the code, and the sms_key, sms_time and sms_token it returns feed the third-party
 * bind call chosen by the "type_login" value from the bundle. The countdown lives in the
 * TimeCountMagic singleton, so this view resets the button and re-registers its listener each time
 * it is attached. A successful bind saves the returned user, publishes it through DataCenter and
 * the login callback, and closes the dialog.
 */
package com.telriro.sdk.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telriro.sdk.entity.DUserInfo;
import com.telriro.sdk.entity.QQUserInfo;
import com.telriro.sdk.entity.WXUserInfo;
import com.telriro.sdk.network.HttpResult;
import com.telriro.sdk.network.HttpUtil;
import com.telriro.sdk.network.RequestCallback;
import com.telriro.sdk.utils.Consts;
import com.telriro.sdk.utils.DataCenter;
import com.telriro.sdk.utils.ResourceUtil;
import com.telriro.sdk.utils.TimeCountMagic;
import com.telriro.sdk.utils.ToastUtil;
import com.telriro.sdk.utils.UserUtil;
import com.tencent.mm.opensdk.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class UserNewEnterView extends LoginBaseView {

	private EditText etMobile;
	private EditText etVercode;
	private Button btTimer;
	private Button btEnter;
	private ImageView ivCheck;
	private TextView tvService;
	private String type;
	private String typeLogin;
	/**
	 * The agreement box starts ticked, and enterGame refuses to proceed while this is false.
	 */
	private boolean isCheck = true;
	/**
	 * Set from the input in onClick and enterGame, and later read by both bind methods as the
	 * number to bind.
	 */
	private String mobile;
	private String vercode;
	private WXUserInfo mWXUserInfo;
	private QQUserInfo mQQUserInfo;
	
	public UserNewEnterView(Context context, LoginDialog loginDialog) {
		super(context, loginDialog);
		setContentView("layout_user_enter");
		initView();
		initListener();
	}

	private void initView() {
		etMobile = findView("et_mobile");
		etVercode = findView("et_vercode");
		btTimer = findView("bt_timer");
		btEnter = findView("enter_game");
		ivCheck = findView("iv_check");
		tvService = findView("tv_user_service_agree");
	}


	private void initListener() {
		btTimer.setOnClickListener(this);
		btEnter.setOnClickListener(this);
		ivCheck.setOnClickListener(this);
		tvService.setOnClickListener(this);
	}
	
	/**
	 * Receives each tick of the shared countdown. For example, at 5 the button is disabled and
	 * reads "5秒"; at 0 it is enabled again with the red background and "获取".
	 */
	private TimeCountMagic.OnCountingListener mListener = new TimeCountMagic.OnCountingListener() {
		
		@Override
		public void onCounting(int seccond) {
			btTimer.setEnabled(seccond == 0);
			if (seccond ==0) {
				btTimer.setBackgroundResource(ResourceUtil.getDrawable(getContext(), "shape_solid_light_red_radius5"));
				btTimer.setText("获取");
			}else{
				btTimer.setBackgroundResource(ResourceUtil.getDrawable(getContext(), "shape_solid_dark_grad_radius5"));
				btTimer.setText(seccond+"秒");
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		if (v == btTimer) {
			// Input is trimmed first, so spaces alone count as empty.
			mobile = etMobile.getText().toString().trim();
			if (TextUtils.isEmpty(mobile)) {
				ToastUtil.showShortToast("还没填写手机号的说");
			}else if (!TimeCountMagic.getInstance().isCounting()) {
				// The countdown starts before the request and is not cancelled when the request
				// fails, so a failed send still locks the button for the full period.
				TimeCountMagic.getInstance().startCount(60);
				Map<String, String> map = new HashMap<>();
				map.put("mobile", mobile);
				// typeLogin comes from onShow, so the server receives null here if the bundle had
				// no "type_login".
				map.put("type", typeLogin);
				
				//短信发送验证码请求
				HttpUtil.vercodeGet(map, new RequestCallback() {
					@Override
					public void onSuccess(HttpResult result) {
						if(result.success()){
							// Clears any code typed earlier so an old one is not submitted after a
							// new code was requested.
							etVercode.setText("");
							ToastUtil.showShortToast("验证码已发送至手机，请注意查收~");
						}
						else{
							shake();
							ToastUtil.showShortToast(result.getMessage());
							}
					}
					@Override
					public void onFailure(int code, String msg) {
						shake();
						ToastUtil.showComToast(msg);
						
					}
				});
			}
		}else if (v == btEnter) {
			enterGame();
		}else if (v == ivCheck) {
			if (isCheck) {
				ivCheck.setImageResource(ResourceUtil.getDrawable(getContext(), "disagreen"));
				isCheck = false;
			}else{
				ivCheck.setImageResource(ResourceUtil.getDrawable(getContext(), "agreen"));
				isCheck = true;
			}
		}else if (v==tvService) {
			Bundle bundle = new Bundle();
			// Tells the agreement view which flow opened it.
			bundle.putString("type", Consts.KEY.NEW_BIND);
			transforView(UserServiceAgreement.class, bundle);
		}
	}
	
	private void enterGame() {
		// Both fields are read again here, so the number sent for binding is the one in the box at
		// submit time, which need not be the one the code was sent to.
		mobile = etMobile.getText().toString().trim();
		vercode = etVercode.getText().toString().trim();
		// Checks run in order (phone, code, agreement), and only the first failing one is
		// reported.
		if (TextUtils.isEmpty(mobile)) {
			ToastUtil.showShortToast("还没填写手机号的说");
		}else if (TextUtils.isEmpty(vercode)) {
			ToastUtil.showShortToast("还没填写验证码的说");
		}else if (!isCheck) {
			ToastUtil.showShortToast("要同意《用户服务协议》的说");
		}else{
			
			Map<String, String> map = new HashMap<>();
			map.put("mobile", mobile);
			map.put("vercode", vercode);
			map.put("type", typeLogin);
			Log.d("1111", "type_login:"+typeLogin);
			
			HttpUtil.vercodeCheck(map, new RequestCallback() {
				@Override
				public void onSuccess(HttpResult result) {
					if(result.success()){
						try {
							String sms_key = result.getDataString("sms_key");
							String sms_time = result.getDataString("sms_time");
							String sms_token = result.getDataString("sms_token");
							
							// A typeLogin other than "qqbind" or "wxbind" ends here with no
							// request and no message.
							if ("qqbind".equals(typeLogin)) {
								doQQBindLogin(sms_key,sms_time,sms_token);
							}else if("wxbind".equals(typeLogin)){
								doWXBindLogin(sms_key,sms_time,sms_token);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					else{
						shake();
						// A refused check and a transport failure both show the same wrong-code
						// message, whatever the actual cause.
						Toast.makeText(getContext(), "验证码填写错误", Toast.LENGTH_SHORT).show();
						}
				}

				@Override
				public void onFailure(int code, String msg) {
						shake();
						Toast.makeText(getContext(), "验证码填写错误", Toast.LENGTH_SHORT).show();
					
				}
			});
		}
	}
	
	//QQ绑定手机号进入游戏（完全注册）
	private void doQQBindLogin(String sms_key,String sms_time,String sms_token) {
		// Returns silently when no QQ profile is stored in DataCenter.
		if (DataCenter.getInstance().mQQUserInfo != null) {
			mQQUserInfo = DataCenter.getInstance().mQQUserInfo;
			Map<String, String> map = new HashMap<>();
			map.put("openid", mQQUserInfo.getOpenid());
			map.put("gender", mQQUserInfo.getGender());
			map.put("year", mQQUserInfo.getYear());
			map.put("figureurl_qq_2", mQQUserInfo.getFigureurl_qq_2());
			map.put("access_token", mQQUserInfo.getAccess_token());
			map.put("pay_token", mQQUserInfo.getPay_token());
			map.put("province", mQQUserInfo.getProvince());
			map.put("city", mQQUserInfo.getCity());
			map.put("nickname", mQQUserInfo.getNickname());
			// The mobile field from enterGame is sent together with the three SMS proof values
			// returned by vercodeCheck.
			map.put("mobile", mobile);
			map.put("sms_time", sms_time);
			map.put("sms_token", sms_token);
			map.put("sms_key", sms_key);
			
			HttpUtil.QQBindLogin3(map, new RequestCallback() {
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
							// This local mobile, taken from the response, shadows the field and is
							// the value that gets saved and passed to the callback.
							String mobile = result.getDataString("mobile");
							int login_type = result.getDataInt("login_type");
							DUserInfo userInfo = new DUserInfo();
							userInfo.setUsername(username);
							userInfo.setUid(uid);
							userInfo.setQktime(qktime);
							userInfo.setQktoken(qktoken);
							userInfo.setType(login_type);
							userInfo.setMobile(mobile);
							// As in the skip flow, every response field is read before saving, so
							// a JSONException saves nothing and leaves the dialog open.
							UserUtil.saveUserInfo(userInfo);
							DataCenter.getInstance().mUserInfo = userInfo;
							if(DataCenter.getInstance().mLoginCallback != null){
								DataCenter.getInstance().mLoginCallback.onSuccess(uid, vtime, vtoken, mobile);
							}
							close();	
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					else{
						shake();
						ToastUtil.showShortToast(result.getMessage());
						}
					
				}
				@Override
				public void onFailure(int code, String msg) {
					shake();
					ToastUtil.showComToast(msg);
				}
			});
		}
	}

	//微信绑定手机号登录（完全注册）
	private void doWXBindLogin(String sms_key,String sms_time,String sms_token) {
		if (DataCenter.getInstance().mWXUserInfo != null) {
			mWXUserInfo = DataCenter.getInstance().mWXUserInfo;
			Map<String, String> map = new HashMap<>();
			// WeChat binding sends only the three token fields plus the phone and the SMS proof;
			// the response handling matches the QQ branch.
			map.put("openid", mWXUserInfo.getOpenid());
			map.put("refresh_token", mWXUserInfo.getRefresh_token());
			map.put("access_token", mWXUserInfo.getAccess_token());
			map.put("mobile", mobile);
			map.put("sms_time", sms_time);
			map.put("sms_token", sms_token);
			map.put("sms_key", sms_key);
			HttpUtil.WXBindLogin3(map, new RequestCallback() {
				@Override
				public void onSuccess(HttpResult result) {
					if(result.success()){
						try {
							String  uid = result.getDataString("uid");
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
					shake();
					ToastUtil.showComToast(msg);
				}
			});
		}
	}
	
	@Override
	protected void onShow() {
		super.onShow();
		setTitleText("绑定手机号");
		Bundle bundle = getBundle();
		// With a null bundle, both fields keep their previous values.
		if (bundle != null) {
			type = bundle.getString("type");
			typeLogin = bundle.getString("type_login");
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		// Resets the button to the idle look but leaves it disabled if a countdown is running; the
		// listener registered below redraws it on each later tick.
		btTimer.setEnabled(!TimeCountMagic.getInstance().isCounting());
		btTimer.setText("获取");
		btTimer.setBackgroundResource(ResourceUtil.getDrawable(getContext(), "shape_solid_light_red_radius5"));
		// Registering here points the singleton's tick updates at this view's button.
		TimeCountMagic.getInstance().setOnCountingListener(mListener);
		super.onAttachedToWindow();
	}
}
