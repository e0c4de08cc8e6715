/*
 * Lazy singleton of CStats under the name "dz_social", built on the plugin manager's main context
 * at the first getInstance; the method is synchronized, so concurrent first calls still create
 * only one.
 */
package com.soltarel.social;

import android.content.Context;

import com.obmerel.core.common.CPluginManager;
import com.obmerel.core.common.CStats;

public class DZSocialStats extends CStats {
	private static DZSocialStats mInstance = null;

	private DZSocialStats(Context ctx) {
		super(ctx, "dz_social");
	}

	public static synchronized DZSocialStats getInstance() {
		if (mInstance == null) {
			mInstance = new DZSocialStats(CPluginManager.getInstance().getMainContext());
		}
		return mInstance;
	}
}
