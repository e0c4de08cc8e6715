// Stand-in for the old AdMob SDK: shows no ad.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
