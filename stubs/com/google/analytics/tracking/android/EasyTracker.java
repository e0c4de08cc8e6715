// Stand-in for the Google Analytics EasyTracker: records nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {
	private static final EasyTracker mInstance = new EasyTracker();

	public static EasyTracker getInstance() {
		return mInstance;
	}

	public void activityStart(Activity act) {
	}

	public void activityStop(Activity act) {
	}
}
