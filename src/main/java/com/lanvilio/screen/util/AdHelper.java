/*
 * Small static helpers for the ad code: an empty-string test, error logging under one tag, a
 * network-state code, and reads and writes of private SharedPreferences strings.
 */
package com.lanvilio.screen.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.util.Log;

public class AdHelper {
	private static final String TAG = "AdHelper";

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static void logError(Throwable e) {
		Log.e(TAG, "error", e);
	}

	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No network, or one that is not connected, returns 0; a connected one returns 12 when a
		// default proxy host is set, else 1.
		if (ni == null || !ni.isConnected()) {
			return 0;
		}
		return Proxy.getDefaultHost() != null ? 12 : 1;
	}

	public static String getPrefString(Context context, String name, String key, String def) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, def);
	}

	public static void putPrefString(Context context, String name, String key, String value) {
		// apply writes to disk asynchronously, but a read in the same process sees the new value
		// at once.
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
