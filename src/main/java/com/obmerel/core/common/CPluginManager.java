/*
 * Holds one eagerly created instance whose context is set in CMainApp.onCreate. getMainContext
 * returns null until then, and the audio and app helpers read it.
 */
package com.obmerel.core.common;

import android.content.Context;

/**
 * Holds the application-wide context.
 */
public class CPluginManager {
	private static CPluginManager mInstance = new CPluginManager();
	private Context mMainContext = null;

	public static CPluginManager getInstance() {
		return mInstance;
	}

	public Context getMainContext() {
		return mMainContext;
	}

	public void setMainContext(Context ctx) {
		mMainContext = ctx;
	}
}
