/*
 * Sends a POST through the shared HttpExecutor and turns the reply into a JSONObject for a
 * subclass. post stores the context, builds a RequestTask and hands it to the pool. The listener
 * runs on a pool thread, not the main thread. It records errorMessage when the transfer or the
 * parsing fails. When the reply parses, onParsed sees the object first, and then the optional
 * Callback's onDone fires.
 */
package com.lanvilio.net.base;

import android.content.Context;
import android.os.Bundle;

import com.lanvilio.net.http.HttpExecutor;
import com.lanvilio.net.http.HttpExecutor.RequestTask;
import com.lanvilio.net.http.HttpExecutor.ResponseListener;
import com.lanvilio.screen.util.AdHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求和返回json数据
 * */

public abstract class JsonRequest {
	private Context context = null;
	JSONObject json = null;
	String errorMessage = null;
	
	
	
	/**
	 * 钩子方法，解析成功后调用
	 * */
	public abstract void onParsed(JSONObject json);
	
	/**
	 * 得到错误信息
	 * */
	public final String getErrorMessage(){
		return errorMessage;
	}
	
	public final Context getContext(){
		return context;
	}

	public final boolean isErrorEmpty(){
		return AdHelper.isEmpty(errorMessage);
	}

	/**
	 * post请求
	 * @param back 回调函数
	 * */
	public final void post(final Context context, final String url, Bundle data, final Callback back){
		this.context = context;
		
		HttpExecutor executor = HttpExecutor.getInstance();
		RequestTask request = new RequestTask();
		request.init(context, "POST", url, data);
		request.setListener(new ResponseListener() {
			@Override
			public void onResult(boolean success, final String jsondata) {
				if(!success){//有错误, 出异常
					JsonRequest.this.errorMessage = jsondata;
					if(back != null){
						back.onDone();
					}
				}else{
					try {
						json = new JSONObject(jsondata);
						// A reply that parses but carries an "error" field still reaches onParsed,
						// so callers check isErrorEmpty to tell success from a reported error.
						errorMessage = json.optString("error", null);
						json.optInt("error_code", 0);
					} catch (JSONException e) {
						AdHelper.logError(e);
						
						// 出错进入异常处理
						json = new JSONObject();
						try {
							json.put("error_code", "-9999");
							errorMessage = "数据格式异常";
							json.put("error", errorMessage);
							if(back != null){
								back.onDone();
							}
							return;
						} catch (JSONException e1) {
							AdHelper.logError(e1);
							// If building that object fails, onDone is not called.
							return;
						}
					}
					
					//一切顺利, 初始化数据
					onParsed(json);
					if(back != null){
						back.onDone();
					}
				}
				
			}
		});
		executor.execute(request);
	}
	
	/**
	 * 请求之后的回调函数
	 * */
	public interface Callback{
		public void onDone();
	}
	
	
}
