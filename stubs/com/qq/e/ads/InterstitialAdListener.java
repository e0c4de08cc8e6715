// Stand-in for the Tencent GDT ad SDK: shows no ad.
package com.qq.e.ads;

public interface InterstitialAdListener {
	void onBack();
	void onAdReceive();
	void onFail();
}
