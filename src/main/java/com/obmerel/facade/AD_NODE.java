/*
 * Plain data record for one ad source entry, with its type, ids, weight and a clickable flag.
 */
package com.obmerel.facade;

public class AD_NODE {
	public String ad_type;
	public String ad_id;
	public String ad_sec;
	public int ad_weight;
	public boolean ad_virtual_clickable;
}
