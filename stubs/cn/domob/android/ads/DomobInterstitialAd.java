// Stand-in for the Domob ad SDK: shows no ad.
package cn.domob.android.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class DomobInterstitialAd {
	private DomobInterstitialAdListener mListener;

	public DomobInterstitialAd(Activity act, String publisherId, String size) {
	}

	public void setInterstitialAdListener(DomobInterstitialAdListener listener) {
		mListener = listener;
	}

	public void loadInterstitialAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (mListener != null) mListener.onInterstitialAdFailed(DomobAdManager.ErrorCode.NO_FILL);
		});
	}

	public boolean isInterstitialAdReady() {
		// Always false here, while Domob's turns true once an ad loads.
		return false;
	}

	public void showInterstitialAd(Activity act) {
	}
}
