/*
 * Two callbacks, each given an item id and an item number.
 */
package com.soltarel.linker;

public interface OnToolsChangeListener {
	public void onTipChanged(int itemId, int itemNumber);
	public void onRefreshChanged(int itemId, int itemNumber);
}
