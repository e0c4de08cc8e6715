/*
 * Checks that CMainApp.mHttpService reports failures on the main thread, passing the HTTP status
 * (404 for a missing path) or -1 when no connection can be made. request blocks until the fail
 * callback has stored a code other than zero.
 */
package com.obmerel.core.idl;

import static org.junit.Assert.*;

import android.os.Looper;

import com.obmerel.facade.CMainApp;
import com.soltarel.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class CHttpServiceTest {
	/**
	 * An array so the callback can write it; 0 means no callback yet, so until stops only on a
	 * real code.
	 */
	private final int[] mFail = { 0 };
	private boolean mOnMain;

	private void request(String url) {
		mFail[0] = 0;
		IHttpService.IHttpRequest req = CMainApp.mHttpService.createHttpRequest();
		req.addFixedParam("gameid", "104");
		req.requestUrl(url, "", 0, new IHttpService.IHttpRequestEvent() {
			public void onHttpRequestSucc(String resp) {
				fail("unexpected success");
			}

			public void onHttpRequestFail(int code) {
				// The thread check is stored before the code, so it is already set when until sees
				// the code.
				mOnMain = Looper.myLooper() == Looper.getMainLooper();
				mFail[0] = code;
			}
		});
		Host.until(() -> mFail[0] != 0);
		assertTrue(mOnMain);
	}

	@Test
	public void failuresReachTheMainThreadWithTheirCode() {
		GameServer.start();
		request(CMainApp.getRemoteConfigUrl(1008) + "no/such/path.php");
		assertEquals(404, mFail[0]);
		// Nothing listens on port 1 here, so the request cannot connect and reports -1.
		request("http://127.0.0.1:1/config.php");
		assertEquals(-1, mFail[0]);
	}
}
