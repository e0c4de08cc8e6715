/*
 * Plain data record holding un_code, un_tips, un_link, un_delayed and un_version; the two strings
 * start empty.
 */
package com.soltarel.demo;

public class UPDATE_NODE {
	public int un_code;
	public String un_tips = "";
	public String un_link = "";
	public int un_delayed;
	public int un_version;
}
