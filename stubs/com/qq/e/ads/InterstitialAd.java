// Stand-in for the Tencent GDT ad SDK: shows no ad.
package com.qq.e.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private InterstitialAdListener mListener;

	public InterstitialAd(Activity act, String appId, String posId) {
	}

	public void setAdListener(InterstitialAdListener listener) {
		mListener = listener;
	}

	/**
	 * Always reports onFail in this stub, never onAdReceive; the GDT SDK reports whether an ad
	 * actually loaded.
	 */
	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (mListener != null) mListener.onFail();
		});
	}

	public void show(Activity act) {
	}
}
