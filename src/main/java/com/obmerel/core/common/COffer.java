/*
 * Stores a coin balance under "points" in the "offer" preferences through CStats.
 */
package com.obmerel.core.common;

import android.content.Context;

/**
 * Persistent coins wallet, capped at S_MAX_POINTS.
 */
public class COffer {
	private static final int S_MAX_POINTS = 99999;
	private CStats mStats;

	public COffer(Context ctx) {
		mStats = new CStats(ctx, "offer");
	}

	public synchronized int queryPoints() {
		return mStats.getValueInt("points", 0);
	}

	public synchronized void updatePoints(int delta) {
		// The sum is clamped only from above, so 99990 + 20 stores 99999. Both methods hold the
		// object lock, so two concurrent updates cannot overwrite each other.
		mStats.setValueInt("points", Math.min(S_MAX_POINTS, queryPoints() + delta));
	}

	public boolean isFull() {
		return queryPoints() >= S_MAX_POINTS;
	}
}
