// Stand-in for the Doumob ad SDK: shows no ad.
package com.lwgdzzqu.b;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

public class AdBanner extends LinearLayout {
	public AdBanner(Activity act) {
		super(act);
	}

	public void setAppKey(String appKey) {
	}

	public void setRecevieAdListener(RecevieAdListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onFailedToRecevieAd(this));
	}
}
