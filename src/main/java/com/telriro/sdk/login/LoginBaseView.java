/*
 * Base class for the pages that a LoginDialog swaps in and out. A subclass inflates its layout by
 * resource name, finds its views by id name, and forwards navigation, closing, success reporting,
 * shaking, the title and button visibility to the owning dialog. An optional Bundle carries the
 * arguments for the page.
 */
package com.telriro.sdk.login;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.telriro.sdk.entity.DUserInfo;
import com.telriro.sdk.utils.ResourceUtil;

public abstract class LoginBaseView extends FrameLayout implements View.OnClickListener {
	protected boolean isLogin = true;
	private Bundle bundle;
	protected View contentView;
	protected LoginDialog loginDialog;
	
	public LoginBaseView(Context context, LoginDialog loginDialog) {
		super(context);
		this.loginDialog = loginDialog;
	}
	
	public void setBundle (Bundle bundle){
		this.bundle = bundle;
	}
	public Bundle getBundle (){
		return bundle;
	}

	/**
	 * If inflating throws, contentView keeps its previous value, which is null at first, so
	 * findView is only usable after a successful inflate.
	 */
	public void setContentView (String name){
		try{
			this.contentView = View.inflate(getContext(), ResourceUtil.getLayout(getContext(), name), this);
		}catch (Exception e){
			e.printStackTrace();
			Toast.makeText(getContext(), "can not inflate layout : " + name + "\n" + e.getMessage() , Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The generic return type lets callers assign the result to any View subtype without a cast,
	 * and a wrong type fails at that assignment.
	 */
	protected <T extends View> T findView (String idName){
		return contentView.findViewById(ResourceUtil.getId(getContext(), idName));
	}
	
	protected void transforView (Class<? extends LoginBaseView> clz){
		loginDialog.showView(clz);
	}
	protected void transforView (Class<? extends LoginBaseView> clz, Bundle bundle){
		loginDialog.showView(clz, bundle);
	}
	
	protected void transforView (Class<? extends LoginBaseView> clz, boolean clearHistory){
		loginDialog.showView(clz, null, clearHistory);
	}
	/**
	 * Unlike the other overloads, this one always passes true as the second argument of showView.
	 */
	protected void transforView (Class<? extends LoginBaseView> clz, boolean clearHistory, Bundle bundle){
		loginDialog.showView(clz, true, bundle, clearHistory);
	}
	
	protected void close(){
		loginDialog.dismiss();
	}
	
	protected void loginSuccess (DUserInfo user, String uid, String vtime, String vtoken, String mobile){
		loginDialog.loginSuccess(user, uid, vtime, vtoken, mobile);
	}
	
	protected void goBackTo (Class<? extends LoginBaseView> clz){
		loginDialog.goBackTo(clz);
	}
	
	protected void onBackPressed(){
		loginDialog.goBack();
	}
	
	/**
	 * Empty hook for subclasses; when it runs is decided by LoginDialog.
	 */
	protected void onShow(){};
	
	@Override
	public abstract void onClick(View v);
	
	/**
	 * The back key is consumed here without navigating; going back goes through onBackPressed,
	 * which asks the dialog for the previous page.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void shake (){
		loginDialog.shake();
	}
	
	public void setTitleText(String title){
		loginDialog.setTitleText(title);
	}
	
	public void setCloseVisiable(int visiable){
		loginDialog.setCloseVisibale(visiable);
	}
	
	public void setBackBtnVisiable(int visiable){
		loginDialog.setBackBtnVisibale(visiable);
	}

	public void setBackVisiable(int visiable){
		loginDialog.setBackVisibale(visiable);
	}

}
