/*
 * Creates request objects that collect form parameters and send them in one POST on a new daemon
 * thread, with 10-second connect and read timeouts. The outcome is posted back to the main looper:
 * the body on a 200 reply, otherwise a failure code. A request keeps its parameters, so a second
 * requestUrl sends them again together with any added since.
 */
package com.obmerel.core.idl;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * POSTs the fixed params form-encoded (UTF-8) on a worker thread; the reply goes to the main looper.
 */
public class CHttpService implements IHttpService {
	public IHttpRequest createHttpRequest() {
		return new CHttpRequest();
	}

	private static class CHttpRequest implements IHttpRequest {
		private StringBuilder mBody = new StringBuilder();

		public void addFixedParam(String key, String value) {
			// Pairs after the first are joined with &, so a=1 followed by b=2 gives a=1&b=2.
			if (mBody.length() > 0)
				mBody.append('&');
			mBody.append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
		}

		public void requestUrl(final String url, String s, int n, final IHttpRequestEvent event) {
			// The body is captured now, so parameters added after this call do not go into this
			// request.
			final byte[] body = mBody.toString().getBytes(StandardCharsets.UTF_8);
			Thread t = new Thread() {
				public void run() {
					int code = -1;
					String resp = null;
					HttpURLConnection conn = null;
					try {
						conn = (HttpURLConnection) new URL(url).openConnection();
						conn.setConnectTimeout(10000);
						conn.setReadTimeout(10000);
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream os = conn.getOutputStream();
						os.write(body);
						os.close();
						code = conn.getResponseCode();
						// Only a 200 reply reads a body; any other status keeps resp null and is
						// reported as a failure carrying that status.
						if (code == 200) {
							InputStream is = conn.getInputStream();
							resp = new String(is.readAllBytes(), StandardCharsets.UTF_8);
							is.close();
						}
					} catch (Exception e) {
						// Any exception, timeouts included, is reported as -1.
						code = -1;
					} finally {
						if (conn != null)
							conn.disconnect();
					}
					final int fCode = code;
					final String fResp = resp;
					if (event != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								// Success is decided by a non-null body, so a 200 reply with an
								// empty body still counts as success.
								if (fResp != null)
									event.onHttpRequestSucc(fResp);
								else
									event.onHttpRequestFail(fCode);
							}
						});
					}
				}
			};
			// A daemon thread does not keep the process alive.
			t.setDaemon(true);
			t.start();
		}
	}
}
