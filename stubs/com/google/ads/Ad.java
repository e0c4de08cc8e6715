// Stand-in for the old AdMob SDK: shows no ad.
package com.google.ads;

public interface Ad {
	void loadAd(AdRequest request);
}
