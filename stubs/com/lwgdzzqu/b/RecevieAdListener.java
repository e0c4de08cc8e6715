// Stand-in for the Doumob ad SDK: shows no ad.
package com.lwgdzzqu.b;

public interface RecevieAdListener {
	void onSucessedRecevieAd(AdBanner adBanner);
	void onFailedToRecevieAd(AdBanner adBanner);
}
