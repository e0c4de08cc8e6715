// Stand-in for the Wandoujia ad SDK: shows no ad.
package com.wandoujia.ads.sdk;

import android.app.Activity;
import com.wandoujia.ads.sdk.loader.Fetcher;

public class Ads {
	public enum ShowMode { FULL_SCREEN }

	public static void init(Activity act, String appId, String secret) {
	}

	public static void preLoad(Activity act, Fetcher.AdFormat format, String tagId) {
	}

	/**
	 * Always false in this stub; the Wandoujia SDK reports whether a preloaded ad is ready.
	 */
	public static boolean isLoaded(Fetcher.AdFormat format, String tagId) {
		return false;
	}

	public static void showAppWidget(Activity act, Object listener, String tagId, ShowMode mode) {
	}
}
