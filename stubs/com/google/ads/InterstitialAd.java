// Stand-in for the old AdMob SDK: shows no ad.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private AdListener mListener;

	public InterstitialAd(Activity act, String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (mListener != null) mListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		});
	}

	/**
	 * Always false; AdMob's is true once an ad loads.
	 */
	public boolean isReady() {
		return false;
	}

	public void show() {
	}
}
