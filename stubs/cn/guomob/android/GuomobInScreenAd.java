// Stand-in for the Guomob ad SDK: shows no ad.
package cn.guomob.android;

import android.app.Activity;

public class GuomobInScreenAd {
	public GuomobInScreenAd(Activity act, String appKey) {
	}

	public void InScreenAd() {
	}
}
