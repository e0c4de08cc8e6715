// Stand-in for the InMobi SDK: shows no ad.
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IMInterstitial {
	public enum State { INIT, READY }

	private IMInterstitialListener mListener;

	public IMInterstitial(Activity act, String appId) {
	}

	public void setIMInterstitialListener(IMInterstitialListener listener) {
		mListener = listener;
	}

	public void loadInterstitial() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (mListener != null) mListener.onInterstitialFailed(this, IMErrorCode.NO_FILL);
		});
	}

	public State getState() {
		// Stays INIT here, while InMobi's reports READY after a load.
		return State.INIT;
	}

	public void show() {
	}
}
