// Stand-in for the InMobi SDK: shows no ad.
package com.inmobi.commons;

import android.app.Activity;

public class InMobi {
	public static void initialize(Activity act, String appId) {
	}
}
