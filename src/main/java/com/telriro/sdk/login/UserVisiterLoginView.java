/*
 * Shows the guest account's username underlined and offers to skip or to bind a phone number.
 * Binding opens UserSendPhoneCodeView with type "bind". When the bundle's is_from_pay flag is set,
 * the title, description and skip label change, and back closes the dialog instead of returning to
 * UserLoginView.
 */
package com.telriro.sdk.login;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telriro.sdk.utils.DataCenter;

public class UserVisiterLoginView extends LoginBaseView{
    private TextView tvVisiterName;
    private TextView tvSkip;
    private TextView tvDesc1;
    private TextView tvDesc2;
    private Button btBindPhone;
    /**
     * Set only when onShow receives a bundle; otherwise it keeps its earlier value, initially
     * false.
     */
    private boolean isFromPay;
    public UserVisiterLoginView(Context context, LoginDialog dialog) {
        super(context, dialog);
        setContentView("layout_user_visiter_login");
        initView(context);
        initListener();
    }

    private void initListener() {
        tvSkip.setOnClickListener(this);
        btBindPhone.setOnClickListener(this);
    }

    private void initView(Context context) {
        tvSkip = findView("skip");
        btBindPhone = findView("bt_bind_phone");
        tvVisiterName = findView("tv_visiter_name");
        tvDesc1 = findView("tv_desc1");
        tvDesc2 = findView("tv_desc2");
    }

    @Override
    public void onClick(View v) {
        if (v == tvSkip){
            close();
        }else if (v == btBindPhone){
            Bundle bundle = new Bundle();
            bundle.putString("type","bind");
            transforView(UserSendPhoneCodeView.class,bundle);
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        if (DataCenter.getInstance().mUserInfo != null){
            tvVisiterName.setText(DataCenter.getInstance().mUserInfo.username);
        }
        setTitleText("\u6e38\u5ba2\u767b\u5f55");

        setCloseVisiable(View.GONE);
        // OR-ing keeps the existing paint flags and adds underline; repeating it on each show
        // changes nothing.
        tvVisiterName.getPaint().setFlags(tvVisiterName.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        Bundle bundle = getBundle();
        if (bundle!=null){
            isFromPay = bundle.getBoolean("is_from_pay",false);
            if (isFromPay){
                setTitleText("\u6e38\u5ba2\u5e10\u53f7");
                tvDesc1.setText("\u6839\u636e\u76f8\u5173\u89c4\u5b9a\uff0c");
                tvDesc2.setText("\u9700\u8981\u7ed1\u5b9a\u624b\u673a\u53f7\u624d\u80fd\u5145\u503c\u54df~");
                tvSkip.setText("\u8fd4\u56de");
            }
        }
    }

    @Override
    protected void onBackPressed() {
        // In the pay flow, back and skip both close the dialog rather than reopening the login
        // view.
        if (isFromPay){
            close();
            return;
        }
        goBackTo(UserLoginView.class);
    }
}
