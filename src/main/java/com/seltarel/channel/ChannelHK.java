/*
 * A Cocos2d-x channel bridge in which almost every SDK-facing method is an empty stub. Only
 * initSdk keeps state: it stores the host activity. The lifecycle methods only log. The getters
 * return fixed values or the login flag, and the private setLogin is the only code that changes
 * that flag.
 */
package com.seltarel.channel;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ChannelHK {
    /**
     * Set only by initSdk, and stays null until initSdk receives a non-null context.
     */
    private Cocos2dxActivity mActivity;
    /**
     * Lua function handles, where -1 means none is registered; only the two setters below change
     * them.
     */
    protected int mLoginCallbackFunc = -1;
    protected int mLogoutCallbackFunc = -1;
    protected int mPurchaseCallbackFunc = -1;
    protected boolean mInitResult = false;
    protected boolean mIsLogin = false;

    /**
     * A context that is not a Cocos2dxActivity makes the cast throw ClassCastException, while null
     * is ignored and keeps any earlier activity.
     */
    public void initSdk(Context context) {
        if (null != context) {
            mActivity = (Cocos2dxActivity)context;
        }
    }

    private void registerAccountBindCallback() {

    }

    public void doSdkLogin(int luaFunc) {

    }

    public void doSdkPay(String data, int luaFunc) {

    }

    public void doSdkQuit() {

    }

    public void setloginCallbackFunc(int luaFunc) {
        this.mLoginCallbackFunc = luaFunc;
    }

    public void setLogoutCallbackFunc(int logout_callback) {
        this.mLogoutCallbackFunc = logout_callback;
    }

    public void updateRoleInfo(String data) {

    }

    public void callFacebookShare(String data) {

    }

    public void callUserCenter() {

    }

    public void onStart() {
        Log.e("ChannelHK","onStart");
    }

    public void onResume() {
        Log.e("ChannelHK","onResume");
    }

    public void onPause() {
        Log.e("ChannelHK","onPause");
    }

    public void onStop() {
        Log.e("ChannelHK","onStop");
    }

    public void onDestroy() {
        Log.e("ChannelHK","onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("ChannelHK","onActivityResult");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("ChannelHK","onRequestPermissionsResult");
    }

    public void showFloatView(boolean bRet) {
        Log.e("ChannelHK","showFloatView");
    }

    public void enterUserCenter() {

    }

    public String getChannelId() {
        Log.e("ChannelHK","getChannelId");
        return "";
    }

    public String getDeviceId() {
        Log.e("ChannelHK","getDeviceId");
        return "";
    }

    /**
     * Always returns true after logging, whatever mInitResult holds; nothing in this class changes
     * mInitResult from false.
     */
    public boolean getInitResult() {
        Log.e("ChannelHK","getInitResult");
        return true;
    }

    /**
     * Reports mIsLogin, which only the private setLogin writes.
     */
    public boolean isLogin() {
        return mIsLogin;
    }

    private void setLogin(boolean loggedIn) {
        mIsLogin = loggedIn;
    }
}
