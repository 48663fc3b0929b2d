/*
 * Bridges the Cocos2d-x Lua layer to the Spade SDK for login, account switching, exit, payment,
 * role reporting and anti-addiction queries. Lua registers integer function handles and starts SDK
 * calls, and those calls are posted to the UI thread. The SDK answers through one platform
 * listener installed in initHeiTao, whose action code picks which stored handle to call, always by
 * posting to the GL thread through Cocos2dxLuaJavaBridge with a JSON or plain string payload. The
 * constructor must run first, because it sets mActivity and installs the listeners. The host
 * activity forwards its lifecycle events here, and they are passed on to SPluginWrapper.
 */
package com.seltarel.channel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.heitao.framework.SPluginWrapper;
import com.heitao.framework.SpadeSDK;
import com.heitao.framework.SpadeSDKListener;
import com.heitao.framework.platform.SpadeSDKPlatform;
import com.heitao.framework.share.SpadeSDKShare;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelJP {
    /**
     * Set only in the constructor; every method that posts to the UI or GL thread dereferences it.
     */
    private Cocos2dxActivity mActivity;
    static final String TAG = "heitao";
    private static int StoreReviewType_TouchNow = 1;
    private static int StoreReviewType_TouchLater = 2;
    private static int StoreReviewType_TouchRefuse = 3;

    /**
     * Lua function handles, where -1 means none is registered, and each listener branch checks for
     * -1 before calling Lua. heiTaoCallBack is filled by gameExitCallbackFunc,
     * mAntiAddictionCallbackFunc by ctionQuery, and the login and purchase handles also by
     * doSdkLogin and doSdkPay.
     */
    protected int mLoginCallbackFunc = -1;
    protected int mLogoutCallbackFunc = -1;
    protected int mAntiAddictionCallbackFunc = -1;
    protected int heiTaoCallBack = -1;
    protected int mPurchaseCallbackFunc = -1;
    protected int mStoreReviewCallbackFunc = -1;
    protected boolean mInitResult = false;
    /**
     * Written from the Lua-calling thread (doSdkLogin, doSdkQuit, gameSdkQuit), from the GL thread
     * in listener action 3, and directly in the listener for actions 4 and 10; read through
     * isLogin.
     */
    protected boolean mIsLogin = false;

    protected String[] needPermissions = {
            //使用网络权限
            "android.permission.INTERNET",

            //改变网络状态权限
            "android.permission.CHANGE_NETWORK_STATE",

            //改变wifi状态权限
            "android.permission.CHANGE_WIFI_STATE",

            //获取网络信息状态权限
            "android.permission.ACCESS_NETWORK_STATE",

            //获取当前wifi状态权限
            "android.permission.ACCESS_WIFI_STATE",

            //写入外部存储权限
            "android.permission.WRITE_EXTERNAL_STORAGE",

            //读取手机状态
            "android.permission.READ_PHONE_STATE",

            //获取任务信息
            "android.permission.GET_TASKS",

            //允许手机震动
            "android.permission.VIBRATE",

            //获取手机外围存储权限
            "android.permission.READ_EXTERNAL_STORAGE",

            //保持唤醒
            "android.permission.WAKE_LOCK",

            //获取粗略位置
            "android.permission.ACCESS_COARSE_LOCATION",

            //获取精确位置
            "android.permission.ACCESS_FINE_LOCATION",
    };

    /**
     * The context must be a Cocos2dxActivity, or the cast throws ClassCastException. With a null
     * context mActivity stays null and no listener is installed, so the methods that later post
     * runnables need a non-null context here. savedInstanceState is not read.
     */
    public ChannelJP(Context context, Bundle savedInstanceState) {
        if (null != context) {
            mActivity = (Cocos2dxActivity)context;
            Log.e("TAG","onCreate");
            initHeiTao();
        }
    }

    /**
     * Both listeners are installed before SpadeSDK.init, all inside one UI-thread runnable, so any
     * callback produced by init or by later calls finds them already set. Debug mode and the API
     * base URL are also set before init, since init is called last.
     */
    public void initHeiTao()
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dispatches on the action code. Branches that reach Lua repost to the GL thread,
                // because Cocos2d-x Lua state is touched from its GL thread. Actions 1, 2, 5, 6
                // and 14 reach no Lua handle and only feed the log.
                SpadeSDKPlatform.getInstance().setListener(new SpadeSDKListener() {
                    @Override
                    public void onCallBack(int action, final Map<String, String> result) {
                        String msg = null;
                        switch (action) {
                            case 1:
                                msg = "初始化成功回调";
                                Log.e(TAG, msg);
                                break;
                            case 2:
                                msg = "初始化失败回调";
                                Log.e(TAG, msg);
                                break;
                            case 3:
                                // Marks the user logged in, starts an anti-addiction query, then
                                // sends userId, platformId, token and isHoliday to the login
                                // handle as one JSON string.
                                mActivity.runOnGLThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Log.e("heitao登陆成功", String.valueOf(result.get("userId")));
                                        SpadeSDKPlatform.getInstance().doAntiAddictionQuery();
                                        setLogin(true);
                                        // JSONObject.put with a null value removes the key, so any
                                        // field missing from result is simply absent. For example,
                                        // a result of {userId=42, token=t} yields
                                        // {"userId":"42","token":"t"}.
                                        JSONObject json = new JSONObject();
                                        try {
                                            String userId = result.get("userId");
                                            String token = result.get("token");
                                            String platformId = result.get("platformId");
                                            String isHoliday = result.get("isHoliday");
                                            json.put("userId", userId);
                                            json.put("platformId", platformId);
                                            json.put("token", token);
                                            json.put("isHoliday", isHoliday);
                                            String retStr = json.toString();
                                            if(mLoginCallbackFunc != -1)
                                            {
                                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLoginCallbackFunc, retStr);
                                            }
                                        }catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                break;
                            // Clears the flag at once, then reports the string loginFail through
                            // the logout handle rather than the login handle.
                            case 4:
                                Log.e(TAG, "登录失败回调");
                                setLogin(false);
                                mActivity.runOnGLThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if(mLogoutCallbackFunc != -1)
                                        {
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLogoutCallbackFunc, "loginFail");
                                        }
                                    }
                                });
                                break;
                            case 5:
                                Log.e(TAG, "注销成功");
                                break;
                            case 6:
                                Log.e("hietao", "注销失败");
                                break;
                            case 7:
                                // Builds {"ret":"SUCCESS"} and shows a toast in the listener
                                // itself; only the finished string is captured by the GL-thread
                                // runnable.
                                JSONObject json = new JSONObject();
                                try {
                                    Log.e(TAG, "支付成功回调");
                                    json.put("ret", "SUCCESS");
                                    Toast.makeText(mActivity, "支付成功回调！", 1000).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // retStr is effectively final, which lets the anonymous Runnable
                                // capture it.
                                String retStr = json.toString();
                                mActivity.runOnGLThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if(mPurchaseCallbackFunc != -1)
                                        {
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mPurchaseCallbackFunc, retStr);
                                        }
                                    }
                                });
                                break;
                            case 8:
                                // Same shape as action 7 but with ret FAIL. Both actions report
                                // through mPurchaseCallbackFunc, so Lua tells them apart by the
                                // ret field.
                                Log.e(TAG, "支付失败回调11111");
                                JSONObject json1 = new JSONObject();
                                try {
                                    Log.e(TAG, "支付失败回调");
                                    Toast.makeText(mActivity, "支付失败回调", 1000).show();
                                    json1.put("ret", "FAIL");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String retStr1 = json1.toString();
                                mActivity.runOnGLThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if(mPurchaseCallbackFunc != -1)
                                        {
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mPurchaseCallbackFunc, retStr1);
                                        }
                                    }
                                });
                                break;
                            case 9:
                                msg = "第三方平台退出，请直接退出游戏";
                                Log.e(TAG, "第三方平台退出，请直接退出游戏");
                                // finish() followed by System.exit(0) ends the process, so neither
                                // the break nor the debug log after the switch is reached.
                                mActivity.finish();
                                System.exit(0);
                                break;
                            case 10:
                                msg = "游戏自己退出，请调起自己的退出框";
                                Log.e(TAG, "游戏自己退出，请调起自己的退出框");
                                // Clears the flag and sends logoutSuccess to the handle registered
                                // by gameExitCallbackFunc; with none registered it only logs.
                                setLogin(false);
                                mActivity.runOnGLThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if(heiTaoCallBack != -1)
                                        {
                                            Log.e(TAG, "heiTaoCallBack，111111111");
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(heiTaoCallBack, "logoutSuccess");
                                        } else{
                                            Log.e(TAG, "heiTaoCallBack，null");
                                        }
                                    }
                                });
                                break;
                            case 13:
                                msg = "防成谜查询成功回调";
                                Log.e(TAG, "防成谜查询成功回调");
                                // Forwards the SDK's result string unchanged to the handle
                                // registered by ctionQuery, captured as an effectively final
                                // local.
                                String antiAddictionResult = result.get("result");
                                Log.e(TAG, antiAddictionResult);
                                mActivity.runOnGLThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if(mAntiAddictionCallbackFunc != -1)
                                        {
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mAntiAddictionCallbackFunc, antiAddictionResult);
                                        }
                                    }
                                });
                                break;
                            case 14:
                                // Only sets the message for the debug log after the switch.
                                msg = "防成谜查询失败回调";
                                break;
                        }
                        // the login result carries the session token, so it is not logged
                        Log.d(TAG, "msg:" + msg + "\t result:" + (result != null && action != 3 ? result.toString() : null));
                    }
                });

                // Share results are only logged and never reach Lua. For code 0, result must hold
                // a decimal socialId, because Integer.parseInt throws NumberFormatException
                // otherwise.
                SpadeSDKShare.getInstance().setListener(new SpadeSDKListener() {
                    @Override
                    public void onCallBack(int code, final Map<String, String> result) {
                        switch(code){
                            case 0: {
                                int socialId = Integer.parseInt(result.get("socialId"));
                                Log.d(TAG, "分享成功，socialId:" + socialId + "\t" + result.toString());
                                break;
                            }
                            case 1: {
                                Log.e(TAG,result.toString());
                                break;
                            }

                        }
                    }
                });

                Map<String, String> appInfo = new HashMap<String, String>();
                appInfo.put("name", "苍蓝境界");
                appInfo.put("shortName", "cljj");
                appInfo.put("direction", "0");
                SpadeSDK.getInstance().setDebug(false);
                SpadeSDK.getInstance().setApiURL("https://sdk-api.example/");
                SpadeSDK.getInstance().init(mActivity, appInfo);
            }
        });
    }

    /**
     * Only logs; the SDK is initialised by the constructor through initHeiTao.
     */
    public void initSdk(Context context) {
        Log.e("quick","initSdk");
    }

    /**
     * Resets the flag and stores the handle before posting doLogin, so the listener's action 3 or
     * 4 answers this request through the new handle.
     */
    public void doSdkLogin(int luaFunc) {
        Log.e("heitao","doSdkLogin");
        setLogin(false);
        mLoginCallbackFunc = luaFunc;
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                SpadeSDKPlatform.getInstance().doLogin();
                Log.e("quick","调用quick的登陆");
            }
        });
    }

    /**
     * Clears the flag locally and asks the SDK to switch accounts on the UI thread. No handle is
     * stored here, so any outcome arrives only through handles registered earlier.
     */
    public void doSdkQuit() {
        setLogin(false);
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.e("heitao","开始登出");
                SpadeSDKPlatform.getInstance().doAccountSwitch();
            }
        });
    }

    /**
     * Asks the SDK to exit on the UI thread. Replies come back through the listener, where action
     * 9 ends the process and action 10 notifies heiTaoCallBack.
     */
    public void gameSdkQuit() {
        setLogin(false);
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.e("heitao","退出游戏");
                SpadeSDKPlatform.getInstance().doExit();
            }
        });
    }

    public void setloginCallbackFunc(int luaFunc) {
        this.mLoginCallbackFunc = luaFunc;
    }

    public void setLogoutCallbackFunc(int logout_callback) {
        this.mLogoutCallbackFunc = logout_callback;
        if(mLogoutCallbackFunc != -1)
        {
        }
    }

    /**
     * Stores the handle that listener action 10 calls with logoutSuccess.
     */
    public void gameExitCallbackFunc(int luaFunc) {
        this.heiTaoCallBack = luaFunc;
    }

    public void callUserCenter(String data) {

    }

    public boolean isLogin() {
        return mIsLogin;
    }

    private void setLogin(boolean loggedIn) {
        mIsLogin = loggedIn;
    }

    /**
     * Stores the purchase handle first, then builds the SDK order on the UI thread. When the SDK
     * reports no login, it returns without calling the handle, so Lua gets no answer to that
     * request. Malformed JSON throws JSONException, which the catch only prints.
     */
    public void doSdkPay(final String data, int luaFunc) {
        Log.e("heitao","调用支付doSdkPay");
        mPurchaseCallbackFunc = luaFunc;
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if(!SpadeSDKPlatform.getInstance().isLogined())
                    {
                        Log.e("heitao","未登录状态不能调用doPay");
                        return ;
                    }
                    Log.e("heitao","开始支付");
                    Log.e("heitao", data);
                    // optString yields an empty string for a missing key, so absent fields reach
                    // the SDK as empty values rather than nulls.
                    JSONObject json = new JSONObject(data);
                    String serverId = json.optString("serverId");
                    String serverName = json.optString("serverName");
                    String roleName = json.optString("roleName");
                    String roleID = json.optString("roleId");
                    String vipLevel = json.optString("vip");
                    String roleLevel = json.optString("level");
                    String goodsID = json.optString("goodsID");
                    String goodsName = json.optString("goodsName");
                    String count = json.optString("count");
                    String amount = json.optString("amount");
                    String productType = json.optString("productType");
                    String coinName = json.optString("coinName");
                    String coinRate = json.optString("coinRate");
                    String extendInfo = json.optString("extendInfo");
                    String partyName = json.optString("partyName");
                    String balance = json.optString("balance");

                    // Renames Lua keys to the SDK's: goodsID becomes productId, amount becomes
                    // productPrice, serverId becomes zoneId, vip becomes roleVipLevel, and level
                    // becomes roleLevel, while goodsName fills both productName and productDesc.
                    // For example, {"goodsID":"g1","amount":"6"} gives productId g1, productPrice
                    // 6 and every other entry empty.
                    Map<String, String> payInfo = new HashMap<String, String>();
                    payInfo.put("productId", goodsID);
                    payInfo.put("productName", goodsName);
                    payInfo.put("productDesc", goodsName);
                    payInfo.put("productPrice", amount);
                    payInfo.put("productCount", count);
                    payInfo.put("productType", productType);
                    payInfo.put("coinName", coinName);
                    payInfo.put("coinRate", coinRate);
                    payInfo.put("extendInfo", extendInfo);
                    payInfo.put("roleId", roleID);
                    payInfo.put("roleName", roleName);
                    payInfo.put("zoneId", serverId);
                    payInfo.put("zoneName", serverName);
                    payInfo.put("partyName", partyName);
                    payInfo.put("roleLevel", roleLevel);
                    payInfo.put("roleVipLevel", vipLevel);
                    payInfo.put("balance", balance);

                    Log.e("heitao","SpadeSDKPlatform doPay start");
                    SpadeSDKPlatform.getInstance().doPay(payInfo);
                    Log.e("heitao","SpadeSDKPlatform doPay end");
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    public void createRoleSuccessCallback(String data) {

    }

    public void updateRoleInfo(String data) {

    }

    /**
     * Does the parsing and reporting on the UI thread through setUserInfo; data is captured by the
     * runnable as an effectively final parameter.
     */
    public void setRoleInfo(String data)
    {
        Log.e("heitao","设置玩家信息");
        Log.e("heitao",data);
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                setUserInfo(data,true);
            }
        });
    }

    /**
     * Expects JSON whose roleLevel field holds a decimal integer string.
     */
    public void setRoleLevel(String data)
    {
        Log.e("heitao","设置玩家等级");
        Log.e("heitao",data);
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject json=null;
                try {
                    json = new JSONObject(data);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                Log.e("设置玩家等级",data);
                // A parse failure leaves json null and ends the call quietly.
                if (json == null) {
                    return;
                }
                String roleLevel = json.optString("roleLevel");
                // Integer.parseInt throws NumberFormatException when roleLevel is missing
                // (optString gives an empty string) or not numeric. For example,
                // {"roleLevel":"35"} reports level 35.
                SpadeSDKPlatform.getInstance().onRoleLevelUpgrade(Integer.parseInt(roleLevel));
            }
        });
    }

    /**
     * Each lifecycle method is meant to be called by the host activity from its matching callback,
     * and each forwards to SPluginWrapper.
     */
    public void onStart() {
        Log.e("heitao","onStart");
        SPluginWrapper.onStart();
    }

    public void onResume() {
        Log.e("heitao","onResume");
        SPluginWrapper.onResume();
    }

    public void onRestart() {
        Log.e("heitao","onRestart");
        SPluginWrapper.onRestart();
    }

    public void onPause() {
        Log.e("heitao","onPause");
        SPluginWrapper.onPause();
    }

    public void onStop() {
        Log.e("heitao","onStop");
        SPluginWrapper.onStop();
    }

    public void onDestroy() {
        Log.e("heitao","onDestroy");
        SPluginWrapper.onDestroy();
    }

    public void onNewIntent(Intent intent){
        SPluginWrapper.onNewIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfig){
        SPluginWrapper.onConfigurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus){
        SPluginWrapper.onWindowFocusChanged(hasFocus);
    }

    public void onSaveInstanceState(Bundle outState){
        SPluginWrapper.onSaveInstanceState(outState);
    }

    public void onBackPressed(){
        SPluginWrapper.onBackPressed();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("heitao","onActivityResult");
        // These three calls print their own literal names as tag and message, not the argument
        // values.
        Log.e("requestCode","requestCode");
        Log.e("resultCode","resultCode");
        Log.e("data","data");
        SPluginWrapper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forwards first, then checks only the first grant result, so an empty array takes the else
     * branch. Both branches only log.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        SPluginWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            Log.e("quick","onRequestPermissionsResult");
        }
        else{
            Log.e("quick","退出游戏");
        }
    }

    private void initQkNotifiers() {

    }

    /**
     * Reads keys that differ from doSdkPay's: serverID, roleID, vipLevel and roleLevel, plus
     * gem_r, which is sent as balance. Parsing happens before the login check, so malformed JSON
     * is caught and printed even when nobody is logged in.
     */
    public void setUserInfo(String data,boolean bTrue){
        try {
            JSONObject json = new JSONObject(data);
            Log.e("setUserInfo",data);
            String serverId = json.optString("serverID");
            String serverName = json.optString("serverName");
            String roleName = json.optString("roleName");
            String roleID = json.optString("roleID");
            String roleBalance = json.optString("gem_r");
            String vipLevel = json.optString("vipLevel");
            String roleLevel = json.optString("roleLevel");
            String new_user = json.optString("new_user");
            String guild_name = json.optString("guild_name");
            json.optString("guide_id");
            json.optString("createTime");
            json.optString("team_fp");

            // Uses the SDK's own login state rather than mIsLogin.
            if(!SpadeSDKPlatform.getInstance().isLogined())
            {
                Log.e("heitao","未登录状态不能调用setRoleInfo");
                return ;
            }

            Map<String, String> roleInfo = new HashMap<String, String>();
            roleInfo.put("roleId", roleID);
            roleInfo.put("roleName", roleName);
            roleInfo.put("zoneId", serverId);
            roleInfo.put("zoneName", serverName);
            roleInfo.put("partyName", guild_name);
            roleInfo.put("roleLevel", roleLevel);
            roleInfo.put("roleVipLevel", vipLevel);
            roleInfo.put("balance",roleBalance);
            // new_user is passed through unchanged as isNewRole, as whatever string the JSON held.
            roleInfo.put("isNewRole",new_user);
            Log.e("heitao","setRoleInfo start");
            SpadeSDKPlatform.getInstance().setRoleInfo(roleInfo);
            Log.e("heitao","setRoleInfo end");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void eventTutorialComplete(String data) {

    }

    public void eventAchievementUnlock(String data) {

    }

    public void callCustomerService(String data) {

    }

    public void storeReview(int luaFunc) {

    }

    private void onStoreBtnCallback(int type) {

    }

    public void firebaseMessageSwitch(boolean isOpen) {

    }

    /**
     * Callable from any thread, because the dialog is built inside a UI-thread runnable.
     */
    void showAlert(final String message) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "****google: " + message);
                alert("tip: " + message);
            }
        });
    }

    /**
     * Builds an AlertDialog on mActivity, so it has to run on the UI thread, which showAlert
     * arranges. The OK button has no listener and simply dismisses the dialog.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Stores the handle that listener action 13 calls with the anti-addiction result.
     */
    public void ctionQuery(int luaFunc) {
        this.mAntiAddictionCallbackFunc = luaFunc;
    }
}
