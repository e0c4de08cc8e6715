/*
 * Forwards info, error and debug messages to android.util.Log only while the static switch is on;
 * it starts on, and setPrintLog changes it for the whole process.
 */
package com.obmerel.core.common;

import android.util.Log;

public class MyLog {
	private static boolean mPrintLog = true;

	public static void setPrintLog(boolean on) {
		mPrintLog = on;
	}

	public static void i(String tag, String msg) {
		if (mPrintLog)
			Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (mPrintLog)
			Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (mPrintLog)
			Log.d(tag, msg);
	}
}
