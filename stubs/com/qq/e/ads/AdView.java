// Stand-in for the Tencent GDT ad SDK: shows no ad.
package com.qq.e.ads;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {
	public AdView(Activity act, AdSize size, String appId, String posId) {
		super(act);
	}

	/**
	 * Empty in this stub, so no banner ever appears; the GDT SDK requests and shows a banner ad
	 * here.
	 */
	public void fetchAd(AdRequest request) {
	}
}
