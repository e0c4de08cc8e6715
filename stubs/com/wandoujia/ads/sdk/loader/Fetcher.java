// Stand-in for the Wandoujia ad SDK: shows no ad.
package com.wandoujia.ads.sdk.loader;

public class Fetcher {
	public enum AdFormat { interstitial }
}
