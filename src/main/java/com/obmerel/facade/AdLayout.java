/*
 * A horizontal layout that shows one banner ad at a time, choosing the ad network entry from a
 * static, weighted rotation shared by every instance. Each constructor queues a task on one shared
 * background thread. That task moves to the current activity's UI thread, read from
 * CMainApp.mSetting under "K_CUR_ACTIVITY", and calls importAdView. importAdView wraps the
 * network's view in a container, adds it, and then schedules the next refresh: five minutes after
 * a load, or a growing delay after a network reports failure. requestFreshAd allows a rebuild only
 * if more than 30 seconds have passed since the last one, and nothing is shown until resetConfig
 * has supplied nodes.
 */
package com.obmerel.facade;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.InflateException;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.domob.android.ads.DomobAdEventListener;
import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;
import cn.guomob.android.GuomobAdView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.inmobi.androidsdk.BannerView;
import com.inmobi.androidsdk.BannerViewListener;
import com.inmobi.commons.InMobi;
import com.lwgdzzqu.b.AdBanner;
import com.lwgdzzqu.b.RecevieAdListener;
import com.newqm.sdkoffer.QuMiConnect;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdLayout extends LinearLayout
{
	/**
	 * Minimum gap in milliseconds between two accepted calls to requestFreshAd.
	 */
	private static final long MIN_REQUEST_INTERVAL = 30000;
	/**
	 * Copied from the chosen node in importAdView and returned by isVirtualClickable.
	 */
	@SuppressWarnings("unused") private boolean mVirtualClickable = false;
	private String mCurType = "";
	/**
	 * Container for the current network's view; it stays null when the SDK class is missing on the
	 * first load.
	 */
	private View mAdView = null;
	/**
	 * Wall-clock time of the last accepted refresh; starting at 0 lets the first call through.
	 */
	private long mLastRequestTick = 0;
	/**
	 * Retry delay after a failure, doubled on each failure: 10 s, then 20 s, then 40 s; nothing
	 * here sets it back.
	 */
	private int mDelayTime = 10000;
	/**
	 * Holds the layout weakly, so a queued task does not keep a discarded layout alive; if no
	 * activity is stored, nothing loads.
	 */
	static class InitRunnable implements Runnable
	{
		WeakReference<AdLayout> initRef = null;
		
		public InitRunnable(AdLayout ref) {
			initRef = new WeakReference<AdLayout>(ref);
		}
		
		@Override
		public void run() {
			Activity act = (Activity)CMainApp.mSetting.getObject("K_CUR_ACTIVITY", null);
			if (act != null) {
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// get() returns null once the layout is collected; that exception, like
						// any thrown by importAdView, is swallowed here.
						try{
							initRef.get().importAdView();
						}
						catch (Exception ex) {
						}
					}
				});
			}
		}
	}

	/**
	 * One thread shared by all instances; used only to start each layout's first load.
	 */
	private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1); 

	public AdLayout(Context context)
	{
		super(context);
		scheduler.schedule(new InitRunnable(this), 0, TimeUnit.SECONDS); 
	}

	public AdLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		scheduler.schedule(new InitRunnable(this), 0, TimeUnit.SECONDS); 
	}

	public final boolean isVirtualClickable() {
		return mVirtualClickable;
	}

	/**
	 * Example: if a refresh was accepted at T, a call at T+20000 ms is ignored and one at T+30001
	 * ms rebuilds.
	 */
	public void requestFreshAd() {
		long tick = System.currentTimeMillis();
		if (tick - mLastRequestTick > MIN_REQUEST_INTERVAL) {
			mLastRequestTick = tick;
			// The old view is removed before the new one is built, so a failed build leaves the
			// layout empty rather than stale.
			removeAllViews();
			mCurType = "";
			mAdView = null;
			importAdView();
		}
	}
	
	/**
	 * Must run on the UI thread because it creates views; every path that gets past the two early
	 * returns ends by scheduling another refresh.
	 */
	final void importAdView() {
		AD_NODE adNode = requestPreparedAdNode();
		// Returning here schedules no refresh, so rotation stops until requestFreshAd is called
		// again.
		if (null == adNode || 0 >= adNode.ad_id.length()) {
			return;
		}

		Activity act = (Activity)CMainApp.mSetting.getObject("K_CUR_ACTIVITY", null);
		if (null == act) return;
		
		mCurType = adNode.ad_type;
		mVirtualClickable = adNode.ad_virtual_clickable;
		if (mCurType.equalsIgnoreCase("dooziiad")) {
			LinearLayout ll = new LinearLayout(act);
			AdWebView v = new AdWebView(act);
			// Converts 48 dp to pixels for the screen density, e.g. 72 px at density 1.5; for this
			// type ad_id is loaded as a URL.
			float fPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, act.getResources().getDisplayMetrics());
			LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					Math.round(fPx));
			vlp.setMargins(5, 5, 5, 5);
			ll.addView(v, vlp);
			v.setScrollbarFadingEnabled(true);
			v.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			v.getSettings().setJavaScriptEnabled(true);
			v.loadUrl(adNode.ad_id);
			mAdView = ll;
		}
		else if (mCurType.equalsIgnoreCase("admob")) {
			// Each SDK block catches NoClassDefFoundError, so a network library absent at run time
			// leaves mAdView unchanged instead of crashing.
			try {
				AdView v = new AdView(act, AdSize.BANNER, adNode.ad_id);
				AdRequest adRequest = new AdRequest();
				v.loadAd(adRequest);
				if (v != null) v.setAdListener(new AdListener() {
					@Override
					public void onReceiveAd(Ad ad) {
					}
					@Override
					public void onPresentScreen(Ad ad) {
					}
					@Override
					public void onLeaveApplication(Ad ad) {
					}
					@Override
					public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
						// A failed load retries with the growing delay; the normal five-minute
						// timer from the end of importAdView is also pending.
						tryRequestFreshAd(true);
					}
					@Override
					public void onDismissScreen(Ad ad) {
					}
				});
				LinearLayout ll = new LinearLayout(act);
				if (v != null) ll.addView(v, new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				mAdView = ll;
			}
			catch (NoClassDefFoundError ex) {
				ex.printStackTrace();
			}
		}
		else if (mCurType.equalsIgnoreCase("inmobi")) {
			try {
				InMobi.initialize(act, adNode.ad_id);
				BannerView v = new BannerView(act, 15, adNode.ad_id);
				v.loadNewAd();
				if (v != null) v.setIMAdListener(new BannerViewListener() {
					@Override
					public void onAdRequestCompleted(BannerView bannerView) {
					}

					@Override
					public void onAdRequestFailed(BannerView bannerView, com.inmobi.androidsdk.AdRequest.ErrorCode errorCode) {
						tryRequestFreshAd(true);
					}

					@Override
					public void onBannerInteraction(BannerView bannerView, Map<String, String> params) {
					}

					@Override
					public void onDismissAdScreen(BannerView bannerView) {
					}

					@Override
					public void onLeaveApplication(BannerView bannerView) {
					}

					@Override
					public void onShowAdScreen(BannerView bannerView) {
					}
				});
				LinearLayout ll = new LinearLayout(act);
				ll.setGravity(Gravity.CENTER_HORIZONTAL);
				if (v != null) ll.addView(v, new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				mAdView = ll;
			}
			catch (NoClassDefFoundError ex) {
				ex.printStackTrace();
			}
			catch (InflateException e) {
				e.printStackTrace();
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		else if (mCurType.equalsIgnoreCase("domob")) {
			try {
				DomobAdView v = new DomobAdView(act, adNode.ad_id, "320x50");
				RelativeLayout ll = new RelativeLayout(act);
				ll.setHorizontalGravity(RelativeLayout.CENTER_HORIZONTAL);
				ll.setGravity(Gravity.CENTER_HORIZONTAL);
				if (v != null) {
					ll.addView(v, new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					v.setAdEventListener(new DomobAdEventListener() {
						public Context onDomobAdRequiresCurrentContext() { return null; }
						public void onDomobAdReturned(final DomobAdView adview) {}
						public void onDomobAdFailed(final DomobAdView adview, DomobAdManager.ErrorCode errorCode) {
							tryRequestFreshAd(true);
						}
						public void onDomobAdOverlayPresented(final DomobAdView adview) {}
						public void onDomobAdOverlayDismissed(final DomobAdView adview) {}
						public void onDomobLeaveApplication(final DomobAdView adview) {}
						public void onDomobAdClicked(final DomobAdView adview) {}
					});
				}
				mAdView = ll;
			}
			catch (NoClassDefFoundError ex) {
				ex.printStackTrace();
			}
		}
		else if (mCurType.equalsIgnoreCase("doumob")) {
			try {
				AdBanner v = new AdBanner(act);
				if (v != null) {
					// Only this type trims surrounding whitespace from the key.
					v.setAppKey(adNode.ad_id.trim());
					v.setRecevieAdListener(new RecevieAdListener() {
						@Override public void onSucessedRecevieAd(AdBanner adBanner) {}
						@Override public void onFailedToRecevieAd(AdBanner adBanner) {
							tryRequestFreshAd(true);
						}
					});
				}
				LinearLayout ll = new LinearLayout(act);
				if (v != null) ll.addView(v, new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				mAdView = ll;
			}
			catch (NoClassDefFoundError ex) {
				ex.printStackTrace();
			}
		}
		else if (mCurType.equalsIgnoreCase("qumi")) {
			try {
				// This type takes ad_sec as a second credential besides ad_id.
				QuMiConnect.ConnectQuMi(act, adNode.ad_id, adNode.ad_sec);
				com.newqm.sdkoffer.AdView v = new com.newqm.sdkoffer.AdView(act);
				RelativeLayout rl = new RelativeLayout(act);
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
    					LayoutParams.WRAP_CONTENT);
		        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		        v.setLayoutParams(lp2);
				rl.addView(v);
				mAdView = rl;
			}
			catch (NoClassDefFoundError ex) {
				ex.printStackTrace();
			}
		}
		else if (mCurType.equalsIgnoreCase("guomob")) {
			try {
				GuomobAdView v = new GuomobAdView(act, adNode.ad_id);
				RelativeLayout rl = new RelativeLayout(act);
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
    					LayoutParams.WRAP_CONTENT);
		        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		        v.setLayoutParams(lp2);
			    rl.addView(v);
				mAdView = rl;
			}
			catch (NoClassDefFoundError ex) {
				ex.printStackTrace();
			}
		}
		else if (mCurType.equalsIgnoreCase("gdt")) {
			try {
				// Here ad_sec is passed before ad_id.
				com.qq.e.ads.AdView v = new com.qq.e.ads.AdView(act, com.qq.e.ads.AdSize.BANNER,
						adNode.ad_sec,	adNode.ad_id);
				RelativeLayout rl = new RelativeLayout(act);
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				if (v != null) {
					com.qq.e.ads.AdRequest adr = new com.qq.e.ads.AdRequest();
					// Also asks the SDK to refresh on its own every 30 seconds.
					adr.setRefresh(30);
					v.fetchAd(adr);
					v.setLayoutParams(lp2);
					rl.addView(v);
				}
				mAdView = rl;
			}
			catch (NoClassDefFoundError ex) {
				ex.printStackTrace();
			}
		}
		// Every container is forced to full width and wrapped height before it is added to this
		// layout.
		if (mAdView != null) {
			mAdView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			AdLayout.this.addView(mAdView);
		}
		// Runs even when mAdView ended up null, so the rotation keeps moving after a build
		// failure.
		tryRequestFreshAd(false);
	}



	/**
	 * Several timers can be pending at once, for example a failure retry and the five-minute
	 * timer; requestFreshAd's 30 s check drops the ones that fire too close together.
	 */
	private void tryRequestFreshAd(final boolean isFailed) {
		Activity act = (Activity)CMainApp.mSetting.getObject("K_CUR_ACTIVITY", null);
		if (act != null) act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Created on the UI thread, so it binds to that thread's looper and
					// handleMessage runs there.
					Handler h = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							requestFreshAd();
							removeMessages(0);
						}
					};
					if (isFailed) {
						// retry after a failure, doubling the delay each time
						h.sendEmptyMessageDelayed(0, mDelayTime);
						mDelayTime *= 2;
					}
					else {
						// 300000 ms is five minutes, the delay after a load attempt that reported
						// no failure.
						h.sendEmptyMessageDelayed(0, 300000);
					}
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
				catch(Error er) {
					er.printStackTrace();
				}
			}
		});
	}

	
	/**
	 * Static and shared by all layouts; replaced in place by resetConfig.
	 */
	private static ArrayList<AD_NODE> mAdNodes = new ArrayList<AD_NODE>();
	/**
	 * Position in the cycle: index modulo the list size picks the node, and index divided by the
	 * size is the round.
	 */
	private static int mRequestIndex = 0;
	/**
	 * Cycle length, equal to node count times the highest weight; zero turns selection off.
	 */
	public static int MAX_REQUEST_INDEX = 0;

	// weighted round-robin: a node is picked as many times per cycle as its weight
	private AD_NODE requestPreparedAdNode() {
		if (null == mAdNodes || mAdNodes.isEmpty() || 0 >= MAX_REQUEST_INDEX) {
			return null;
		}
		else {
			// Trace with nodes A (weight 2) and B (weight 1), MAX 4: slots 0 and 1 give A and B,
			// slot 2 gives A, slot 3 (B, round 1) is skipped, slots 4 and 5 are skipped, and the
			// index wraps to 0. That yields A B A per cycle.
			int _index = mRequestIndex % mAdNodes.size();
			int _weight = mRequestIndex / mAdNodes.size();
			// The loop ends because MAX_REQUEST_INDEX above zero means some node has positive
			// weight, and round 0 visits it.
			while (mAdNodes.get(_index).ad_weight <= _weight) {
				if (mRequestIndex > MAX_REQUEST_INDEX) {
					mRequestIndex = 0;
					_index = 0;
					_weight = 0;
				}
				else {
					mRequestIndex ++;
					_index = mRequestIndex % mAdNodes.size();
					_weight = mRequestIndex / mAdNodes.size();
				}
			}
			AD_NODE _adNode = mAdNodes.get(_index);
			// Moves past the returned slot so the next call starts at the following one.
			mRequestIndex++;
			return _adNode;
		}
	}

	public static void uninit()
	{
		if (mAdNodes != null && mAdNodes.size() <= 0) {
		}
	}

	/**
	 * Replaces the shared list with the supported types only and drops every other entry silently;
	 * a null argument keeps the old list but sets MAX_REQUEST_INDEX to 0, which stops selection.
	 */
	public static void resetConfig(ArrayList<AD_NODE> adNodes)
	{
		if (null != adNodes) {
			if (mAdNodes != null) {
				mAdNodes.clear();
			}
			else {
				mAdNodes = new ArrayList<AD_NODE>();
			}
			for (int i = 0;	i < adNodes.size(); i ++) {
				String _type = adNodes.get(i).ad_type;
				if (_type.equalsIgnoreCase("dooziiad")
						|| _type.equalsIgnoreCase("admob")
						|| _type.equalsIgnoreCase("inmobi")
						|| _type.equalsIgnoreCase("domob")
						|| _type.equalsIgnoreCase("qumi")
						|| _type.equalsIgnoreCase("doumob")
						|| _type.equalsIgnoreCase("guomob")
						|| _type.equalsIgnoreCase("gdt")) {
					mAdNodes.add(adNodes.get(i));
				}
			}
			int _weight = 0;
			for (int i = 0; i < mAdNodes.size();	i ++) {
				if (mAdNodes.get(i).ad_weight > _weight) {
					_weight = mAdNodes.get(i).ad_weight;
				}
			}
			// Example: three nodes with a highest weight of 4 give a cycle of 12 slots.
			MAX_REQUEST_INDEX = mAdNodes.size() * _weight;
			if (MAX_REQUEST_INDEX > 0) {
				// Starts at a random slot in [0, MAX_REQUEST_INDEX) rather than at slot 0.
				mRequestIndex = new Random().nextInt(MAX_REQUEST_INDEX);
			}
		}
		else {
			MAX_REQUEST_INDEX = 0;
		}
	}

}
