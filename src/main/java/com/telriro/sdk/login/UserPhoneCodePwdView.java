/*
 * A login-dialog page that takes a verification code and a password for the mobile number handed
 * over in the bundle, and serves registration, password reset or phone binding depending on the
 * "type" value. onShow reads type, mobile and isFromGame from the bundle and sets the title and
 * layout to match. The timer button asks for a code with vercodeGet and starts the shared
 * 60-second TimeCountMagic countdown, whose ticks drive the button's look through mListener. The
 * enter button checks the inputs locally and verifies the code with vercodeCheck, which returns
 * sms_key, sms_time and sms_token. Those three values go to one of three follow-up requests chosen
 * by type, and the success paths save user data through UserUtil and DataCenter, notify callbacks,
 * and then close or switch views.
 */
package com.telriro.sdk.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telriro.sdk.Sakura;
import com.telriro.sdk.entity.DUserInfo;
import com.telriro.sdk.network.HttpResult;
import com.telriro.sdk.network.HttpUtil;
import com.telriro.sdk.network.RequestCallback;
import com.telriro.sdk.utils.DataCenter;
import com.telriro.sdk.utils.RegexUtils;
import com.telriro.sdk.utils.ResourceUtil;
import com.telriro.sdk.utils.ScreenUtil;
import com.telriro.sdk.utils.TimeCountMagic;
import com.telriro.sdk.utils.ToastUtil;
import com.telriro.sdk.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class UserPhoneCodePwdView extends LoginBaseView {

    private TextView tvService;
    private TextView btTimer;
    private RelativeLayout rlService;
    private ImageView ivCheck;
    /**
     * Starts true, so the agreement counts as accepted until ivCheck is tapped; enterGame refuses
     * to send anything while it is false.
     */
    private boolean isCheck = true;
    private EditText etVercode;
    private EditText etPwd;
    private Button btEnterGame;
    /**
     * Receives each tick from the TimeCountMagic singleton and enables the button only at 0. For
     * example, a tick of 37 shows "37秒" on the grey background with the button disabled, and a
     * tick of 0 brings back the red "获取" state.
     */
    private TimeCountMagic.OnCountingListener mListener = new TimeCountMagic.OnCountingListener() {
        @Override
        public void onCounting(int seccond) {
            btTimer.setEnabled(seccond == 0);

            if (seccond == 0) {
                btTimer.setBackgroundResource(ResourceUtil.getDrawable(getContext(),"shape_solid_light_red_radius5"));
                btTimer.setText("获取");
            } else {
                btTimer.setBackgroundResource(ResourceUtil.getDrawable(getContext(),"shape_solid_dark_grad_radius5"));
                btTimer.setText(seccond+"秒");
            }
        }
    };

    /**
     * type, mobile and isFromGame are filled in onShow, while vercode and password are read in
     * enterGame and then reused by the follow-up requests, so those requests depend on enterGame
     * having run first.
     */
    private String type;
    private String mobile;
    private String vercode;
    private String password;
    private boolean isFromGame;

    /**
     * The layout has to be set before initView, because findView looks views up in it, and the
     * listeners can only be attached once those views exist.
     */
    public UserPhoneCodePwdView(Context context, LoginDialog loginDialog) {
        super(context, loginDialog);
        setContentView("layout_user_phone_code_pwd");
        initView(context);
        initListener();
    }

    private void initView(Context context) {
        tvService = findView("tv_user_service_agree");
        btTimer = findView("bt_timer");
        rlService= findView("rl_service");
        btEnterGame = findView("enter_game");
        ivCheck= findView("iv_check");
        etVercode= findView("et_vercode");
        etPwd= findView("et_pwd");
    }

    private void initListener() {
        tvService.setOnClickListener(this);
        btTimer.setOnClickListener(this);
        btEnterGame.setOnClickListener(this);
        ivCheck.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Opens the agreement page and passes type "reg" to it.
        if (v == tvService) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "reg");
            transforView(UserServiceAgreement.class,bundle);

        } else if (v == btTimer) {
            // While a countdown is running, taps do nothing, so no second SMS request goes out.
            // The countdown starts before the request is sent, so even a failed request keeps the
            // button locked for 60 seconds.
            if(!TimeCountMagic.getInstance().isCounting()){
                TimeCountMagic.getInstance().startCount(60);

                Map<String,String> map = new HashMap<>();
                map.put("mobile", mobile);
                map.put("type", type);

                HttpUtil.vercodeGet(map, new RequestCallback() {
                    @Override
                    public void onSuccess(HttpResult result) {
                        if(result.success()){
                            ToastUtil.showShortToast("验证码已发送至手机，请注意查收~");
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

        } else if (v == btEnterGame) {
            // What the button does depends on type: "qqbind" only checks that a code was entered,
            // "wxbind" does nothing, and every other type goes through enterGame.
            if ("qqbind".equals(type)) {
                doQQBindEnterGame();
            }else if("wxbind".equals(type)){

            }else {
                enterGame();
            }
        }else if(v==ivCheck){

            // Switches both the checkbox icon and isCheck, so the two always match.
            if(isCheck){
                ivCheck.setImageResource(ResourceUtil.getDrawable(getContext(),"disagreen"));
                isCheck=false;
            }else {
                ivCheck.setImageResource(ResourceUtil.getDrawable(getContext(),"agreen"));
                isCheck=true;
            }
        }
    }

    /**
     * Reads the code and shows a toast if it is empty; it sends no request either way.
     */
    private void doQQBindEnterGame() {
        vercode = etVercode.getText().toString().trim();

        if (TextUtils.isEmpty(vercode)) {
            ToastUtil.showShortToast("还没填写验证码呢");
            return;
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        setCloseVisiable(View.GONE);
        Bundle bundle = getBundle();

        // When there is no bundle, the fields keep the values they held before, so a page shown
        // again reuses the last type and mobile.
        if (bundle != null) {
            type = bundle.getString("type");
            mobile = bundle.getString("mobile");
            isFromGame = bundle.getBoolean("isFromGame");
        }

        // "reg" and "bind" show the agreement row and give the enter button a zero top margin.
        // "resetpwd" clears both inputs, hides the row and uses a 10dp top margin instead. Any
        // other type leaves the title and layout as they were.
        if ("reg".equals(type)) {
            setTitleText("手机号注册");
            rlService.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) btEnterGame.getLayoutParams();
            params.setMargins(0,0,0,0);
            btEnterGame.setLayoutParams(params);

        } else if ("resetpwd".equals(type)) {
            etVercode.setText("");
            etPwd.setText("");
            setTitleText("密码找回");
            rlService.setVisibility(View.GONE);
            LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) btEnterGame.getLayoutParams();
            params.setMargins(0, ScreenUtil.dip2px(10.0F),0,0);
            btEnterGame.setLayoutParams(params);

        } else if ("bind".equals(type)) {

            setTitleText("绑定手机号");
            rlService.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) btEnterGame.getLayoutParams();
            params.setMargins(0,0,0,0);
            btEnterGame.setLayoutParams(params);
        }

    }
    /**
     * The checks run in order: code present, password present, password format according to
     * RegexUtils, then agreement accepted. The first one that fails shows a toast and returns
     * before any network call.
     */
    private void enterGame() {
        vercode = etVercode.getText().toString().trim();
        password = etPwd.getText().toString().trim();

        if (TextUtils.isEmpty(vercode)) {
            ToastUtil.showShortToast("还没填写验证码呢");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtil.showShortToast("还没填写密码的说");
            return;
        }

        if(!RegexUtils.checkPassword(password)){
            ToastUtil.showShortToast("密码格式不对喵~");
            return;
        }

        if(!isCheck){
            ToastUtil.showShortToast("要同意《用户服务协议》的说");
            return;
        }

        // Only the mobile, the code and the type go to the code check; the password is not sent
        // until the follow-up request.
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("vercode", vercode);
        map.put("type", type);

        HttpUtil.vercodeCheck(map, new RequestCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                if(result.success()){
                    try {
                        // These three values are passed unchanged to the follow-up request. If
                        // reading one of them throws JSONException, the stack trace is printed and
                        // no follow-up request is made.
                        String sms_key = result.getDataString("sms_key");
                        String sms_time = result.getDataString("sms_time");
                        String sms_token = result.getDataString("sms_token");

                        if (type.equals("reg")) {
                            //做手机号注册
                            doMobileReg(sms_key, sms_time, sms_token);

                        } else if (type.equals("resetpwd")) {
                            //做重置密码
                            resetPasswd(sms_key, sms_time, sms_token);

                        } else if (type.equals("bind")) {
                            //做绑定手机号
                            doMobileBind(sms_key, sms_time, sms_token);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else {
                    // A rejected code and a transport failure both give the same shake and the
                    // same toast.
                    shake();
                    Toast.makeText(getContext(), "验证码填写错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                shake();
                Toast.makeText(getContext(), "验证码填写错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Filled in from the registration response and stored as the type of the saved DUserInfo.
     */
    protected int login_type;

    /**
     * Sends the password read in enterGame together with the three values from the code check.
     */
    private void doMobileReg(String sms_key, String sms_time, String sms_token) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("password", password);
        map.put("sms_key", sms_key);
        map.put("sms_time", sms_time);
        map.put("sms_token", sms_token);

        HttpUtil.mobileReg(map, new RequestCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                if(result.success()){
                    try {
                        String uid=result.getDataString("uid");
                        String vtime=result.getDataString("vtime");
                        String vtoken=result.getDataString("vtoken");
                        String qktime=result.getDataString("qktime");
                        String qktoken=result.getDataString("qktoken");
                        // This local variable hides the field, so the callback and the saved
                        // record use the mobile returned by the server.
                        String mobile=result.getDataString("mobile");
                        login_type=result.getDataInt("login_type");
                        // The login callback gets uid, vtime, vtoken and mobile. vtime and vtoken
                        // are only passed here and are not stored in DUserInfo.
                        if(DataCenter.getInstance().mLoginCallback!=null){
                            DataCenter.getInstance().mLoginCallback.onSuccess(uid,vtime,vtoken,mobile);
                        }
                        DUserInfo info = new DUserInfo();
                        info.setUsername(mobile);
                        // A masked placeholder is stored instead of the real password.
                        info.setPassword("******");
                        info.setUid(uid);
                        info.setQktime(qktime);
                        info.setQktoken(qktoken);
                        info.setMobile(mobile);
                        info.setType(login_type);

                        // The record is saved through UserUtil and also made the current
                        // DataCenter user before the dialog closes.
                        UserUtil.saveUserInfo(info);
                        DataCenter.getInstance().mUserInfo = info;
                        close();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ToastUtil.showComToast("登录成功");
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

    /**
     * Sends the new password with the three values from the code check.
     */
    protected void resetPasswd(String sms_key, String sms_time, String sms_token) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("password", password);
        map.put("sms_key", sms_key);
        map.put("sms_time", sms_time);
        map.put("sms_token", sms_token);

        HttpUtil.mobileResetPwd(map, new RequestCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                if(result.success()){
                    ToastUtil.showComToast("密码修改成功");

                    // When opened from the game, it logs out through Sakura and closes. Otherwise
                    // it opens UserLoginView and passes the mobile, the new password and an
                    // isUpdatePwd flag.
                    if(isFromGame){
                        Sakura.getInstance().logout();
                        close();
                    }else {
                        Bundle bundle = new Bundle();
                        bundle.putString("mobile", mobile);
                        bundle.putString("newPwd", password);
                        bundle.putBoolean("isUpdatePwd", true);

                        transforView(UserLoginView.class, true, bundle);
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

    /**
     * Signs the request with the uid, qktime and qktoken of the last saved user, so a user must
     * already have been saved through UserUtil.
     */
    protected void doMobileBind(String sms_key, String sms_time, String sms_token) {

        DUserInfo userInfo = UserUtil.getLastUserinfo();

        Map<String, String> map = new HashMap<>();
        map.put("uid", userInfo.getUid());
        map.put("qktime", userInfo.getQktime());
        map.put("qktoken", userInfo.getQktoken());
        map.put("mobile", mobile);
        map.put("password", password);
        map.put("sms_key", sms_key);
        map.put("sms_time", sms_time);
        map.put("sms_token", sms_token);

        HttpUtil.mobileMobileBind(map, new RequestCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                if (result.success()) {
                    try {
                        // The username is set from the local mobile field, while mobile, uid and
                        // the tokens come from the response.
                        DUserInfo boundUserInfo = new DUserInfo();
                        boundUserInfo.setPassword("******");
                        boundUserInfo.setQktime(result.getDataString("qktime"));
                        boundUserInfo.setQktoken(result.getDataString("qktoken"));
                        boundUserInfo.setType(result.getDataInt("login_type"));
                        boundUserInfo.setUsername(mobile);
                        boundUserInfo.setMobile(result.getDataString("mobile"));
                        boundUserInfo.setUid(result.getDataString("uid"));

                        UserUtil.saveUserInfo(boundUserInfo);

                        // The bind callback is only notified when the page was opened from the
                        // game.
                        if(isFromGame){
                            DataCenter.getInstance().mBindMoblieCallback.onBind(mobile);
                        }

                        DataCenter.getInstance().mUserInfo = boundUserInfo;
                        close();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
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
    protected void onAttachedToWindow() {
        // Resets the label and background to the idle look, but leaves the button disabled while a
        // countdown is running, so the label reads "获取" until the next tick. Setting mListener
        // again makes later ticks update this view's button.
        btTimer.setEnabled(!TimeCountMagic.getInstance().isCounting());
        btTimer.setText("获取");
        btTimer.setBackgroundResource(ResourceUtil.getDrawable(getContext(),"shape_solid_light_red_radius5"));
        TimeCountMagic.getInstance().setOnCountingListener(mListener);
        super.onAttachedToWindow();
    }
}
