/*
 * Collects a phone number, asks the server to send a verification code for the current flow type,
 * and on success moves to UserPhoneCodePwdView. onShow reads the type and three flags from the
 * incoming bundle. The bind flag forces type "bind"; the update-password flag forces "resetpwd"
 * and shows the logged-in user's number masked and locked. onClick builds a fresh bundle and calls
 * getVercode, whose success callback adds the number and the isFromGame flag to that bundle before
 * handing it on and starting the shared 60-second countdown.
 */
package com.telriro.sdk.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telriro.sdk.network.HttpResult;
import com.telriro.sdk.network.HttpUtil;
import com.telriro.sdk.network.RequestCallback;
import com.telriro.sdk.utils.DataCenter;
import com.telriro.sdk.utils.RegexUtils;
import com.telriro.sdk.utils.TimeCountMagic;
import com.telriro.sdk.utils.ToastUtil;
import com.telriro.sdk.view.ClearEditTextView;

import java.util.HashMap;
import java.util.Map;

public class UserSendPhoneCodeView extends LoginBaseView{
    private Button btGetVfCode;
    private ClearEditTextView etMobile;
    private String mobileNum;
    /**
     * Flow type sent as the "type" request parameter and forwarded to the next view; taken from
     * the bundle in onShow, then possibly replaced by one of the flags.
     */
    private String type;
    private boolean isFromGame;
    private boolean isFromGameBind;
    private boolean isFromGameBindUpdatePwd;
    /**
     * Bundle for the next view, kept in a field because the asynchronous success callback fills it
     * after onClick has returned.
     */
    private Bundle bundle;
        public UserSendPhoneCodeView(Context context, LoginDialog dialog) {
            super(context, dialog);
            setContentView("layout_user_send_phone_code");
            initView(context);
            initListener();
        }

    private void initView(Context context) {
        btGetVfCode = findView("get_vertify_code");
        etMobile = findView("et_mobile");
        etMobile.setText("");
    }

    private void initListener(){
        btGetVfCode.setOnClickListener(this);
        etMobile.setOnClickListener(this);
    }

    /**
     * Logged-in user's number; set only in the update-password branch of onShow and used to build
     * the masked text.
     */
    String mobile=null;
    @Override
    public void onClick(View v) {
        // A new bundle is made on every tap of the get-code button, so nothing from an earlier
        // attempt reaches the next screen. The success callback adds mobile and isFromGame to
        // whichever bundle is current when the reply arrives.
        if (v == btGetVfCode){
            bundle = new Bundle();
            bundle.putString("type", type);
            getVercode(type);
        }
    }

    @Override
    protected void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onShow() {
        Bundle bundle = getBundle();
        if (bundle != null) {
            type = bundle.getString("type");
            isFromGame = bundle.getBoolean("isFromGame");
            isFromGameBind = bundle.getBoolean("is_from_game_bind");
            isFromGameBindUpdatePwd = bundle.getBoolean("is_from_game_update_pwd");
        }
        // The bind flag overrides whatever type the bundle carried.
        if (isFromGameBind){
            type = "bind";
        }
        if (isFromGameBindUpdatePwd){
            if (DataCenter.getInstance().mUserInfo!=null){
                mobile=DataCenter.getInstance().mUserInfo.mobile;
            }
            type="resetpwd";
            // Masks the middle digits of an 11-digit number, e.g. "12345678901" becomes
            // "123****8901"; a missing or shorter number is shown as it is. The field is then locked
            // so the text cannot be edited.
            String maskedMobile=mobile==null||mobile.length()<11?mobile:mobile.substring(0,3)+"****"+mobile.substring(7,11);
            etMobile.setText(maskedMobile);
            etMobile.setEnabled(false);
            etMobile.setFocusable(false);
            etMobile.setClearIcon(false);
            setTitleText("\u4fee\u6539\u5bc6\u7801");
        }else {
            // Each branch only sets the title and hint; an unmatched type leaves them as they
            // were, but the close and back button changes below still apply.
            if (type.equals("reg")){
                setTitleText("\u624b\u673a\u53f7\u6ce8\u518c");
                etMobile.setHint("\u8f93\u5165\u624b\u673a\u53f7\u8fdb\u5165\u65b0\u4e16\u754c");
            }else if (type.equals("resetpwd")){
                etMobile.setText("");
                setTitleText("\u5bc6\u7801\u627e\u56de");
                etMobile.setHint("\u8f93\u5165\u624b\u673a\u53f7\u627e\u56de\u5bc6\u7801");
            }else if (type.equals("bind")){
                setTitleText("\u7ed1\u5b9a\u624b\u673a\u53f7");
                etMobile.setHint("\u7ed1\u5b9a\u624b\u673a\u53f7\u8fdb\u5165\u65b0\u4e16\u754c");
            }
            setCloseVisiable(View.GONE);
            setBackBtnVisiable(View.VISIBLE);
        }
    }

    /**
     * 获取验证码
     */
    private void getVercode(String type){
        // Surrounding spaces are trimmed so that pasted numbers still pass the phone check.
        mobileNum = etMobile.getText().toString().trim();
        if (!RegexUtils.checkPhone(mobileNum)){
            ToastUtil.showShortToast("\u8981\u586b\u5199\u6b63\u786e\u7684\u624b\u673a\u53f7\u54df");
        }else {
            Map<String,String> map = new HashMap<>();
            // In update-password mode the field holds the masked text, so the real number for the
            // request is read again from the stored user info.
            if (isFromGameBindUpdatePwd){
                mobileNum = DataCenter.getInstance().mUserInfo.getMobile();
            }
            map.put("mobile",mobileNum);
            map.put("type",type);

           HttpUtil.vercodeGet(map, new RequestCallback() {
                @Override
                public void onSuccess(HttpResult result) {
                    if (result.success()) {
                        ToastUtil.showShortToast("\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\u81f3\u624b\u673a\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536~");
                        bundle.putString("mobile", mobileNum);
                        bundle.putBoolean("isFromGame", isFromGame);
                        transforView(UserPhoneCodePwdView.class, bundle);
                        // The countdown starts only after the server confirms, so a failed request
                        // leaves no countdown running.
                        TimeCountMagic.getInstance().startCount(60);
                    }else if (result.getStatusCode() == 20005){
                        shake();
                        ToastUtil.showShortToast(result.getMessage());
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
}
