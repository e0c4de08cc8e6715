/*
 * Shared helpers for the social dialogs: an email format check and toasts with custom layouts.
 * Every toast is posted to the main looper, so callers may be on any thread. showHorn repeats a
 * long toast until the requested duration is used up.
 */
package com.soltarel.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.soltarel.linker.R;
import com.obmerel.core.common.CPluginManager;

import java.util.regex.Pattern;

public class DZSocialCommon {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final int MS_TOAST_LONG = 3500;

	public static boolean isEmailFomatValid(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static void showToast(int resId) {
		showToast(CPluginManager.getInstance().getMainContext().getString(resId));
	}

	public static void showToast(String text) {
		post(R.layout.dz_toast, text, Toast.LENGTH_SHORT);
	}

	public static void showHorn(final String text, final int durationMs) {
		post(R.layout.dz_horn, text, Toast.LENGTH_LONG);
		// Each round shows one toast and reschedules itself with 3500 ms less. For 8000 ms, toasts
		// go out at 0, 3.5 s and 7 s, the last when 1000 ms remain; zero or less still shows one.
		if (durationMs > MS_TOAST_LONG) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					showHorn(text, durationMs - MS_TOAST_LONG);
				}
			}, MS_TOAST_LONG);
		}
	}

	private static void post(final int layout, final String text, final int duration) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The main context is read when the runnable runs, not when it is posted.
				Context ctx = CPluginManager.getInstance().getMainContext();
				View v = LayoutInflater.from(ctx).inflate(layout, null);
				((TextView) v.findViewById(R.id.message)).setText(text);
				Toast toast = new Toast(ctx);
				toast.setView(v);
				toast.setDuration(duration);
				toast.show();
			}
		});
	}
}
