/*
 * Holds an item's id, name, description and integer parameters, set only by the package-private
 * constructor, and runs a caller's event hooks against the item in a fixed order.
 */
package com.soltarel.item;

public class CItem {
	private String mId = "";
	private String mName = "";
	private String mDesc = "";
	private int[] mParams = null;
	
	CItem(String id, String name, String desc, int[] params) {
		mId = id;
		mName = name;
		mDesc = desc;
		mParams = params;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getDesc() {
		return mDesc;
	}

	public int[] getParams() {
		return mParams;
	}	

	/**
	 * Calls before, do, then after, each with this item; an exception from one hook stops the
	 * later hooks from running.
	 */
	public void applyItem(IItemEvent event) {
		event.beforeApply(this);
		event.doApply(this);
		event.afterApply(this);
	}
	
	public static interface IItemEvent {
		public void beforeApply(CItem item);
		public void doApply(CItem item);
		public void afterApply(CItem item);
	}
}
