package com.soltarel.social;

import android.content.Context;

import com.obmerel.core.common.CPluginManager;
import com.obmerel.core.common.CStats;

public class DZSocialStats extends CStats {
	private static DZSocialStats mInstance = null;
	private final Context mCtx;

	private DZSocialStats(Context ctx) {
		super(ctx, "dz_social");
		mCtx = ctx;
	}

	// Bound to the app's context: a new application (a new host run) gets its own store.
	public static synchronized DZSocialStats getInstance() {
		Context ctx = CPluginManager.getInstance().getMainContext();
		if (mInstance == null || mInstance.mCtx != ctx) {
			mInstance = new DZSocialStats(ctx);
		}
		return mInstance;
	}
}
