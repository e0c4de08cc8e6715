/*
 * Runs HTTP requests on a five-thread pool owned by a lazily created singleton. A caller builds a
 * RequestTask, calls init and setListener, and passes it to execute. On a pool thread, run first
 * checks the network type and the stored appkey. sendRequest then builds the URL, encrypts the
 * Bundle's "data" text with a key derived from the appkey, writes it as the body for POST,
 * decrypts the reply and reports through ResponseListener.onResult. The failure paths shown report
 * false with a message instead of throwing, except a missing url.
 */
package com.lanvilio.net.http;

import android.content.Context;
import android.net.Proxy;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvilio.net.crypto.Encryptor;
import com.lanvilio.screen.util.AdHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HttpExecutor {
	private static HttpExecutor instance = null;
	
	/**
	 * With five threads, any sixth concurrent request waits in the pool's queue until a thread
	 * frees up.
	 */
	private ExecutorService pool = null;
	
	/**同一个请求的url集合*/
	private static HashMap<String, Object> pendingUrls = new HashMap<String, Object>();
	
	
	private HttpExecutor(){
		if(pool == null){
			// 创建一个pool, 线程数为5
			pool = Executors.newFixedThreadPool(5);
		}
	}
	
	public static HttpExecutor getInstance(){
		if(instance == null){
			instance = new HttpExecutor();
		}
		return instance;
	}
	
	/**
	 * 执行请求
	 * */
	public void execute(RequestTask request){
		// The Future from submit is discarded, so an exception thrown out of run, such as the
		// missing-url check, stays inside it and never reaches the caller.
		pool.submit(request);
	}
	
	public static final class RequestTask implements Runnable {
		private ResponseListener listener;// 回调监听,运行在非主线程
		private Context context = null;
		private String url = null;
		private Bundle params = null;
		private String method = "POST";
		private boolean cancelled = false;

		/**
		 * 设置监听
		 * 
		 * @param callBack
		 *            回调函数
		 */
		public void setListener(ResponseListener callBack) {
			this.listener = callBack;
		}

		/**
		 * 初始化
		 * */
		public void init(Context context, String method, String url, Bundle params) {
			this.context = context;
			this.method = method;
			this.params = params;
			this.url = url;

			// 该网络类型需要设置系统代理
			if (AdHelper.getNetworkType(context) == 12) {
				// For network type 12 the platform's default proxy is written into JVM-wide system
				// properties, so it affects every later connection in the process, not only this
				// task.
				Properties prop = System.getProperties();
				prop.put("http.proxyHost", Proxy.getDefaultHost());
				prop.put("http.proxyPort", Proxy.getDefaultPort() + "");

			}
		}

		@Override
		public void run() {
			// init must run before the task is executed.
			if (url == null)
				throw new IllegalArgumentException("URL must be init!");
			
			switch (AdHelper.getNetworkType(context)) {
			// Network type 0 ends the task with a failure before any connection is made.
			case 0:
				if (listener != null) {
					listener.onResult(false, "请连接网络");
				}
				return;
			default:
				break;
			}

			// The appkey is both sent as a request header and used to derive the key for
			// encrypting and decrypting.
			String appkey = AdHelper.getPrefString(context, "screen_config", "appkey",
					"00000000000000000000000000000000");
			if (AdHelper.isEmpty(appkey)) {
				if (listener != null) {
					listener.onResult(false, "appkey不能为空");
				}

				return;
			}

			// 查询同样的请求是否已在执行中(结果未使用)
			pendingUrls.containsKey(url);

			sendRequest(method, appkey);
		}

		/**
		 * 发起请求
		 * 
		 * @param method
		 *            请求方法
		 * @param appkey
		 *            应用key
		 */
		private void sendRequest(String method, String appkey) {
			HttpURLConnection conn = null;
			InputStream is = null;
			BufferedReader br = null;

			URL url = null;
			StringBuffer buf = new StringBuffer();

			try {
				// A null Bundle throws and is reported by the generic catch; a missing "data" key
				// appends the text null.
				buf.append(params.get("data"));

				if (method.equals("POST")) {
					url = new URL(this.url);
				} else if (method.equals("GET")) {
					url = new URL(this.url + "?"
							+ (buf.toString().startsWith("&") ? buf.toString().substring(1) : buf.toString()));
				}

				String plainText = "";
				// One leading & is stripped, so data built as &a=1&b=2 is encrypted as a=1&b=2.
				if (buf.toString().startsWith("&")) {
					plainText = buf.toString().substring(1);
				} else {
					plainText = buf.toString();
				}

				// The key derived from appkey encrypts the request and also decrypts the response.
				// A null result ends the request, as a failure, before any connection is opened.
				plainText = Encryptor.encrypt(plainText, Encryptor.deriveKey(appkey));
				
				if (plainText == null) {
					if (listener != null) {
						listener.onResult(false, "访问数据异常");
					}
					return;
				}

				if (method.equals("POST")) {

					conn = (HttpURLConnection) url.openConnection();

					conn.addRequestProperty("appkey", appkey);
					conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

					conn.setRequestMethod("POST");
					conn.setDoOutput(true);

					conn.setConnectTimeout(120000);// 两分钟超时
					conn.setReadTimeout(30000);// 30秒超时

					// 发送post数据
					OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
					BufferedWriter wr = new BufferedWriter(osw);
					wr.write(plainText);
					// Closing the writer flushes the body before getInputStream sends the request
					// and waits for the reply.
					wr.close();
				} else if (method.equals("GET")) {

					conn = (HttpURLConnection) url.openConnection();

					conn.addRequestProperty("appkey", appkey);
					conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

					conn.setRequestMethod("GET");
					conn.setDoOutput(false);

					conn.setConnectTimeout(120000);// 两分钟超时
					conn.setReadTimeout(30000);// 30秒超时

				}

				// 读取返回值
				is = conn.getInputStream();
				br = new BufferedReader(new InputStreamReader(is));
				String value = null;
				StringBuilder sb = new StringBuilder();
				// readLine drops line breaks, so a multi-line reply is joined into one string
				// before decryption.
				while ((value = br.readLine()) != null) {
					sb.append(value);
				}

				String body = null;
				if (!AdHelper.isEmpty(sb.toString())) {
					body = Encryptor.decrypt(sb.toString(), Encryptor.deriveKey(appkey));
				}

				// An empty or null decrypted body counts as a failure even when the server
				// answered normally.
				if (!TextUtils.isEmpty(body)) {
					if (listener != null) {
						listener.onResult(true, body);
					}
				} else {
					if (listener != null) {
						listener.onResult(false, "访问数据错误");
					}
				}

			} catch (SocketTimeoutException e) {
				if (listener != null) {
					listener.onResult(false, "连接超时");
				}
				AdHelper.logError(e);
			} catch (SocketException e) {
				if (listener != null) {
					listener.onResult(false, "连接异常");
				}
				// 出现异常
				AdHelper.logError(e);
			} catch (Exception e) {
				// Every other failure lands here, including an HTTP error status, which makes
				// getInputStream throw.
				e.printStackTrace();
				if (listener != null) {
					listener.onResult(false, "访问数据异常");
				}
				AdHelper.logError(e);
			} finally {
				// The finally block runs on every outcome, including the early return after a
				// failed encryption, so each finished task removes its url from the shared map.
				HttpExecutor.pendingUrls.remove(this.url);

				try {
					if (is != null) {
						is.close();
					}
					if (br != null) {
						br.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
				} catch (IOException e2) {
					AdHelper.logError(e2);
				}
			}
		}

	}

	public interface ResponseListener {
		void onResult(boolean success, String result);
	}
}
