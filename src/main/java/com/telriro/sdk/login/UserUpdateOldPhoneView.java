/*
 * First step of changing the bound number: it proves the user still controls the current number.
 * onShow takes that number from the logged-in user and shows it masked. The timer button requests
 * a "verify" code for it, and the submit button checks the entered code. On success, the returned
 * sms_time, sms_token and sms_key, plus the old number, are passed to UserUpdateNewPhoneView.
 */
package com.telriro.sdk.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telriro.sdk.network.HttpResult;
import com.telriro.sdk.network.HttpUtil;
import com.telriro.sdk.network.RequestCallback;
import com.telriro.sdk.utils.CountDownTimerUtil;
import com.telriro.sdk.utils.DataCenter;
import com.telriro.sdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class UserUpdateOldPhoneView extends LoginBaseView{

    private Button btTimer;
    private Button btSubmit;
    private TextView mobileTv;
    private EditText etVercode;
    /**
     * Full, unmasked number used in both requests; only mobileTv shows the masked form.
     */
    private String mobile;
    public UserUpdateOldPhoneView(Context context, LoginDialog dialog) {
        super(context, dialog);
        setContentView("layout_user_update_old_phone");
        initView();
        initListener();
    }

    private void initView() {
        mobileTv = findView("mobile_tv");
        etVercode = findView("et_vercode");
        btTimer = findView("bt_timer");
        btSubmit = findView("bt_submit");
    }

    private void initListener() {
        btTimer.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btTimer){
            getVercode();
        }else if (v == btSubmit){
            doSubmit();
        }
    }

    /**
     * 验证
     */
    private void doSubmit() {
        String vCode = etVercode.getText().toString().trim();
        if (TextUtils.isEmpty(vCode)){
            shake();
            ToastUtil.showShortToast("\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a\u55b5~");
        }else {
            Map<String,String> map = new HashMap<String, String>();
            map.put("mobile",mobile);
            map.put("vercode", vCode);
            map.put("type", "verify");
            HttpUtil.vercodeCheck(map, new RequestCallback() {
                @Override
                public void onSuccess(HttpResult result) {
                    if (result.success()) {
                        try {
                            // The three proof values come from the verification response; a
                            // JSONException on any of them stops the transition, leaving the user
                            // on this view.
                            Bundle bundle = new Bundle();
                            bundle.putString("sms_time",result.getDataString("sms_time"));
                            bundle.putString("sms_token",result.getDataString("sms_token"));
                            bundle.putString("sms_key",result.getDataString("sms_key"));
                            bundle.putString("old_mobile",mobile);
                            transforView(UserUpdateNewPhoneView.class,bundle);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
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

    /**
     * 获取验证码
     */
    private void getVercode() {
        // There is nothing to validate, because the number comes from the user info; the countdown
        // starts before the request, so it runs even if the request fails.
        new CountDownTimerUtil(getContext(), btTimer, 60000, 1000).start();
        Map<String,String> map = new HashMap<String, String>();
        map.put("mobile",mobile);
        map.put("type", "verify");
        HttpUtil.vercodeGet(map, new RequestCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                if (result.success()) {
                    ToastUtil.showShortToast("\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\u81f3\u624b\u673a\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536~");
                }else {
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

    @Override
    protected void onShow() {
        super.onShow();
        setTitleText("\u6362\u7ed1\u624b\u673a");
        // With no logged-in user, mobile keeps its previous value, initially null, and both
        // requests send that.
        if (DataCenter.getInstance().mUserInfo!=null){
            // The number comes from the logged-in user.
            mobile=DataCenter.getInstance().mUserInfo.mobile;
            DataCenter.getInstance().mUserInfo.getQktime();
        }
        // Shows only the first three and last four digits, e.g. "12345678901" becomes
        // "123****8901"; a missing or shorter number is shown as it is.
        String maskedMobile=mobile==null||mobile.length()<11?mobile:mobile.substring(0,3)+"****"+mobile.substring(7,11);
        mobileTv.setText(maskedMobile);
    }
}
