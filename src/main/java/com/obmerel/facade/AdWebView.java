/*
 * A WebView that hands every link the page tries to follow to an outside app via ACTION_VIEW
 * instead of loading it, and runs an optional callback when a page finishes.
 */
package com.obmerel.facade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdWebView extends WebView {
	/**
	 * Package-visible so that DZSpot can set it after construction.
	 */
	Runnable mOnPageFinished = null;

	public AdWebView(Context context) {
		super(context);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				// Returning true stops the WebView from loading the url itself.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (mOnPageFinished != null) {
					mOnPageFinished.run();
				}
			}
		});
	}
}
