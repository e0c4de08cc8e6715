/*
 * Interstitial tests, each launched through AdPlayer with its own node list and restored
 * afterwards. A dooziiad spot shows on the first game and then on every adview_hide_interval-th
 * start, reloads after closing, and stops once ksicaever is set. Rotation follows the node
 * weights, and showAd with a group id shows only that group's nodes.
 */
package com.obmerel.facade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.soltarel.Host;
import com.soltarel.demo.GameActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AdApi;

@RunWith(RobolectricTestRunner.class)
public class AdInterstitialTest {
	@After
	public void restore() throws Exception {
		AdPlayer.restore();
	}

	@Test
	public void spotShowsOnTheFirstAndEveryNthGameUntilAdRemoval() throws Exception {
		String url = AdApi.BASE + "spot.html";
		GameActivity g = AdPlayer.launch("adview_hide_interval", "2", "ad_interstitial_nodes",
				"[{ad_type:'dooziiad', ad_param1:'" + url + "', ad_param2:'300;250', ad_weight:1}]");
		// Reads AdInterstitial's private mAds map, keyed by ad_type, to reach the spot dialog.
		DZSpot spot = (DZSpot) ((Map<?, ?>) Host.field(AdInterstitial.sharedInstance(), "mAds")).get("dooziiad");
		WebView page = (WebView) ((ViewGroup) spot.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		// The 250 of ad_param2 "300;250" is the height in dp, turned into pixels with the
		// display's density.
		assertEquals(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, g.getResources().getDisplayMetrics())),
				page.getLayoutParams().height);
		// The spot is not ready until its page has loaded.
		assertFalse(spot.isReady());
		// The page loads: now, and on every later load.
		shadowOf(page).performSuccessfulPageLoadClientCallbacks();
		// A second finish callback: readiness must hold across repeated loads.
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		assertTrue(spot.isReady());
		List<Boolean> shows = new ArrayList<>();
		for (int game = 1; game <= 5; game++) {
			if (game == 5) // what the forever ad-free card (100002) sets
				CMainApp.mStats.setValueBool("ksicaever", true);
			Host.startGame();
			shows.add(spot.isShowing());
			if (spot.isShowing()) {
				spot.onBackPressed();
				assertFalse(spot.isShowing());
				// After back, the spot reloads its page on the looper; 100 ms lets that run, so it
				// is ready for the next game.
				Host.run(100);
				assertEquals(url, shadowOf(page).getLastLoadedUrl());
				assertTrue(spot.isReady());
			}
			Host.home();
		}
		// With an interval of 2, games 1 and 3 show the spot; game 5 would too, but ksicaever
		// blocks it.
		assertEquals(List.of(true, false, true, false, false), shows);
	}

	@Test
	public void rotationFollowsWeights() throws Exception {
		AdPlayer.launch("ad_interstitial_nodes", "[{ad_type:'lanvilio', ad_param1:'k', ad_weight:2},"
				+ "{ad_type:'gdt', ad_param1:'t1', ad_param2:'p1', ad_weight:1}, {ad_type:'admob', ad_param1:'a1', ad_weight:0}]");
		// Six calls, each once the screen ad before it shows, are two cycles: lanvilio's screen ad four times.
		for (int i = 0; i < 6; i++) {
			// Each round waits until the plain Dialogs shown match the screen requests, so the
			// previous screen ad has appeared before the next call.
			AdInterstitial.sharedInstance().showAd();
			Host.settle();
			Host.until(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d.getClass() == Dialog.class).count() == AdApi.screenRequests());
		}
		// The weight-0 admob node is never picked; the six calls are two cycles of the weights 2
		// and 1.
		assertEquals(4, AdApi.screenRequests());
	}

	@Test
	public void aGroupShowsOnlyItsOwnNodes() throws Exception {
		AdPlayer.launch("ad_interstitial_nodes", "[{ad_type:'lanvilio', ad_param1:'k', ad_weight:1}]");
		// This config puts no node in GROUP_ID_IN_WINDOW, so nothing is requested.
		AdInterstitial.sharedInstance().showAd(AdInterstitial.GROUP_ID_IN_WINDOW);
		Host.settle();
		assertEquals(0, AdApi.screenRequests());
		AdInterstitial.sharedInstance().showAd();
		Host.until(() -> AdApi.screenRequests() == 1);
	}
}
