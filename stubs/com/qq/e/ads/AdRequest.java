// Stand-in for the Tencent GDT ad SDK: shows no ad.
package com.qq.e.ads;

public class AdRequest {
	/**
	 * Ignored in this stub; in the GDT SDK it sets how often the banner refreshes.
	 */
	public void setRefresh(int seconds) {
	}
}
