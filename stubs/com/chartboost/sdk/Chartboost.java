// Stand-in for the Chartboost SDK: shows no ad.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {
	private static final Chartboost mInstance = new Chartboost();

	public static Chartboost sharedChartboost() {
		return mInstance;
	}

	public void onStart(Activity act) {
	}

	public void onCreate(Activity act, String appId, String appSignature, Object delegate) {
	}

	public void startSession() {
	}

	public void cacheInterstitial() {
	}

	/**
	 * Empty here, while Chartboost's shows an interstitial.
	 */
	public void showInterstitial() {
	}
}
