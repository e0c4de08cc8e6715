/*
 * Keeps a static list of ad nodes that resetConfig replaces under the class lock.
 */
package com.obmerel.facade;

import java.util.ArrayList;

/**
 * The second banner slot's nodes ("adview_ex_nodes"), kept in its own list as AdLayout keeps its
 * own; null (an ad-removal prop) empties it.
 */
public class AdLayoutEx {
	private static final ArrayList<AD_NODE> mAdNodes = new ArrayList<AD_NODE>();

	public static synchronized void resetConfig(ArrayList<AD_NODE> nodes) {
		// The entries are copied into the static list, so later changes to the caller's list do
		// not reach it.
		mAdNodes.clear();
		if (nodes != null) {
			mAdNodes.addAll(nodes);
		}
	}
}
