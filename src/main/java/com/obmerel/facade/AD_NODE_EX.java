/*
 * Plain data record for an ad source entry, with a type, three string parameters and a weight.
 */
package com.obmerel.facade;

public class AD_NODE_EX {
	public String ad_type;
	public String ad_param1;
	public String ad_param2;
	public String ad_param3;
	public int ad_weight;
}
