// Stand-in for the InMobi SDK: shows no ad.
package com.inmobi.androidsdk;

import java.util.Map;

public interface BannerViewListener {
	void onAdRequestCompleted(BannerView bannerView);
	void onAdRequestFailed(BannerView bannerView, AdRequest.ErrorCode errorCode);
	void onBannerInteraction(BannerView bannerView, Map<String, String> params);
	void onDismissAdScreen(BannerView bannerView);
	void onLeaveApplication(BannerView bannerView);
	void onShowAdScreen(BannerView bannerView);
}
