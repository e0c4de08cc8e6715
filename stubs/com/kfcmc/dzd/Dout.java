// Stand-in for the Daoyoudao ad SDK: shows no ad.
package com.kfcmc.dzd;

import android.app.Activity;

public class Dout {
	private static final Dout mInstance = new Dout();

	public static Dout getIs(Activity act, String appKey) {
		return mInstance;
	}

	public void lcp(Activity act) {
	}

	public void cfg(Activity act, int a, int b, boolean c, boolean d, boolean e) {
	}

	public void newcfg(Activity act, boolean a, boolean b, int c) {
	}

	public void scp(Activity act) {
	}
}
