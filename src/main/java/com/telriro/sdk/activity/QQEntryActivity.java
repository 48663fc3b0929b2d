/*
 * Runs one QQ action for the SDK, chosen by the "qq_entry_type" extra: "login", "shareQQ" for one
 * local image, or "shareQzone" for an image list. It uses the Tencent instance held in DataCenter.
 * Login results go from onActivityResult into LoginListener, which stores the token, fetches the
 * user profile and broadcasts the merged fields locally as "action.sdk.qq_login". Share results go
 * into ShareListener, which broadcasts "action.sdk.close_share". For types other than login,
 * onResume finishes the activity.
 */
package com.telriro.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.telriro.sdk.helper.Logger;
import com.telriro.sdk.utils.DataCenter;
import com.telriro.sdk.utils.ToastUtil;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QQEntryActivity extends Activity {

	private Tencent mTencent;
	public UserInfo mUserInfo;
	private LoginListener mLoginListener;
	private ShareListener mShareListener;
	private String entryType;
	private String screenShotImgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// DataCenter.mTencent must be set before this activity starts: otherwise mTencent stays
		// null and is then used without a check.
		if (DataCenter.getInstance().mTencent != null) {
			mTencent = DataCenter.getInstance().mTencent;
		}
		
		Intent intent = getIntent();
		if (intent != null) {
			// Both listeners exist before any request is made, so onActivityResult can route the
			// result to them.
			mLoginListener = new LoginListener();
			mShareListener = new ShareListener();
			
			entryType = intent.getStringExtra("qq_entry_type");
			screenShotImgPath = intent.getStringExtra("screenShotImgPath");
			
			// A missing or unknown type starts nothing, and onResume then finishes the activity
			// because entryType is not "login".
			if ("login".equals(entryType)) {
				mTencent.login(this, "all", mLoginListener);
				
			}else if ("shareQQ".equals(entryType)) {
				shareImgToQQ(screenShotImgPath);
				
			}else if ("shareQzone".equals(entryType)) {
				// The Qzone call takes a list, so the single screenshot path is wrapped in a
				// one-element list.
				ArrayList<String> imgUrlList = new ArrayList<String>();
				imgUrlList.add(screenShotImgPath);
				shareImgToQzone(imgUrlList);
			}
		}
		
	}
	
	/**
	 * Puts req_type 5 and the local image path in a bundle, then posts shareToQQ to the QQ SDK's
	 * main-thread handler. The result comes back through onActivityResult.
	 */
	private void shareImgToQQ(String imgUrl) {
		final Bundle params = new Bundle();
		params.putInt("req_type", 5);
		params.putString("imageLocalUrl", imgUrl);
			ThreadManager.getMainHandler().post(new Runnable() {

				@Override
				public void run() {
					mTencent.shareToQQ(QQEntryActivity.this, params, mShareListener);
					
				}
			});
			
	}
	
	/**
	 * Same flow as shareImgToQQ, but with req_type 3, a fixed summary string and the image list.
	 * It calls publishToQzone.
	 */
	private void shareImgToQzone(ArrayList<String> imgUrlList) {
		final Bundle params = new Bundle();
		params.putInt("req_type", 3);
		params.putString("summary", "说说正文");
		params.putStringArrayList("imageUrl", imgUrlList);
		
		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				mTencent.publishToQzone(QQEntryActivity.this, params, mShareListener);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 11101: login request; 10103 / 10104: QQ / Qzone share requests
		if (requestCode == 11101) {
			// The SDK parses the login result and calls onComplete, onError or onCancel on
			// mLoginListener.
			Tencent.onActivityResultData(requestCode, resultCode, data, mLoginListener);
		}
		if (requestCode == 10103 || requestCode == 10104) {
			// Share results are passed to ShareListener only on RESULT_OK. Any other result code
			// reaches no listener here.
			if (resultCode == Activity.RESULT_OK) {
				Tencent.handleResultData(data, mShareListener);
			}
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Sent on every resume, including the first one right after onCreate.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action.sdk.close_share"));
		// Only login keeps the activity open after resume; LoginListener finishes it once the flow
		// ends.
		if (!"login".equals(entryType)) {
			finish();
		}
	}

		/**
		 * Handles the login result: it applies the token to the shared Tencent, asks for the
		 * user's profile, and merges login and profile fields into one broadcast.
		 */
		private class LoginListener implements IUiListener{

			@Override
			public void onComplete(Object response) {
				Logger.d("response:"+response);
				JSONObject loginJson = (JSONObject)response;
			
				// Each getString throws JSONException if its key is missing. That lands in the
				// catch below, so no profile request is made.
				try {
					final String openid = loginJson.getString("openid");
					 final String access_token = loginJson.getString("access_token");
		             final String expires_in = loginJson.getString("expires_in");
		             final String pay_token = loginJson.getString("pay_token");
		             
		             // The token is set on the shared Tencent first, so the QQToken passed to
		             // UserInfo carries this login.
		             mTencent.setOpenId(openid);
		             mTencent.setAccessToken(access_token, expires_in);
		             QQToken qqToken = mTencent.getQQToken();
		             mUserInfo = new UserInfo(getApplicationContext(), qqToken);
		             mUserInfo.getUserInfo(new IUiListener() {
						
						@Override
						public void onError(UiError uiError) {
							finish();
						}
						
						@Override
						public void onComplete(Object response) {
							JSONObject userInfoJson = (JSONObject) response;
							
							Logger.d("response:"+response.toString());
							
							try {
								// All six profile fields are required. If one is missing, the
								// broadcast is skipped, but finish() below still runs.
								String gender = userInfoJson.getString("gender");
								String year = userInfoJson.getString("year");
								String figureurl_qq_2 = userInfoJson.getString("figureurl_qq_2");
								String city = userInfoJson.getString("city");
								String province = userInfoJson.getString("province");
								String nickname = userInfoJson.getString("nickname");
								
								Map<String, String> map = new HashMap<String, String>();
								map.put("openid", openid);
								map.put("gender", gender);
								map.put("year", year);
								map.put("figureurl_qq_2", figureurl_qq_2);
								map.put("city", city);
								map.put("province", province);
								map.put("nickname", nickname);
								map.put("access_token", access_token);
								map.put("pay_token", pay_token);
								
								doQQLogin(map);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							finish();
						}
						
						@Override
						public void onCancel() {
							finish();
						}
					});
		             
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			/**
			 * Copies the nine map entries into extras of a local broadcast, which only receivers
			 * registered in this app's process get.
			 */
			protected void doQQLogin(Map<String, String> map) {
				Intent intent = new Intent("action.sdk.qq_login");
				intent.putExtra("openid", map.get("openid"));
				intent.putExtra("gender", map.get("gender"));
				intent.putExtra("year", map.get("year"));
				intent.putExtra("figureurl_qq_2", map.get("figureurl_qq_2"));
				intent.putExtra("city", map.get("city"));
				intent.putExtra("province", map.get("province"));
				intent.putExtra("nickname", map.get("nickname"));
				intent.putExtra("access_token", map.get("access_token"));
				intent.putExtra("pay_token", map.get("pay_token"));
				
				LocalBroadcastManager.getInstance(QQEntryActivity.this).sendBroadcast(intent);
				
			}
			@Override
			public void onError(UiError uiError) {
				ToastUtil.showComToast("授权失败");
				finish();
			}
			
			@Override
			public void onCancel() {
				ToastUtil.showComToast("授权取消");
				finish();
			}
			
		}
		 
		 /**
		  * Each outcome (error, success or cancel) does the same thing: it broadcasts
		  * "action.sdk.close_share" and finishes.
		  */
		 private class ShareListener implements IUiListener{

					@Override
					public void onError(UiError e) {
						LocalBroadcastManager.getInstance(QQEntryActivity.this).sendBroadcast(new Intent("action.sdk.close_share"));
						finish();
					}

					@Override
					public void onComplete(Object response) {
						LocalBroadcastManager.getInstance(QQEntryActivity.this).sendBroadcast(new Intent("action.sdk.close_share"));
						finish();
					}

					@Override
					public void onCancel() {
						LocalBroadcastManager.getInstance(QQEntryActivity.this).sendBroadcast(new Intent("action.sdk.close_share"));
						
						finish();
					}
			 	 }

	
	   
	   
}
