/*
 * Base share handler. prepare stores the activity, socialId and config. doShare copies the share
 * map's fields into protected fields and computes has-flags that subclasses can read. The
 * lifecycle hooks do nothing here.
 */
package com.s.plugin.share.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.s.core.plugin.share.SIShareFinal;

import java.util.Map;

import org.json.JSONObject;

public class ShareBase implements SIShareFinal{
	
	/**
	 * Stays -1 until prepare runs; the wrapper matches handlers by this value.
	 */
	public int socialId = -1;
	protected JSONObject params;
	protected Activity activity;
	/**
	 * Holds the target code of the last doShare call.
	 */
	public int shareTo = -1;
	protected boolean hasText;
	protected boolean hasImage;
	protected boolean hasLink;
	protected boolean hasThumb; //是否有缩略图
	protected String  text;
	protected String  title;
	protected String  description;
	protected Bitmap  imageData;
	protected String  imageUrl;
	protected String  imageLocalPath;
	private   final int defaultFlags = 32;
	protected String  linkUrl;
	protected String  extend;
	protected Bitmap thumbImageData;
	protected String thumbImageUrl;
	protected String thumbImageLocalPath;
	
	/**分享平台onNewIntent的回调*/
	public void onNewIntent(Intent intent) {}
	
	/**分享平台onActivityResult的回调*/
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	
	/**初始化分享平台相关信息*/
	public boolean prepare(Activity activity, int socialId, JSONObject params) {
		this.activity = activity;
		this.socialId = socialId;
		this.params = params;
		// Always true here. A false result makes the wrapper drop the handler.
		return true;
	}
	
	/**分享资源*/
	public void doShare(Map<String, Object> shareParams, int to) {
		// The keys are fixed strings. A missing key sets its field to null, which overwrites the
		// previous share's value. A value of the wrong type throws ClassCastException.
		title         = (String)shareParams.get("title");
		text          = (String)shareParams.get("text");
		description   = (String)shareParams.get("description");
		imageData     = (Bitmap)shareParams.get("imageData");
		imageUrl      = (String)shareParams.get("imageURL");
		imageLocalPath = (String)shareParams.get("imageLocalPath");
		thumbImageData = (Bitmap)shareParams.get("thumbImageData");
		thumbImageUrl  = (String)shareParams.get("thumbImageURL");
		thumbImageLocalPath = (String)shareParams.get("thumbImageLocalPath");
		linkUrl       = (String)shareParams.get("linkURL");
		extend        = (String)shareParams.get("extend");
		hasText = null != text && text.length() > 0;
		// Any one of the three sources is enough, because && binds tighter than ||. For example,
		// only imageURL="x" makes hasImage true.
		hasImage = null != imageData && imageData.getByteCount() > 0 || null != imageLocalPath && imageLocalPath.length() > 0 || null != imageUrl && imageUrl.length() > 0;
		hasThumb = null != thumbImageData && thumbImageData.getByteCount() > 0 || null != thumbImageLocalPath && thumbImageLocalPath.length() > 0 || null != thumbImageUrl && thumbImageUrl.length() > 0;
		hasLink = null != linkUrl && linkUrl.length() > 0;
		
		shareTo = to;
	}
}
