/*
 * Records this activity in CMainApp.mSetting under K_CUR_ACTIVITY when it is created and each time
 * it resumes; getCurActivity reads it back.
 */
package com.obmerel.facade;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's activities: keeps CMainApp's current activity up to date.
 */
public class CBaseActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CMainApp.mSetting.setObject("K_CUR_ACTIVITY", this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Setting it again on resume means the activity in front wins after the user returns from
		// another one.
		CMainApp.mSetting.setObject("K_CUR_ACTIVITY", this);
	}
}
