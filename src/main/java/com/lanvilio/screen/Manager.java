package com.lanvilio.screen;

import android.app.Activity;

import com.lanvilio.screen.util.AdHelper;

public class Manager {
	private static Manager mInstance = null;
	private int mDlModel = 0;

	public static synchronized Manager getInstance() {
		if (mInstance == null) {
			mInstance = new Manager();
		}
		return mInstance;
	}

	public void init(Activity act, String appKey) {
		AdHelper.putPrefString(act, "screen_config", "appkey", appKey);
	}

	public void setDlModel(Activity act, int mode) {
		mDlModel = mode;
	}

	public void showAds(Activity act) {
	}
}
