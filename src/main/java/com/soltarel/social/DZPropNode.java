/*
 * Plain mutable record of one prop: id, name, description, icon id, two prices, a discount
 * defaulting to 1, and a count.
 */
package com.soltarel.social;

public class DZPropNode {
	public String dz_prop_id = "";
	public String dz_prop_name = "";
	public String dz_prop_desc = "";
	public int dz_prop_icon = 0;
	public float dz_prop_price = 0f;
	public float dz_prop_discount = 1f;
	public float dz_prop_price2 = 0f;
	public int dz_prop_num = 0;
}
