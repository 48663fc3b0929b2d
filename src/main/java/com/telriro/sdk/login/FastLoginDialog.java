/*
 * Shows a full-width, non-cancelable dialog that logs the last saved user back in without asking
 * for credentials. show() builds the dialog once and then calls login(), which reads the saved
 * user, shows its mobile or username, and schedules one quick-login request two seconds later. On
 * success the returned data replaces both the in-memory and the persisted user, the DataCenter
 * callback is notified, and a login_type of 1 opens the bind page. On a rejected request or a
 * network failure, a toast is shown and the full LoginDialog opens instead. Tapping switch account
 * cancels the pending request through cancleLogin and the handler.
 */
package com.telriro.sdk.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telriro.sdk.entity.DUserInfo;
import com.telriro.sdk.network.HttpResult;
import com.telriro.sdk.network.HttpUtil;
import com.telriro.sdk.network.RequestCallback;
import com.telriro.sdk.utils.DataCenter;
import com.telriro.sdk.utils.ResourceUtil;
import com.telriro.sdk.utils.SharePreferenceUtils;
import com.telriro.sdk.utils.ToastUtil;
import com.telriro.sdk.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/** 
 * 快速登陆，自动进行登陆操作
 */
public class FastLoginDialog extends FrameLayout implements View.OnClickListener{
	private TextView tvFastName;
	private LinearLayout llSwitchAccount;
	private View contentView;//容器View
	private Dialog fastDialog;//快速登陆dialog
	/**
	 * Set by the switch-account click; both callbacks check it, so a request already sent no
	 * longer dismisses this dialog or opens another one.
	 */
	private boolean cancleLogin;
	//自动登陆返回属性
	private int login_type;
	//登陆方法运行所需参数
	private Handler handler;
	/**
	 * Kept in a field together with handler so that onClick can remove the pending delayed request
	 * before it runs.
	 */
	private Runnable runnable;
	private Context context;
	/**
	 * Copied from the saved user and written back into the refreshed DUserInfo, because no
	 * password field is read from the quick-login response.
	 */
	private String password;
	
	/**
	 * Only inflates the layout and wires the click; no request is sent until show() is called.
	 */
	public FastLoginDialog(Context context) {
		super(context);
		this.context = context;
		initView(context);
		initListener();
	}
	
	
	/** 
	 * 自动登陆 
	 */
	private void login() {
		final String uid;
	 	final String qktime;
	 	final String qktoken;
	 	final Map<String, String > map = new HashMap<String, String>();

	 	// fastDialog is dismissed on this branch, so login() depends on show() having created the
	 	// dialog first.
	 	DUserInfo userInfo = UserUtil.getLastUserinfo();
	 	if(userInfo == null){
	 		//进入登陆（非快速登陆）
	 		new LoginDialog(getContext(), UserLoginView.class).show();
	 		fastDialog.dismiss();
	 		return;
	 	}else{
		 	uid = userInfo.getUid();
		 	qktime = userInfo.getQktime();
		 	qktoken = userInfo.getQktoken();
		 	login_type = userInfo.getType();
		 	password = userInfo.getPassword();
		 	
		 	if(TextUtils.isEmpty(userInfo.getMobile())){
		 		tvFastName.setText(userInfo.getUsername());
		 	}else{
				tvFastName.setText(userInfo.getMobile());
		 	}
		 	// The request sends only the stored quick-login token pair, the uid and the type, with
		 	// the type turned into a string.
		 	map.put("uid", uid);
		 	map.put("qktime", qktime);
		 	map.put("qktoken", qktoken);
		 	map.put("login_type", login_type+"");
	 	}
	 	
	 	// A new Handler() binds to the calling thread's Looper, so show() must run on a thread
	 	// that has one, normally the UI thread.
	 	handler = new Handler();
	 	runnable = new Runnable() {
			@Override
			public void run() {
				HttpUtil.doQuickLogin(map, new RequestCallback() {
					@Override
					public void onSuccess(HttpResult result) {
						//取消自动登陆后，不再执行
						if(!cancleLogin){
							if(result.success()){
								String vtime;
								String vtoken;
								String uid;
								String qktime;
								String qktoken;
								String username;
								String mobile;
								// If any read throws, the remaining reads, the callback and the
								// save are skipped, yet the bind check and the dismiss below still
								// run.
								try {
									uid = result.getDataString("uid");
									vtime = result.getDataString("vtime");
									vtoken = result.getDataString("vtoken");
									qktime = result.getDataString("qktime");
									qktoken = result.getDataString("qktoken");
									username = result.getDataString("username");
									mobile = result.getDataString("mobile");
									// This overwrites the field taken from the saved user, so the
									// bind decision below follows the server's type.
									login_type = result.getDataInt("login_type");
									
									//保存用户关键信息
									if (DataCenter.getInstance().mLoginCallback != null) {
										DataCenter.getInstance().mLoginCallback.onSuccess(uid, vtime, vtoken, mobile);
									}
									DUserInfo dUserInfo = new DUserInfo();
									dUserInfo.setPassword(password);
									dUserInfo.setUid(uid);
									dUserInfo.setQktime(qktime);
									dUserInfo.setQktoken(qktoken);
									dUserInfo.setType(login_type);
									dUserInfo.setMobile(mobile);
									dUserInfo.setUsername(username);
									dUserInfo.setLoginType(login_type);
		
									// Replacing both copies means the next quick login sends the
									// new qktime and qktoken.
									DataCenter.getInstance().mUserInfo = dUserInfo;
									UserUtil.saveUserInfo(dUserInfo);
									SharePreferenceUtils.saveString("username", username);
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
								//游客账号登陆成功后，进入绑定界面
								Bundle bundle = new Bundle();
								bundle.putString("type", "bind");
								// Any type other than 1 only dismisses this dialog.
								if(login_type == 1){
									new LoginDialog(getContext(), UserVisiterLoginView.class, bundle).show();;
								}
								fastDialog.dismiss();
							}else{
								ToastUtil.showShortToast(result.getMessage());
								fastDialog.dismiss();
								//进入登陆（非快速登陆）
								new LoginDialog(context).show();
							}
						}
					}
					@Override
					public void onFailure(int code, String msg) {
						//取消自动登陆后，不再执行
						if(!cancleLogin){
							ToastUtil.showShortToast(msg);
							fastDialog.dismiss();
							//进入登陆（非快速登陆）
							new LoginDialog(context).show();
						}
					}
				});
			}
		};
		// The two-second delay is the window in which switch account can still remove this
		// runnable before any request is made.
		handler.postDelayed(runnable, 2000);//2s后登陆
	}
	
	
	/** 
	 * 显示dialog
	 */
	public void show() {
		// The dialog is built once and reused, but every call to show() still runs login() and
		// schedules another request.
		if (fastDialog == null) {
			((Activity) context)
					.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			fastDialog = new AlertDialog.Builder(context)
					.create();
			fastDialog.setCancelable(false);
			fastDialog.getWindow().setGravity(Gravity.TOP); // 此处可以设置dialog显示的位置
			
			fastDialog.show();// 显示
			// The content view is set after show(), with the width set to the screen width in
			// pixels and the height wrapping the content.
			fastDialog.setContentView(this,
					new ViewGroup.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, 
							ViewGroup.LayoutParams.WRAP_CONTENT));
			
			//防止点击返回时退出窗口
			fastDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					// Key events are forwarded to this view and always reported as handled, so the
					// dialog's own key handling never sees them.
					onKeyDown(keyCode, event);
					return true;
				}
			});
			
			WindowManager.LayoutParams p = fastDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
			p.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			fastDialog.getWindow().setAttributes(p);
			// Clearing this flag lets the window take input-method focus, and the soft keyboard is
			// then asked to be visible.
			fastDialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			fastDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} else {
			fastDialog.show();
		}
	 	login();
	}
	
	/** 
	 * 初始化view
	 */
	private void initView(Context context) {
		// The layout and ids are looked up by name through ResourceUtil, and the layout is
		// attached directly into this FrameLayout.
		contentView = View.inflate(getContext(), ResourceUtil.getLayout(getContext(), "layout_login_fast"), this);
		llSwitchAccount = contentView.findViewById(ResourceUtil.getId(getContext(), "ll_account_switch"));
		tvFastName = contentView.findViewById(ResourceUtil.getId(getContext(), "fast_username"));
	}
	
	private void initListener() {
		llSwitchAccount.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v == llSwitchAccount){
			//取消登陆请求
			cancleLogin = true;
			// Removing the runnable stops a request that has not been sent yet, while the flag
			// covers a request already in flight.
			handler.removeCallbacks(runnable);
			//消失快速自动登陆
			fastDialog.dismiss();
			//回到登陆（非快速登陆）界面
			new LoginDialog(context).show();
		}
	}
	
}
