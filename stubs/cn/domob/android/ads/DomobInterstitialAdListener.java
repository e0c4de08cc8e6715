// Stand-in for the Domob ad SDK: shows no ad.
package cn.domob.android.ads;

public interface DomobInterstitialAdListener {
	void onInterstitialAdReady();
	void onInterstitialAdPresent();
	void onInterstitialAdLeaveApplication();
	void onInterstitialAdFailed(DomobAdManager.ErrorCode errorCode);
	void onInterstitialAdDismiss();
	void onLandingPageOpen();
	void onLandingPageClose();
}
