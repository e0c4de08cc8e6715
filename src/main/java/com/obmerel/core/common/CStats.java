/*
 * Wraps one named private SharedPreferences file. Each setter opens its own editor and commits
 * with apply, so writes reach disk asynchronously but later reads see them at once.
 */
package com.obmerel.core.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent key/value store on SharedPreferences.
 */
public class CStats {
	private SharedPreferences mPrefs;

	public CStats(Context ctx, String prefsName) {
		mPrefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public int getValueInt(String key, int def) {
		// SharedPreferences.getInt throws ClassCastException if the key holds another type.
		return mPrefs.getInt(key, def);
	}

	public String getValueStr(String key, String def) {
		return mPrefs.getString(key, def);
	}

	public boolean getValueBool(String key, boolean def) {
		return mPrefs.getBoolean(key, def);
	}

	public void setValueInt(String key, int v) {
		mPrefs.edit().putInt(key, v).apply();
	}

	public void setValueStr(String key, String v) {
		mPrefs.edit().putString(key, v).apply();
	}

	public void setValueBool(String key, boolean v) {
		mPrefs.edit().putBoolean(key, v).apply();
	}
}
