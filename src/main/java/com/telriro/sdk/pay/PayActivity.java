/*
 * Shows an order summary and a grid of payment methods, asks the server to create the order, and
 * passes the server's params to the launcher that matches the chosen method. onCreate reads the
 * user credentials and the WeChat API from the DataCenter singleton, binds the grid to
 * DataCenter's pay list, and then reads the order fields from the intent. A grid click stores
 * pay_type and calls doPay. doPay posts the order, and the success callback picks one of six
 * launchers by pay_type. Alipay results come back through mHandler, while the WebView page and
 * UnionPay results come back through onActivityResult. Each of these paths reports to
 * DataCenter.mPayCallback. A local "action.sdk.close_pay" broadcast can finish the screen from
 * elsewhere.
 */
package com.telriro.sdk.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.H5PayActivity;
import com.alipay.sdk.app.PayTask;
import com.telriro.sdk.adapter.PayAdapter;
import com.telriro.sdk.entity.PayInfo;
import com.telriro.sdk.entity.PayParams;
import com.telriro.sdk.network.HttpResult;
import com.telriro.sdk.network.HttpUtil;
import com.telriro.sdk.network.RequestCallback;
import com.telriro.sdk.pay.alipay.Result;
import com.telriro.sdk.utils.ComUtils;
import com.telriro.sdk.utils.DataCenter;
import com.telriro.sdk.utils.DialogUtil;
import com.telriro.sdk.utils.ResourceUtil;
import com.telriro.sdk.utils.ScreenUtil;
import com.telriro.sdk.utils.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.unionpay.UPPayAssistEx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity implements View.OnClickListener {
	private ImageView ivGoback;
	private ImageView ivClose;
	private TextView tvKeFu;
	private TextView tvOrderAmount;
	private TextView tvPayAmount;
	private TextView tvOrderDesc;
	private GridView gvPay;

	private String mUid;
	private String mQktime;
	private String mQktoken;
	private IWXAPI mWXAPI;
	
	private String order_desc;
	private String order_amount;
	private String pay_amount;
	private String kefu_desc;
	
	private String roleId;
	private String roleName;
	private String roleLevel;
	private String roleVipLevel;
	private String zoneId;
	private String zoneName;
	private String extra;
	private String ordernoApp;
	private String productId;
	private String productName;
	/**
	 * Set by the grid click before doPay runs; the server callback reads this field, not doPay's
	 * argument, when it picks a launcher.
	 */
	private String pay_type;
	private IOpenApi mIOpenApi;
	
	private List<PayInfo> mPayInfos;
	
	/**
	 * Request code for PWAPWXActivity; onActivityResult treats a result with any other request
	 * code as a UnionPay result.
	 */
	private int WX_REQUEST_CODE = 233;
	
	/**
	 * What-values for messages posted to mHandler; only SDK_PAY_FLAG leads to any action.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	
	protected String highComType;

	
	/**
	 * Registered in initListener and unregistered in onDestroy, so it receives the broadcast only
	 * while this activity exists.
	 */
	public BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceUtil.getLayout(this, "layout_pay"));
		
		// The views must be found first, because initListener attaches handlers to them and
		// initPay writes text into them.
		initView();
		initListener();
		initPay();
	}

	private void initView() {
		ivGoback = findViewById(ResourceUtil.getId(this, "iv_goback"));
		ivClose = findViewById(ResourceUtil.getId(this, "iv_close"));
		tvKeFu = findViewById(ResourceUtil.getId(this, "tv_kefu"));
		tvOrderAmount = findViewById(ResourceUtil.getId(this, "tv_order_amount"));
		tvPayAmount = findViewById(ResourceUtil.getId(this, "tv_pay_amount"));
		tvOrderDesc = findViewById(ResourceUtil.getId(this, "tv_order_desc"));
		gvPay = findViewById(ResourceUtil.getId(this, "gv_pay"));
		
		// The credentials are copied once here, so later changes in DataCenter do not reach
		// requests made from this screen.
		mUid = DataCenter.getInstance().mUserInfo.uid;
		mQktime = DataCenter.getInstance().mUserInfo.qktime;
		mQktoken = DataCenter.getInstance().mUserInfo.qktoken;
		mWXAPI = DataCenter.getInstance().mWXAPI;

	}

	private void initListener() {
		ivGoback.setOnClickListener(this);
		ivClose.setOnClickListener(this);

		// If DataCenter holds no list, mPayInfos stays null and the adapter is built with null.
		if (DataCenter.getInstance().mPayInfos != null) {
			mPayInfos = DataCenter.getInstance().mPayInfos;
		}
		PayAdapter adapter = new PayAdapter(getApplicationContext(), mPayInfos);
		gvPay.setAdapter(adapter);
		gvPay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked entry's tid is sent to the server as pay_type and is later matched
				// against the launcher codes.
				pay_type = mPayInfos.get(position).tid;
				doPay(pay_type);
			}
		});

		LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver,
				new IntentFilter("action.sdk.close_pay"));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Both the back button and the close button report a cancel before finishing.
		if (v == ivGoback) {
			if (DataCenter.getInstance().mPayCallback != null) {
				DataCenter.getInstance().mPayCallback.onCancel();
			}
			finish();
		} else if (v == ivClose) {
			if (DataCenter.getInstance().mPayCallback != null) {
				DataCenter.getInstance().mPayCallback.onCancel();
			}
			finish();
		}
	}

	private void initPay() {
		Intent intent = getIntent();
		if (intent != null) {
			order_desc = intent.getStringExtra("order_desc");
			order_amount = intent.getStringExtra("order_amount");
			pay_amount = intent.getStringExtra("pay_amount");
			kefu_desc = intent.getStringExtra("kefu_desc");
			if (!TextUtils.isEmpty(kefu_desc)) {
				tvKeFu.setText(kefu_desc);
			}
			// Amounts are shown with a fixed prefix character ahead of the raw intent string.
			tvOrderAmount.setText("\u00a5"+order_amount);
			tvOrderDesc.setText(order_desc);

			// If the amounts match, only the order amount is shown. For example, with order "10"
			// and pay "8", the order amount is struck through and the pay amount is shown as well.
			if (order_amount.equals(pay_amount)) {
				tvPayAmount.setVisibility(View.GONE);
			} else {
				// OR-ing in the strike flag keeps the paint's existing flags.
				tvOrderAmount.getPaint().setFlags(tvOrderAmount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				tvPayAmount.setText("\u00a5"+pay_amount);
			}
			
			// Without payParams, the role, zone and product fields stay null and go into the order
			// request as null values.
			PayParams payParams = (PayParams) intent.getSerializableExtra("payParams");
			if (payParams != null) {
				roleId = payParams.roleId;
				roleName = payParams.roleName;
				roleLevel = payParams.roleLevel;
				roleVipLevel = payParams.roleVipLevel;
				zoneId = payParams.zoneId;
				zoneName = payParams.zoneName;
				extra = payParams.extra;
				ordernoApp = payParams.ordernoApp;
				productId = payParams.productId;
				productName = payParams.productName;
			}
		}
	}

	private void doPay(String type) {
		// These three types need the WeChat app. When it is missing, a toast appears and the
		// method returns before any dialog or request.
		if ("19".equals(type) || "7".equals(type) || "23".equals(type)) {
			boolean isWXAppInstalled = ComUtils.isWXInstalled(getApplicationContext());
			if (!isWXAppInstalled) {
				ToastUtil.showShortToast("\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef\u54e6~");
				return;
			}
		}
		// The waiting dialog is dismissed in both onSuccess and onFailure.
		DialogUtil.showWaitingDialog(this, null, false);
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", mUid);
		map.put("qktime", mQktime);
		map.put("qktoken", mQktoken);
		map.put("pay_amount", pay_amount);
		map.put("order_amount", order_amount);
		map.put("order_desc", order_desc);
		map.put("order_extra", extra);
		map.put("orderno_app", ordernoApp);
		map.put("pay_type", type + "");
		map.put("psid", zoneId);
		map.put("role_id", roleId);
		map.put("product_id", productId);
		map.put("role_name", roleName);
		map.put("role_level", roleLevel);
		map.put("vip_level", roleVipLevel);
		map.put("psname", zoneName);
		map.put("product_id", productId);
		map.put("product_name", productName);
		HttpUtil.doPayOrder(map, new RequestCallback() {

			@Override
			public void onSuccess(HttpResult result) {
				DialogUtil.dismissDialog();

				if (result.success()) {
					try {
						// params is forwarded as it is. A pay_type outside the six listed codes
						// does nothing once the dialog closes.
						String params = result.getDataString("params");
						if ("2".equals(pay_type)) {
							doAliPay(params);
						} else if ("19".equals(pay_type)) {
							doWxPay(params);
						} else if ("3".equals(pay_type)) {
							doUnionPay(params);
						} else if ("7".equals(pay_type)) {
							doOfficialWxPay(params);
						} else if ("22".equals(pay_type)) {
							doQQPay(params);
						} else if ("23".equals(pay_type)) {
							doCMWxPay(params);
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
				DialogUtil.dismissDialog();
				ToastUtil.showShortToast(msg);
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The cast needs the grid's parent to be a LinearLayout. The side margins come from
		// ScreenUtil.px2dip(20) in portrait and ScreenUtil.px2dip(60) otherwise.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gvPay.getLayoutParams();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			params.setMargins(ScreenUtil.px2dip(20), 0, ScreenUtil.px2dip(20), 0);
		} else {
			params.setMargins(ScreenUtil.px2dip(60), 0, ScreenUtil.px2dip(60), 0);
		}
		gvPay.setLayoutParams(params);
	}

	protected void doUnionPay(String params) {
		// The outcome comes back through onActivityResult's non-WebView branch as the pay_result
		// extra.
		UPPayAssistEx.startPay(this, null, null, params, "00");
	}

	protected void doWxPay(String params) {

		Intent intent = new Intent();
		// The raw server JSON is passed as it is; PWAPWXActivity reads render_html and
		// wx_referer_url from it.
		intent.putExtra("params", params);
		intent.setClass(this, PWAPWXActivity.class);
		startActivityForResult(intent, WX_REQUEST_CODE);
	}

	/**
	 * Needs all six keys. getString throws on the first missing one, and the catch below logs it,
	 * so no request is sent. The request is then built and sent on a new thread, with the app id
	 * taken from DataCenter.
	 */
	protected void doOfficialWxPay(String params) {
		try {
			JSONObject jsonObj = new JSONObject(params);
			final String noncestr = jsonObj.getString("noncestr");
			final String mPackage = jsonObj.getString("package");
			final String partnerid = jsonObj.getString("partnerid");
			final String prepayid = jsonObj.getString("prepayid");
			final String timestamp = jsonObj.getString("timestamp");
			final String sign = jsonObj.getString("sign");
			new Thread(new Runnable() {

				@Override
				public void run() {
					PayReq req = new PayReq();
					req.appId = DataCenter.getInstance().wxAppId;
					req.partnerId = partnerid;
					req.prepayId = prepayid;
					req.nonceStr = noncestr;
					req.timeStamp = timestamp;
					req.packageValue = mPackage;
					req.sign = sign;
					mWXAPI.sendReq(req);
				}
			}).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as doOfficialWxPay, except that the keys are snake_case and the package value is
	 * the fixed "Sign=WXPay" instead of a server field.
	 */
	private void doCMWxPay(String params) {
		try {
			JSONObject jsonObj = new JSONObject(params);
			final String noncestr = jsonObj.getString("nonce_str");
			final String partnerid = jsonObj.getString("partner_id");
			final String prepayid = jsonObj.getString("prepay_id");
			final String timestamp = jsonObj.getString("timestamp");
			final String sign = jsonObj.getString("pay_sign");
			new Thread(new Runnable() {

				@Override
				public void run() {
					PayReq req = new PayReq();
					req.appId = DataCenter.getInstance().wxAppId;
					req.partnerId = partnerid;
					req.prepayId = prepayid;
					req.nonceStr = noncestr;
					req.timeStamp = timestamp;
					req.packageValue = "Sign=WXPay";
					req.sign = sign;
					mWXAPI.sendReq(req);
				}
			}).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	private void doQQPay(String params) {
		// The field takes DataCenter's instance only when that one is non-null; otherwise it keeps
		// its previous value.
		if (DataCenter.getInstance().mIOpenApi != null) {
			mIOpenApi = DataCenter.getInstance().mIOpenApi;
		}
		if (!mIOpenApi.isMobileQQInstalled()) {
			Toast.makeText(this, "\u4e0d\u652f\u6301QQ\u94b1\u5305\u652f\u4ed8\uff0c\u8bf7\u786e\u8ba4\u5df2\u7ecf\u5b89\u88c5QQ", Toast.LENGTH_LONG).show();
		} else {
			try {
				JSONObject jsonObj = new JSONObject(params);
				if (mIOpenApi.isMobileQQSupportApi("pay")) {
					String appId = jsonObj.getString("appId");
					String nonce = jsonObj.getString("nonce");
					long timeStamp = jsonObj.getLong("timeStamp");
					String orderno = jsonObj.getString("orderno");
					String tokenId = jsonObj.getString("tokenId");
					String pubAcc = jsonObj.getString("pubAcc");
					String pubAccHint = jsonObj.getString("pubAccHint");
					String bargainorId = jsonObj.getString("bargainorId");
					String sigType = jsonObj.getString("sigType");
					String sig = jsonObj.getString("sig");
					PayApi api = new PayApi();
					api.appId = appId;
					api.nonce = nonce;
					api.timeStamp = timeStamp;
					api.serialNumber = orderno;
					api.tokenId = tokenId;
					api.pubAcc = pubAcc;
					api.pubAccHint = pubAccHint;
					// The callback scheme is "qwallet" followed by the app id; for example, appId
					// "123" gives "qwallet123".
					api.callbackScheme = "qwallet" + appId;
					api.bargainorId = bargainorId;
					api.sigType = sigType;
					api.sig = sig;

					// If checkParams rejects the request, nothing is sent and the user sees no
					// message.
					if (api.checkParams()) {
						mIOpenApi.execApi(api);
					}
				} else {
					Toast.makeText(this, "\u4e0d\u652f\u6301QQ\u94b1\u5305\u652f\u4ed8", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * PayTask.pay blocks until the payment flow returns, so it runs on a new thread and posts the
	 * raw result string to mHandler.
	 */
	protected void doAliPay(final String params) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PayActivity.this);
				String result = alipay.pay(params,true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * A Handler built without a Looper binds to the thread that creates it, which is the main
	 * thread during activity construction, so toasts and finish() are allowed here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// Status "9000" reports success. "6001" reports the result text and shows a toast,
				// "4000" opens H5PayActivity at a fixed address and reports the memo, and any
				// other status reports the memo. Every path finishes the activity.
				Result payResult = new Result((String) msg.obj);
				String resultStatus = payResult.resultStatus;
				if (TextUtils.equals(resultStatus, "9000")) {
					if (DataCenter.getInstance().mPayCallback != null) {
						DataCenter.getInstance().mPayCallback.onSuccess();
					}
					finish();
				} else {
					if ("6001".equals(resultStatus)) {
						if(DataCenter.getInstance().mPayCallback != null){
							DataCenter.getInstance().mPayCallback.onFail(payResult.result);
						}
						ToastUtil.showShortToast("\u53d6\u6d88\u652f\u4ed8");
					}else if (TextUtils.equals(resultStatus, "4000")) {
						Intent intent = new Intent(PayActivity.this,H5PayActivity.class);
						Bundle bundle = new Bundle();
						String url = "http://m.taobao.com";
						bundle.putString("url",url);
						intent.putExtras(bundle);
						startActivity(intent);
						if (DataCenter.getInstance().mPayCallback != null) {
							DataCenter.getInstance().mPayCallback.onFail(payResult.memo);
						}
					}else if (DataCenter.getInstance().mPayCallback != null) {
						DataCenter.getInstance().mPayCallback.onFail(payResult.memo);
					}
					finish();
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				break;
			}
			default:
				break;
			}
		}
	};
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 3 is handled. "notifyPaySuccess" becomes onSuccess and "notifyPayFail"
		// becomes onFail, while anything else, including the back key's "nopay", becomes onCancel.
		if(requestCode == WX_REQUEST_CODE){
			if(resultCode == 3 ){
				String resultMSG = data.getStringExtra("resultMSG");
				if("notifyPaySuccess".equals(resultMSG)){
					DataCenter.getInstance().mPayCallback.onSuccess();
				}else if("notifyPayFail".equals(resultMSG)){
					DataCenter.getInstance().mPayCallback.onFail(resultMSG);
				}else{
					DataCenter.getInstance().mPayCallback.onCancel();
				}
				finish();
			}
		}else{
			// "success", "fail" and "cancel" (any case) each finish the activity. Any other
			// pay_result leaves it open but still reports onFail with an empty message, and a null
			// data reports nothing.
			boolean isSecceed = false;
			String msg = "";
			if (data != null) {

				String str = data.getExtras().getString("pay_result");

				if ("success".equalsIgnoreCase(str)) {
					msg = "union pay_success";
					isSecceed = true;
					finish();
				}else if ("fail".equalsIgnoreCase(str)) {
					msg = "union pay_fail";
					isSecceed = false;
					finish();
				}else if ("cancel".equalsIgnoreCase(str)) {

					msg = "union pay_cancel";
					ToastUtil.showShortToast("\u53d6\u6d88\u652f\u4ed8");
					isSecceed = false;
					finish();
				}
				if(DataCenter.getInstance().mPayCallback != null){
					if(isSecceed){
						DataCenter.getInstance().mPayCallback.onSuccess();
					}else{
						DataCenter.getInstance().mPayCallback.onFail(msg);
					}
				}
			}
		}
	}
}
