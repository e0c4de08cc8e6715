// Stand-in for the InMobi SDK: shows no ad.
package com.inmobi.monetization;

import java.util.Map;

public interface IMInterstitialListener {
	void onShowInterstitialScreen(IMInterstitial ad);
	void onLeaveApplication(IMInterstitial ad);
	void onInterstitialLoaded(IMInterstitial ad);
	void onInterstitialInteraction(IMInterstitial ad, Map<String, String> params);
	void onInterstitialFailed(IMInterstitial ad, IMErrorCode errorCode);
	void onDismissInterstitialScreen(IMInterstitial ad);
}
