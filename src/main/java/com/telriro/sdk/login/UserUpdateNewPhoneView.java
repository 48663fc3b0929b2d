/*
 * Second step of changing the bound number: the user enters a new number, requests a "change" code
 * for it, then submits the code. Verification returns sms_time, sms_token and sms_key for the new
 * number. These, together with the old number's triple received in the bundle from
 * UserUpdateOldPhoneView, are sent to changeBind. On success the user is logged out and the dialog
 * closes. getVercode must run before doVertify, because it sets the mobile field that verification
 * sends.
 */
package com.telriro.sdk.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telriro.sdk.Sakura;
import com.telriro.sdk.network.HttpResult;
import com.telriro.sdk.network.HttpUtil;
import com.telriro.sdk.network.RequestCallback;
import com.telriro.sdk.utils.CountDownTimerUtil;
import com.telriro.sdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class UserUpdateNewPhoneView extends LoginBaseView{

    private Button btTimer;
    private Button btEnter;
    private EditText etMobile;
    private EditText etVercode;
    /**
     * New number, captured only when a code is requested, so verification uses that number even if
     * the text was edited afterwards.
     */
    private String mobile;
    /**
     * sms_time, sms_token, sms_key and oldMobile are the proof from the old-number step, filled in
     * onShow from the bundle.
     */
    private String sms_time;
    private String sms_token;
    private String sms_key;
    private String oldMobile;
    public UserUpdateNewPhoneView(Context context, LoginDialog dialog) {
        super(context, dialog);
        setContentView("layout_user_update_new_phone");
        initView();
        initListener();
    }

    private void initView() {
        etMobile = findView("et_mobile");
        etVercode = findView("et_vercode");
        btTimer = findView("bt_timer");
        btEnter = findView("bt_submit");
    }

    private void initListener() {
        btTimer.setOnClickListener(this);
        btEnter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btTimer){
            getVercode();
        }else if (v == btEnter){
            doVertify();
        }
    }

    private void doVertify() {
        String vCode = etVercode.getText().toString().trim();
        if (TextUtils.isEmpty(vCode)){
            shake();
            ToastUtil.showShortToast("\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a\u55b5~");
        }else {
            Map<String,String> map = new HashMap<String, String>();
            map.put("mobile",mobile);
            map.put("vercode", vCode);
            map.put("type", "change");
            HttpUtil.vercodeCheck(map, new RequestCallback() {
                // Kept on the callback object only to hold the new number's proof while the
                // changeBind request is built.
                private String new_sms_time;
                private String new_sms_token;
                private String new_sms_key;
                @Override
                public void onSuccess(HttpResult result) {
                    if (result.success()) {
                        try {
                            new_sms_time = result.getDataString("sms_time");
                            new_sms_token = result.getDataString("sms_token");
                            new_sms_key = result.getDataString("sms_key");
                            Map<String,String> mapChange = new HashMap<String, String>();
                            // Old and new entries are paired: the old number with its proof from
                            // the bundle, and the new number with the proof just returned.
                            mapChange.put("mobile", oldMobile);
                            mapChange.put("sms_time", sms_time);
                            mapChange.put("sms_token", sms_token);
                            mapChange.put("sms_key", sms_key);
                            mapChange.put("new_mobile", mobile);
                            mapChange.put("new_sms_time", new_sms_time);
                            mapChange.put("new_sms_token", new_sms_token);
                            mapChange.put("new_sms_key", new_sms_key);
                            HttpUtil.changeBind(mapChange, new RequestCallback() {
                                @Override
                                public void onSuccess(HttpResult result) {
                                    if (result.success()) {
                                        ToastUtil.showShortToast("\u6362\u7ed1\u6210\u529f~\u8bf7\u7528\u65b0\u624b\u673a\u53f7\u767b\u5f55");
                                        // After a successful change, the current session is ended
                                        // before the dialog closes.
                                        Sakura.getInstance().logout();
                                        close();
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
        mobile = etMobile.getText().toString().trim();
        // Only emptiness is checked here; the format is left for the server to reject.
        if (TextUtils.isEmpty(mobile)){
            shake();
            ToastUtil.showShortToast("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a\u55b5~");
        }else {
            // The countdown starts before the request is sent, so it also runs when the request
            // fails.
            new CountDownTimerUtil(getContext(), btTimer, 60000, 1000).start();
            Map<String,String> map = new HashMap<String, String>();
            map.put("mobile",mobile);
            map.put("type", "change");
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
    }

    @Override
    protected void onShow() {
        super.onShow();
        setTitleText("\u6362\u7ed1\u624b\u673a\u53f7");
        Bundle bundle = getBundle();
        // Without a bundle the old number's proof stays null and is sent as such to changeBind.
        if (bundle != null){
            sms_time=  bundle.getString("sms_time");
            sms_token=  bundle.getString("sms_token");
            sms_key=  bundle.getString("sms_key");
            oldMobile = bundle.getString("old_mobile");
        }
    }
}
