/*
 * A real-name verification page in the login dialog. A click reads the trimmed name and ID number
 * and requires both to be non-empty. It then sends them, together with the current DataCenter
 * user's uid, qktime and qktoken, to doRelNameVerify. On success it passes realname_status to
 * mRealnameCallback when that callback is set, then closes; a rejection or failure shows the
 * message and shakes the view.
 */
package com.telriro.sdk.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telriro.sdk.network.HttpResult;
import com.telriro.sdk.network.HttpUtil;
import com.telriro.sdk.network.RequestCallback;
import com.telriro.sdk.utils.DataCenter;
import com.telriro.sdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class UserRealNameVertifyView extends LoginBaseView {
    private EditText etRelName;
    private EditText etIdcard;
    private Button btImmAuth;

    private String idCardName;
    private String idCard;

    public UserRealNameVertifyView(Context context, LoginDialog loginDialog) {
        super(context, loginDialog);
        setContentView("layout_user_relname_vertify");
        isLogin = false;
        initView(context);
        initListener();
    }

    private void initView(Context context) {
        etRelName= findView("et_relName");
        etIdcard= findView("et_identity_card");
        btImmAuth= findView("bt_immediate_auth");
    }


    private void initListener() {
        btImmAuth.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every registered click lands here, and only btImmAuth is registered, so each click is a
        // submit attempt.
        idCardName=etRelName.getText().toString().trim();
        idCard=etIdcard.getText().toString().trim();
        if(TextUtils.isEmpty(idCardName)){
            ToastUtil.showShortToast("姓名不能为空");
        }else if(TextUtils.isEmpty(idCard)){
            ToastUtil.showShortToast("身份证号不能为空");
        }else {
            Map<String,String> param=new HashMap<>();
            // Needs DataCenter.mUserInfo to be set already, because its fields are read directly.
            param.put("uid",DataCenter.getInstance().mUserInfo.uid);
            param.put("qktime",DataCenter.getInstance().mUserInfo.qktime);
            param.put("qktoken",DataCenter.getInstance().mUserInfo.qktoken);
            param.put("idcard",idCard);
            param.put("idcard_name",idCardName);

            HttpUtil.doRelNameVerify(param, new RequestCallback() {
                @Override
                public void onSuccess(HttpResult result) {
                    if(result.success()){
                        try {
                            String realStatus=result.getDataString("realname_status");

                            if(DataCenter.getInstance().mRealnameCallback!=null){
                                DataCenter.getInstance().mRealnameCallback.onResult(realStatus);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs on every successful result, including when reading realname_status
                        // threw and the callback was skipped.
                        close();
                    }else {
                        ToastUtil.showShortToast(result.getMessage());
                        shake();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastUtil.showShortToast(msg);
                    shake();
                }
            });
        }


    }

    @Override
    protected void onShow() {
        super.onShow();
        setTitleText("实名认证");

        // INVISIBLE hides the back and close buttons but keeps the space they take in the layout.
        setBackBtnVisiable(View.INVISIBLE);
        setCloseVisiable(View.INVISIBLE);
    }
}
