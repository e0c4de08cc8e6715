// Stand-in for the Tencent GDT ad SDK: shows no ad.
package com.qq.e.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
