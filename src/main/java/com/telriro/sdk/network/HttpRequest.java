/*
 * Runs one HTTP request on its own thread and hands the outcome to a MainThreadHandler built from
 * the caller's RequestCallback. post() or get() sets the method and then goes through the
 * overridden start(), which checks connectivity first. run() builds the query URL, reads the whole
 * body on HTTP 200 and wraps it in an HttpResult; every other outcome becomes onFailure with a
 * code and message.
 */
package com.telriro.sdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.telriro.sdk.Sakura;
import com.telriro.sdk.helper.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class HttpRequest extends Thread {
	
	private String url;
	
	private Map<String,String> params;
	
	private MainThreadHandler mainHandler;
	
	private String jsonParams;
	
	/**
	 * Read by getConnection inside run(), so post() and get() must assign it before calling
	 * start().
	 */
	private String requestMethod="POST"; //默认为POST
	
    public HttpRequest(String url,Map<String,String> params,RequestCallback callback){
    	this.url=url;
    	this.params=params;
    	mainHandler=new MainThreadHandler(callback);
    }
    
    public String getUrl(){
    	return url;
    }
    
    /**
     * Parameters always go into the query string, for POST too; pairs with null values are skipped
     * and values are URL-encoded, so {a="x y", b=null} yields url?a=x+y, while a non-null map
     * whose values are all null leaves a bare trailing "?".
     */
    private String getFullUrl(){
    	if(params!=null){
    		Set<String> keys=params.keySet();
    		StringBuilder sb=new StringBuilder();
    		sb.append("?");
    		boolean isFirst=true;
    		for (String key : keys) {
    			String v=params.get(key);
				if(v!=null){
					if(!isFirst){
						sb.append("&");
					}
					isFirst=false;
					sb.append(key).append("=").append(URLEncoder.encode(v));
				}
			}
    		return url+sb.toString();
    	}else{
    		return url;
    	}
    }
	
	@Override
	public void run() {
		// Defaults reported when an exception occurs before any response code has been read.
		int code=-1;
		String msg="请求失败";
		HttpURLConnection conn=null;
		try{
			String url=getFullUrl();
			conn=getConnection(url);
			//输出
			Logger.d(url);
			conn.connect();
			if (jsonParams != null) {
				byte[] data=jsonParams.getBytes();
				OutputStream os=conn.getOutputStream();
				os.write(data);
				os.flush();
			}
			// Only exactly 200 counts as success; any other status, including other 2xx codes,
			// reports the server's own code and message.
			if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
				InputStream in = conn.getInputStream();
			    ByteArrayOutputStream out=new ByteArrayOutputStream();
			    int len = 0;
			    byte[] buffer = new byte[1024];
			    while ((len = in.read(buffer)) != -1) { 
			    	out.write(buffer, 0, len);  
			    } 
			    in.close();
			    String resultStr=out.toString();
			    out.close();
			    if(TextUtils.isEmpty(resultStr)){
			    	mainHandler.onFailure(-1, "请求失败");
			    	return;
			    }
			    Logger.d(resultStr);
			    mainHandler.onSuccess(new HttpResult(resultStr));
		    }else{
		    	code=conn.getResponseCode();
		    	msg=conn.getResponseMessage();
				mainHandler.onFailure(code, msg);
				Log.d("SDKV3", "code:"+code);
				Log.d("SDKV3", "msg:"+msg);
		    }
		}catch(MalformedURLException e){
			mainHandler.onFailure(code, msg);
			Log.d("SDKV3", "code:"+code);
			Log.d("SDKV3", "msg:"+msg);
			e.printStackTrace();
		}catch(SocketTimeoutException e){
			// Must precede the IOException clause because SocketTimeoutException is its subclass;
			// reached when one of the 10-second timeouts set in getConnection expires.
			mainHandler.onFailure(code, "连接超时");
			Log.d("SDKV3", "code:"+code);
			Log.d("SDKV3", "msg:"+msg);
			e.printStackTrace();
		}catch (IOException e) {
			Log.d("SDKV3", "code:"+code);
			Log.d("SDKV3", "msg:"+msg);
			mainHandler.onFailure(code, msg);
			e.printStackTrace();
		}catch(Exception e){
			Log.d("SDKV3", "code:"+code);
			Log.d("SDKV3", "msg:"+msg);
			mainHandler.onFailure(code, msg);
			e.printStackTrace();
		}finally{
			if(conn!=null){
				conn.disconnect();
			}
		}
	}
	
	public void post(){
		requestMethod="POST";
		start();
	}
	
	public void get(){
		requestMethod="GET";
		start();
	}
	
	/**
	 * Thread.start() may run only once, so each HttpRequest serves a single request; without
	 * connectivity onFailure is invoked from the calling thread and run() never executes.
	 */
	@Override
	public synchronized void start() {
		if(!checkNet()){ //检查网络
			mainHandler.onFailure(-1, "请检查网络是否可用");
			return;
		}
		super.start();
	}
	
	/**
	 * 检查网络
	 * @return
	 */
	private boolean checkNet(){
		// Depends on the Sakura singleton already holding a Context.
		ConnectivityManager cmg=(ConnectivityManager) Sakura.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo= cmg.getActiveNetworkInfo();
		return (networkinfo!=null&&networkinfo.isConnected());
	}
	
	private HttpURLConnection getConnection(String url) throws IOException{
		HttpURLConnection conn=(HttpURLConnection) new URL(url).openConnection();
		//设置超时时间
		conn.setConnectTimeout(10*1000);
		conn.setReadTimeout(10*1000);
	    //设置请求头的编码格式
		conn.addRequestProperty("Charset", "UTF-8");
		conn.addRequestProperty("content-type", "application/json");
		conn.setRequestMethod(requestMethod);
		return conn;
    }

}
