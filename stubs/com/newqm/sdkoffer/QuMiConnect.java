// Stand-in for the QuMi ad SDK: shows no ad.
package com.newqm.sdkoffer;

import android.app.Activity;

public class QuMiConnect {
	public static void ConnectQuMi(Activity act, String appId, String secret) {
	}
}
