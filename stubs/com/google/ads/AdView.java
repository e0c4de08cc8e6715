// Stand-in for the old AdMob SDK: shows no ad.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

public class AdView extends LinearLayout implements Ad {
	private AdListener mListener;

	public AdView(Activity act, AdSize size, String adUnitId) {
		super(act);
	}

	public void loadAd(AdRequest request) {
		// Always NO_FILL; AdMob's AdView requests a real ad.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (mListener != null) mListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		});
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}
}
