/*
 * Parses a response body as a JSON envelope with errno, errmsg and data fields, and offers typed
 * lookups on the whole object and on the nested data object. parse() runs once in the constructor;
 * getData* methods read dataJson, which is built only when data is non-empty, while the other
 * getters read the top-level object.
 */
package com.telriro.sdk.network;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResult{

	private JSONObject json;
	
	private JSONObject dataJson;
	
	private String resultData;
	
	private int code;
	
	private String msg;
	
	private String data;
	
	public HttpResult(String resultStr){
		this.resultData=resultStr;
		parse();
	}
	
	
	private void parse(){
		try {
			json=new JSONObject(resultData);
			// A missing or null errno gives -1, so success() is true only for errno 0; e.g.
			// {"errno":0,"data":{"id":5}} gives code 0 and getDataInt("id") returns 5.
			code=json.isNull("errno")?-1:json.getInt("errno");
			msg=json.isNull("errmsg")?"":json.getString("errmsg");
			data=json.isNull("data")?"":json.getString("data");
			// data must hold a JSON object; an array or plain string makes this constructor throw,
			// and the catch below resets code to -1 even when errno was 0.
			if(!TextUtils.isEmpty(data)){
				dataJson=new JSONObject(data);
			}
		} catch (Exception e) {
			code=-1;
			msg="服务器出问题了喵~";
			Log.e("1111", TextUtils.isEmpty(e.getMessage())?msg:e.getMessage());
			e.printStackTrace();
		}
	}

	public void setData(String data){
		this.data = data;
	}
	
	public boolean checkData(){
		return !TextUtils.isEmpty(data);
	}
	
	public String getData(){
		return data;
	}
	
	/**
	 * 获取状态码
	 * @return
	 */
	public int getStatusCode(){
		return code;
	}
	
	/**
	 * 获取状态消息
	 * @return
	 */
	public String getMessage(){
		return msg;
	}
	
	public boolean success(){
		return code==0;
	}
	
	/**
	 * The opt* lookups return defaults (0, "", false, NaN or null) for absent keys instead of
	 * throwing.
	 */
	public int getDataInt(String key) throws JSONException{
		return dataJson.optInt(key);
	}
	
	public String getDataString(String key) throws JSONException{
		return dataJson.optString(key);
	}
	
	public long getDataLong(String key) throws JSONException{
		return dataJson.optLong(key);
	}
	
	public double getDataDouble(String key) throws JSONException{
		return dataJson.optDouble(key);
	}
	
	public boolean getDataBoolean(String key) throws JSONException{
		return dataJson.optBoolean(key);
	}
	
	public JSONObject getDataObject(String key) throws JSONException{
		return dataJson.optJSONObject(key);
	}
	
	public int getInt(String key) throws JSONException{
		return json.optInt(key);
	}
	
	public String getString(String key) throws JSONException{
		return json.optString(key);
	}
	
	public long getLong(String key) throws JSONException{
		return json.optLong(key);
	}
	
	public double getDouble(String key) throws JSONException{
		return json.optDouble(key);
	}
	
	public boolean getBoolean(String key) throws JSONException{
		return json.optBoolean(key);
	}
	
	/**
	 * Unlike the other getters this uses getJSONObject, which throws JSONException when the key is
	 * missing or not an object.
	 */
	public JSONObject getJsonObject(String key) throws JSONException{
		return json.getJSONObject(key);
	}
	
	public JSONArray getDataArray(String key) throws JSONException{
		return dataJson.optJSONArray(key);
	}
	
	@Override
	public String toString() {
		return resultData==null?"":resultData;
	}

}
