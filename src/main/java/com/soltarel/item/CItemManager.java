/*
 * Holds one shared, synchronized table of weighted items and draws CItem objects from it.
 */
package com.soltarel.item;

import java.util.ArrayList;
import java.util.Random;

/**
 * Weighted random item draw; a draw that falls past the sum of the ratios gives no item.
 */
public class CItemManager {
	private static ArrayList<ITEM_NODE> mItemNodes = new ArrayList<ITEM_NODE>();
	private static int mRatioSum = 0;
	private static Random mRandom = new Random();

	public static synchronized void initItemNodes(ArrayList<ITEM_NODE> nodes, int ratioSum) {
		mItemNodes = new ArrayList<ITEM_NODE>(nodes);
		mRatioSum = ratioSum;
	}

	public static synchronized CItem requestRandomItem() {
		// nextInt needs a positive bound, so an empty or zero total returns no item.
		if (mRatioSum <= 0)
			return null;
		int r = mRandom.nextInt(mRatioSum);
		for (ITEM_NODE node : mItemNodes) {
			// With ratios 3 and 5 and a sum of 10, r 0–2 gives the first item, 3–7 the second and
			// 8–9 nothing.
			if (r < node.ratio)
				return new CItem(node.id, node.name, node.desc, node.params);
			r -= node.ratio;
		}
		return null;
	}
}
