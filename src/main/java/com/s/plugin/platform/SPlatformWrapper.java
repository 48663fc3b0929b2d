/*
 * Adapts the Sakura account, payment and anti-addiction SDK and Tencent XG push to the
 * PlatformBase contract. initSDK reads jsonSDKParams, sets up and starts Sakura, registers a
 * logout listener, reports init success, and then registers push if the manifest carries XG keys.
 * Login, account switch, payment, role updates and anti-addiction each call the Sakura singleton,
 * mostly on the UI thread. Their results come back through the base class's do*Success and
 * do*Failure methods. The logout listener and doLogin share the isQuickLogin flag, and the push
 * callback fills xgPushToken for getCustomRequestParams. The nested listener classes are dialog
 * button handlers that report init, login or logout outcomes or reset the wrapper.
 */
package com.s.plugin.platform;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.s.core.base.Logger2;
import com.s.core.base.SdkConfig;
import com.s.core.notification.SNotificationCenter;
import com.s.plugin.platform.base.PlatformBase;
import com.s.plugin.platform.message.Messages;
import com.s.plugin.platform.model.PayOrder;
import com.s.plugin.platform.model.PlatformErrors;
import com.telriro.sdk.Sakura;
import com.telriro.sdk.callback.AntiAddictionCallback;
import com.telriro.sdk.callback.BindMoblieCallback;
import com.telriro.sdk.callback.InitCallback;
import com.telriro.sdk.callback.LoginCallback;
import com.telriro.sdk.callback.LogoutCallback;
import com.telriro.sdk.callback.PayCallback;
import com.telriro.sdk.entity.PayParams;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SPlatformWrapper extends PlatformBase
{
    private String qqAppid;
    /**
     * Like qqAppid, this falls back to an empty string when the key is missing from jsonSDKParams,
     * so Sakura.init gets "" rather than null.
     */
    private String wxAppid;
    private String appKey;
    /**
     * Stays null until XG push registration succeeds; until then getCustomRequestParams leaves it
     * out.
     */
    private String xgPushToken;

    /**
     * Passed to Sakura.login as its quick-login flag. The logout listener clears it and doLogin
     * sets it back after starting a login, so only the first login after a logout runs with false.
     */
    private Boolean isQuickLogin = true;

    /**
     * Keeps the default until initSDK reads channel_key.
     */
    private String mChannelKey = "hta";

    @Override
    public String getPlatformKey()
    {
        return mChannelKey;
    }

    @Override
    public String getPlatformSDKVersion()
    {
        return "4.0";
    }

    @SuppressLint("NewApi")
    @Override
    protected void initSDK()
    {
        // These reads come before the early return, so every initSDK call refreshes the channel
        // key, even once init has succeeded.
        mChannelKey = jsonSDKParams.optString("channel_key", "hta");

        String v2ApiUrl = jsonSDKParams.optString("v2_api_url");

        // Setup is skipped only when it was both called and succeeded. After a failed init, every
        // step runs again, including registering the logout listener and push.
        if (isDidCallInitSDK && isInitSucceed)
        {
            return;
        }
        isDidCallInitSDK = true;

        try
        {
            // getString throws when app_key is absent, which skips the two lines below. appKey,
            // qqAppid and wxAppid then keep their earlier values, which are null on the first
            // call.
            appKey = jsonSDKParams.getString("app_key");
            qqAppid = jsonSDKParams.optString("qq_app_id", "");
            wxAppid = jsonSDKParams.optString("wx_app_id", "");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        Sakura.getInstance().setDebug(SdkConfig.getInstance().isDebug());

        // Sakura's API URL is changed only when v2_api_url is set and non-empty.
        if (!TextUtils.isEmpty(v2ApiUrl)) {
            Sakura.getInstance().setApiUrl(v2ApiUrl);
        }

        // A failure reported here marks init as failed, so the next doLogin retries initSDK.
        Sakura.getInstance().init(appKey, qqAppid, wxAppid, getActivity(), new InitCallback() {
            @Override
            public void onSuccess() {
                // 平台SDK初始化成功
            }

            @Override
            public void onFail(int code, String msg) {
                // 平台SDK初始化失败
                doInitSDKFailure(Messages.errorMessage(msg));
            }
        });

        // Reports an account-switch logout and makes the next doLogin ask for a non-quick login.
        Sakura.getInstance().registerOnLogoutListener(new LogoutCallback() {
            @Override
            public void onLogout() {
                Logger2.debug("收到登出回调");
                isQuickLogin = false;
                doAccountSwitchLogoutSuccess();
            }
        });

        // Init success is reported here, without waiting for the init callback (a failure it
        // reports later takes its place). The early returns in the push block below cannot undo it.
        doInitSDKSuccess();

        {
            // Push setup: the access ID and key come from the application's manifest meta-data.
            int xgAccessId = 0;
            String xgAccessKey = null;
            try
            {
                ApplicationInfo info = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
                if (info==null||info.metaData==null) {
                    // This return, and the one below, end initSDK early. Sakura init and the
                    // success report have already happened, so only push registration is skipped.
                    return;
                }

                // getInt returns 0 for a missing key and getString returns null, so the check
                // below covers absent entries as well as empty ones.
                xgAccessId = info.metaData.getInt("XG_V2_ACCESS_ID");
                xgAccessKey = info.metaData.getString("XG_V2_ACCESS_KEY");
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            if (xgAccessId==0 || TextUtils.isEmpty(xgAccessKey))
            {
                return;
            }

            XGPushConfig.enableDebug(getActivity(), isDebug);

            String xm_appId = null;
            String xm_appKey = null;
            String mz_appId = null;
            String mz_appKey = null;

            // The "push" array holds objects with vendor, appId and appKey. A later entry for the
            // same vendor overwrites an earlier one. If an entry lacks appId or appKey, getString
            // throws and ends the loop, keeping whatever was set before it.
            JSONObject sdkDefinedParams = SdkConfig.getInstance().loadSdkParams(getActivity());
            if(sdkDefinedParams != null && sdkDefinedParams.has("push")){
                try
                {
                    JSONArray pushInfo = sdkDefinedParams.getJSONArray("push");
                    for(int i=0; i < pushInfo.length(); i++){
                        JSONObject pi = pushInfo.getJSONObject(i);
                        String vendor=pi.optString("vendor",null);
                        if("xiaomi".equalsIgnoreCase(vendor)){
                            xm_appId=pi.getString("appId");
                            xm_appKey=pi.getString("appKey");
                        }else if("meizu".equalsIgnoreCase(vendor)){
                            mz_appId=pi.getString("appId");
                            mz_appKey=pi.getString("appKey");
                        }
                    }
                }catch (JSONException  e){
                    e.printStackTrace();
                }
            }

            // Xiaomi push is configured only when both its ID and key are non-empty. The same rule
            // applies to Meizu below.
            if(xm_appId != null && xm_appKey != null && !TextUtils.isEmpty(xm_appId) && !TextUtils.isEmpty(xm_appKey)){
                Log.e("Push", "设置小米推送");
                XGPushConfig.setMiPushAppId(getActivity(), xm_appId);
                XGPushConfig.setMiPushAppKey(getActivity(), xm_appKey);
            }

            if(mz_appId != null && mz_appKey != null && !TextUtils.isEmpty(mz_appId) && !TextUtils.isEmpty(mz_appKey)){
                Log.e("Push", "设置魅族推送");
                XGPushConfig.setMzPushAppId(getActivity(), mz_appId);
                XGPushConfig.setMzPushAppKey(getActivity(), mz_appKey);
            }

            // Other push channels are enabled even when no vendor keys were found.
            XGPushConfig.enableOtherPush(getActivity(), true);
            XGPushManager.registerPush(getActivity(), new XGIOperateCallback() {

                @Override
                public void onSuccess(final Object data, final int flag) {
                    // The registration result is kept as its string form and sent later through
                    // getCustomRequestParams.
                    xgPushToken = data.toString();
                }

                @Override
                public void onFail(final Object data, final int errCode, final String msg) {
                    Log.e("Push", "注册推送失败，" + msg);
                }
            });
        }
    }

    @Override
    public void doLogin()
    {
        super.doLogin();

        isDidCallLogin = true;
        // If init has not succeeded, this call retries init and does not start a login itself.
        if (!isInitSucceed)
        {
            //初始化失败，重试初始化
            initSDK();
        }
        else
        {
            // Read here: on another thread the runnable runs after the reset below.
            final boolean quickLogin = isQuickLogin;
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // A cancel maps to loginCancel. onSuccess does not call doLoginSuccess; it
                    // passes the SDK's uid, time and token, with appKey as "pubkey", to
                    // doLoginVerify.
                    Sakura.getInstance().login(quickLogin, getActivity(), new LoginCallback() {
                        @Override
                        public void onCancel() {
                            doLoginFailure(PlatformErrors.loginCancel());
                        }

                        @Override
                        public void onSuccess(String uid, String vtime, String vtoken, String mobile) {
                            Logger2.debug("收到登录成功的回调");

                            //登录签名验证
                            Map<String,String> verifyParams = new HashMap<String,String>();
                            verifyParams.put("pubkey",appKey);
                            verifyParams.put("uid",uid);
                            verifyParams.put("time",vtime);
                            verifyParams.put("token",vtoken);
                            doLoginVerify(verifyParams);

                            // The phone number is announced only when the SDK returns a non-empty
                            // one. It uses the same GET_PHONENUM_SUCCESS event as
                            // bindingPhoneNumber.
                            if (mobile != null && mobile.length() > 0) {
                                //获取电话号码成功
                                SNotificationCenter.getInstance().post("GET_PHONENUM_SUCCESS", mobile);
                            }
                        }
                    });
                }
            });
            isQuickLogin = true;
        }
    }

    @Override
    public void doAccountSwitch()
    {
        super.doAccountSwitch();
        // Only asks Sakura to log out; this method reports no result itself. The logout listener
        // registered in initSDK handles Sakura's logout callback.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Sakura.getInstance().logout();
            }
        });
    }

    @Override
    protected void doPay(PayOrder order)
    {
        // Apart from orderNo, the values come from payInfo and roleInfo, which must already be
        // set. The order number goes into both extra and ordernoApp. Numbers become strings by
        // concatenation; for example, amount 6 becomes "6".
        final PayParams params = new PayParams();
        params.amount = payInfo.amount + "";
        params.productDesc = payInfo.productDesc;
        params.roleId = roleInfo.roleId;
        params.roleName = roleInfo.roleName;
        params.roleLevel = roleInfo.roleLevel + "";
        params.roleVipLevel = roleInfo.roleVipLevel + "";
        params.zoneId = roleInfo.zoneId;
        params.zoneName = roleInfo.zoneName;
        params.extra = order.orderNo;
        params.ordernoApp = order.orderNo;
        params.productId = payInfo.productId;
        params.productName = payInfo.productName;
        // The params are built before this runnable so it can capture them as a final local.
        // Success, failure and cancel map to doPaySuccess, payFailure(msg) and payCancel.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Sakura.getInstance().pay(params, getActivity(), new PayCallback() {
                    @Override
                    public void onSuccess() {
                        doPaySuccess();
                    }

                    @Override
                    public void onFail(String msg) {
                        doPayFailure(PlatformErrors.payFailure(msg));
                    }

                    @Override
                    public void onCancel() {
                        doPayFailure(PlatformErrors.payCancel());
                    }
                });
            }
        });
    }

    @Override
    protected Map<String, String> getCreatePayOrderParams()
    {
        Map<String,String> orderParams = new HashMap<String,String>();

        // super.getCreatePayOrderParams is called twice, and the map returned by the second call
        // is the one that gets product_id. A fresh map is used only when the base returns null.
        if (super.getCreatePayOrderParams() != null) {
            orderParams = super.getCreatePayOrderParams();
        }

        orderParams.put("product_id",payInfo.productId);

        return orderParams;
    }

    @Override
    public void setRoleInfo(Map<String, String> roleInfo)
    {
        // super runs first so that this.roleInfo already holds the new values. Only the role name
        // and level are forwarded, with the level as a string; for example, 12 becomes "12".
        super.setRoleInfo(roleInfo);

        //SDK需要角色用户信息
        Map<String, String> roleInfoMap = new HashMap<>();
        roleInfoMap.put("roleName", this.roleInfo.roleName);
        roleInfoMap.put("roleLevel", this.roleInfo.roleLevel + "");

        Sakura.getInstance().setRoleInfo(roleInfoMap);
    }

    @Override
    public void onRoleLevelUpgrade(int level)
    {
        super.onRoleLevelUpgrade(level);

        Sakura.getInstance().onRoleLevelUp(level);
    }

    @Override
    public void onRoleNameUpdate(String roleName)
    {
        super.onRoleNameUpdate(roleName);

        Sakura.getInstance().onRoleNameUp(roleName);
    }

    @Override
    public void doExit()
    {
        super.doExit();

        // Goes straight to doGameExit; no SDK exit step is called here.
        doGameExit();
    }

    @Override
    protected void doPlatformAntiAddiction()
    {
        // Anti-addiction is handled entirely by the Sakura query in showCertificationDialog.
        showCertificationDialog();
    }

    @Override
    public Map<String, String> getCustomRequestParams()
    {
        // Returns an empty map until a push token is known.
        Map<String, String> result = new HashMap<>();
        if (xgPushToken != null) result.put("xg_push_token", xgPushToken);
        return result;
    }

    public void showCertificationDialog() {
        // The query is posted to the main looper. Its string result is passed to Integer.parseInt,
        // which throws NumberFormatException for a non-numeric code.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Sakura.getInstance().antiAddiction(new AntiAddictionCallback() {
                    @Override
                    public void onResult(String code) {
                        doAntiAddictionQuerySuccess(Integer.parseInt(code));
                    }
                });
            }
        });
    }

    public void bindingPhoneNumber() {
        // Unlike the login callback, this does nothing when the returned number is null or empty.
        Sakura.getInstance().bindMoblie(new BindMoblieCallback() {
            @Override
            public void onBind(String mobile) {
                if (mobile != null && mobile.length() > 0) {
                    //绑定手机号成功
                    SNotificationCenter.getInstance().post("GET_PHONENUM_SUCCESS", mobile);
                }
            }
        });
    }

    /**
     * This method and the two below only forward to Sakura and report nothing back to the base
     * class.
     */
    public void updatePassword() {
        Sakura.getInstance().updatePassword();
    }

    public void contactCustomerService() {
        Sakura.getInstance().contactCustomerService();
    }

    public void updatePhoneNumber() {
        Sakura.getInstance().updatePhoneNumber();
    }

    /**
     * Closes the dialog and reports nothing.
     */
    static class DismissClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {
           dialog.dismiss();
        }
    }

    /**
     * The flag is set before doInitSDKSuccess, so later doLogin calls take the login path instead
     * of retrying init.
     */
    static class ConfirmClickListener implements DialogInterface.OnClickListener
    {
        final SPlatformWrapper wrapper;

        ConfirmClickListener( SPlatformWrapper wrapper)
        {
            this.wrapper = wrapper;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();

            wrapper.isInitSucceed = true;

            wrapper.doInitSDKSuccess();

        }
    }

    /**
     * Clearing the flag makes the next doLogin retry initSDK.
     */
    static class CancelInitClickListener implements DialogInterface.OnClickListener
    {
        final SPlatformWrapper wrapper;

        CancelInitClickListener(SPlatformWrapper wrapper)
        {
            this.wrapper = wrapper;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();

            wrapper.isInitSucceed = false;

            wrapper.doInitSDKFailure(Messages.errorMessage("初始化失败"));
        }
    }

    /**
     * Turns a typed account name into a login with that name as uid and saves the name to the
     * given preferences editor.
     */
    static class AccountInputClickListener implements DialogInterface.OnClickListener
    {
        final SPlatformWrapper wrapper;

        private final EditText accountInput;
        private final SharedPreferences.Editor editor;

        AccountInputClickListener(SPlatformWrapper wrapper,
                EditText accountInput, SharedPreferences.Editor editor)
        {
            this.wrapper = wrapper;
            this.accountInput = accountInput;
            this.editor = editor;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();

            String userName = accountInput.getText().toString().trim();
            // The input is trimmed, so whitespace-only input shows the prompt toast and reports no
            // login result at all. toString never returns null, so only the length test matters
            // here.
            if (null != userName && 0 != userName.length())
            {
                editor.putString("_DemoUserName_", userName);
                // commit writes synchronously, so the name is stored before the login is reported.
                editor.commit();

                Map<String,String> params = new HashMap<String,String>();

                params.put("uid", userName);

                wrapper.doLoginSuccess(params);
            }
            else
            {
                Toast.makeText(wrapper.getActivity(),"请输入账号",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Closes the dialog and reports a login failure with the fixed login message.
     */
    static class LoginTipClickListener implements DialogInterface.OnClickListener
    {
        final SPlatformWrapper wrapper;

        LoginTipClickListener(SPlatformWrapper wrapper)
        {
            this.wrapper = wrapper;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();

            wrapper.doLoginFailure(Messages.loginMessage());

        }
    }

    /**
     * Delegates to the base class's reset.
     */
    static class ResetClickListener implements DialogInterface.OnClickListener
    {
        final SPlatformWrapper wrapper;

        ResetClickListener(SPlatformWrapper wrapper)
        {
            this.wrapper = wrapper;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();

            wrapper.reset();
        }
    }

    /**
     * Reports a logout failure with the fixed logout message.
     */
    static class LogoutTipClickListener implements DialogInterface.OnClickListener
    {
        final SPlatformWrapper wrapper;

        LogoutTipClickListener(SPlatformWrapper wrapper)
        {
            this.wrapper = wrapper;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();

            wrapper.doLogoutFailure(Messages.logoutMessage());
        }
    }

    /**
     * The order matters: the logout is reported before doLogin starts a new login, and the toast
     * tells the game to return to its pre-login screen.
     */
    static class SwitchAccountClickListener implements DialogInterface.OnClickListener
    {
        final SPlatformWrapper wrapper;

        SwitchAccountClickListener(SPlatformWrapper wrapper)
        {
            this.wrapper = wrapper;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();

            wrapper.doLogoutSuccess();

            wrapper.doLogin();

            Toast.makeText(wrapper.getActivity(),"切换账号成功，此时SDK会重新调起登录，游戏请返回登录前的页面",Toast.LENGTH_LONG).show();
        }
    }
}
