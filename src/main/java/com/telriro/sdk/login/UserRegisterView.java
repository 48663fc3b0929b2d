/*
 * The registration entry page: its only action opens UserPhoneCodePwdView. onShow stores the
 * is_register and is_find_pwd flags from the bundle, hides the close button and shows the back
 * button.
 */
package com.telriro.sdk.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class UserRegisterView extends LoginBaseView {

    private Button btPhoneVfCode;
    private boolean isRegister;
    private boolean isFindPwd;

    public UserRegisterView(Context context, LoginDialog loginDialog) {
        super(context, loginDialog);
        setContentView("layout_user_phone_register");
        initView(context);
        initListener();
    }

    private void initView(Context context) {
        btPhoneVfCode = findView("phoneVertifyCode");
    }

    private void initListener() {
        btPhoneVfCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btPhoneVfCode) {
            // Opens the next page without a bundle, unlike the calls elsewhere that pass type and
            // mobile.
            transforView(UserPhoneCodePwdView.class);
        }
    }

    @Override
    protected void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onShow() {
        Bundle bundle = getBundle();

        // When there is no bundle, both flags keep their earlier values, which are false the first
        // time.
        if(bundle!=null){
            isRegister=bundle.getBoolean("is_register");
            isFindPwd=bundle.getBoolean("is_find_pwd");
        }

        setCloseVisiable(View.GONE);
        setBackBtnVisiable(View.VISIBLE);
    }
}
