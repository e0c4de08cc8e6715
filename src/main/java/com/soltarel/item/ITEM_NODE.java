/*
 * One weighted entry in CItemManager's draw table; ratio is its weight.
 */
package com.soltarel.item;

public class ITEM_NODE {
	public String id;
	public String name;
	public String desc;
	public int ratio;
	public int[] params;
}
