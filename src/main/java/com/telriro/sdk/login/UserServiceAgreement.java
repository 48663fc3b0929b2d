/*
 * Shows the service agreement page from DataCenter's mPrivateUrl in a WebView and acts on the
 * confirm button according to the flow type read in onShow. For "visiter", confirm performs a
 * guest login: it sends a request with an empty username and builds a DUserInfo from the response.
 * That record is saved locally and in DataCenter, the session values go to the shared login
 * callback, and the dialog closes. For "reg" and the new-bind type, confirm just goes back, like
 * the back button.
 */
package com.telriro.sdk.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.telriro.sdk.entity.DUserInfo;
import com.telriro.sdk.network.HttpResult;
import com.telriro.sdk.network.HttpUtil;
import com.telriro.sdk.network.RequestCallback;
import com.telriro.sdk.utils.Consts;
import com.telriro.sdk.utils.DataCenter;
import com.telriro.sdk.utils.SharePreferenceUtils;
import com.telriro.sdk.utils.ToastUtil;
import com.telriro.sdk.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class UserServiceAgreement extends LoginBaseView{
    private Button btBack;
    private Button btConfirm;
    private WebView wbService;
    /**
     * Flow type from the bundle; a value matching none of the three cases makes confirm do
     * nothing.
     */
    private String type;
    public UserServiceAgreement(Context context, LoginDialog dialog) {
        super(context, dialog);
        setContentView("layout_user_service_agreenment");
        initView(context);
        initListener();
    }

    private void initView(Context context) {
        btBack = findView("btBack");
        btConfirm = findView("btConfirm");
        wbService = findView("wb_service");
    }

    private void initListener() {
        btBack.setOnClickListener(this);
        btConfirm.setOnClickListener(this);
        // Settings are applied before loading. Text zoom is pinned at 100 percent so the system
        // font scale does not resize the page, and wide viewport plus overview mode fit the page
        // to the view's width.
        WebSettings webSettings = wbService.getSettings();
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wbService.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Passing true also clears disk-cached files, so the agreement is fetched again each time
        // this view is built.
        wbService.clearCache(true);
        wbService.loadUrl(DataCenter.getInstance().mPrivateUrl);
    }

    @Override
    public void onClick(View v) {
        if (v == btConfirm){
            if (type.equals("visiter")){
                doVisiterLogin();
            }else if (type.equals("reg")){
                onBackPressed();
            }else if (type.equals(Consts.KEY.NEW_BIND)){
                onBackPressed();
            }
        }else if (v == btBack){
            onBackPressed();
        }
    }

    private void doVisiterLogin() {
        Map<String,String> map = new HashMap<String, String>();
        // The guest request carries an empty username; the server's response supplies the name
        // that is stored.
        map.put("username","");
        HttpUtil.doVisiterLogin(map, new RequestCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                if (result.success()){
                    try {
                        // All fields are read before anything is saved, so a JSONException on any
                        // of them leaves no partial user record behind.
                        String uid = result.getDataString("uid");
                        String vtime = result.getDataString("vtime");
                        String vtoken = result.getDataString("vtoken");
                        String qktime = result.getDataString("qktime");
                        String qktoken = result.getDataString("qktoken");
                        String username = result.getDataString("username");
                        String mobile = result.getDataString("mobile");
                        int loginType = result.getDataInt("login_type");
                        DUserInfo userInfo = new DUserInfo();
                        userInfo.setUsername(username);
                        // A fixed placeholder is stored as the password, since a guest login
                        // returns none.
                        userInfo.setPassword("******");
                        userInfo.setUid(uid);
                        userInfo.setMobile(mobile);
                        userInfo.setQktime(qktime);
                        userInfo.setQktoken(qktoken);
                        userInfo.setType(loginType);
                        // The record is persisted, the username is also kept in preferences, and
                        // the DataCenter copy is what other views read, such as the name shown in
                        // UserVisiterLoginView.
                        UserUtil.saveUserInfo(userInfo);
                        SharePreferenceUtils.saveString("username", username);
                        DataCenter.getInstance().mUserInfo = userInfo;
                        ToastUtil.showComToast("\u767b\u5f55\u6210\u529f");
                        // vtime and vtoken are passed only to the callback and are not kept in
                        // DUserInfo.
                        DataCenter.getInstance().mLoginCallback.onSuccess(uid, vtime, vtoken, mobile);
                        close();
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
                // A network failure only shows the message, without the shake used for server-side
                // errors.
                ToastUtil.showShortToast(msg);
            }
        });
    }

    @Override
    protected void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onShow() {
        super.onShow();
        Bundle bundle = getBundle();
        if (bundle != null){
            type = bundle.getString("type");
        }
        setTitleText("\u7528\u6237\u670d\u52a1\u534f\u8bae");
        setCloseVisiable(View.GONE);
    }
}
