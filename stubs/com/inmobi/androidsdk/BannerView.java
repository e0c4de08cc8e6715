// Stand-in for the InMobi SDK: shows no ad.
package com.inmobi.androidsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

public class BannerView extends LinearLayout {
	private BannerViewListener mListener;

	public BannerView(Activity act, int adSize, String appId) {
		super(act);
	}

	public void loadNewAd() {
		// Fails with NO_FILL here, while InMobi's requests an ad.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (mListener != null) mListener.onAdRequestFailed(this, AdRequest.ErrorCode.NO_FILL);
		});
	}

	public void setIMAdListener(BannerViewListener listener) {
		mListener = listener;
	}
}
