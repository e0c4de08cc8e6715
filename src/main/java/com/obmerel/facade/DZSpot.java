/*
 * A dialog showing a web page as an ad. loadAd points the AdWebView at a url, the page-finished
 * callback marks the ad ready and tells the listener, and dismiss clears ready and reports to the
 * listener. The size is either full screen or a width and height in dp.
 */
package com.obmerel.facade;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DZSpot extends Dialog {
	private AdWebView mWebView = null;
	private DZSpotListener mListener = null;
	private String mAdId = null;
	private boolean mReady = false;

	public DZSpot(Activity ctx, int theme) {
		super(ctx, theme);
		initSpot(ctx, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public DZSpot(Activity ctx, int theme, int width, int height) {
		super(ctx, theme);
		// The width and height are in dp and are converted to pixels here, so 300 dp at density 2
		// gives 600 pixels.
		initSpot(ctx, DP(ctx, width), DP(ctx, height));
	}

	private void initSpot(Activity ctx, int width, int height) {
		mWebView = new AdWebView(ctx);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.mOnPageFinished = new Runnable() {
			@Override
			public void run() {
				mReady = true;
				if (mListener != null) {
					mListener.onReceiveAd(DZSpot.this);
				}
			}
		};
		setContentView(mWebView, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
	}

	private static int DP(Activity ctx, int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				ctx.getResources().getDisplayMetrics()));
	}

	public void setAdListener(DZSpotListener listener) {
		mListener = listener;
	}

	public void loadAd(String adId) {
		mAdId = adId;
		// Ready is reset before the load, so isReady stays false until the new page finishes.
		mReady = false;
		mWebView.loadUrl(adId);
	}

	public void loadAd() {
		// Reloads the last id; before any call to loadAd(String) this passes null.
		loadAd(mAdId);
	}

	public boolean isReady() {
		return mReady;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Every dismiss, including a back press or an outside touch, reaches onDismissScreen.
		mReady = false;
		if (mListener != null) {
			mListener.onDismissScreen(this);
		}
	}

	public interface DZSpotListener {
		void onReceiveAd(DZSpot sourceAd);

		void onDismissScreen(DZSpot sourceAd);
	}
}
