// Stand-in for the Domob ad SDK: shows no ad.
package cn.domob.android.ads;

import android.content.Context;

public interface DomobAdEventListener {
	Context onDomobAdRequiresCurrentContext();
	void onDomobAdReturned(DomobAdView adView);
	void onDomobAdFailed(DomobAdView adView, DomobAdManager.ErrorCode errorCode);
	void onDomobAdOverlayPresented(DomobAdView adView);
	void onDomobAdOverlayDismissed(DomobAdView adView);
	void onDomobLeaveApplication(DomobAdView adView);
	void onDomobAdClicked(DomobAdView adView);
}
