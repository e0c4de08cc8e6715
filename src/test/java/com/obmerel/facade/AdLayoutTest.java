/*
 * Tests the banner slot. With a dooziiad node the slot shows a WebView of the page, sends tapped
 * links to the browser, and gets a new page on the game page's two-minute schedule. Its close
 * button hides the container for adview_hide_tick and opens the item box. Once ksicaever is set,
 * neither clear nor show brings it back. The rotation test counts the view class that each new
 * AdLayout picks, to check the weights and that all slots share one scheduler thread.
 */
package com.obmerel.facade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.soltarel.Host;
import com.soltarel.demo.GameActivity;
import com.soltarel.linker.R;
import com.soltarel.social.DZItemBoxDlg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AdApi;

@RunWith(RobolectricTestRunner.class)
public class AdLayoutTest {
	@After
	public void restore() throws Exception {
		AdPlayer.restore();
	}

	@Test
	public void bannerShowsItsNodeRefreshesAndHidesAfterAdRemoval() throws Exception {
		GameActivity g = AdPlayer.launch("adview_nodes", "[{ad_type:'dooziiad', ad_id:'" + AdApi.BASE + "spot.html', ad_weight:1}]",
				"adview_hide_tick", "60000");
		View container = g.findViewById(R.id.ad_container);
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals("Ads keep the game free", ((TextView) g.findViewById(R.id.adview_tips)).getText().toString());
		AdLayout banner = (AdLayout) g.findViewById(R.id.adview);
		// The slot fills asynchronously; its single child is a wrapper holding the page.
		Host.until(() -> banner.getChildCount() == 1);
		WebView page = (WebView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
		assertEquals(AdApi.BASE + "spot.html", shadowOf(page).getLastLoadedUrl());
		// A link tapped in the page opens the browser.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, AdApi.APP_URL));
		Intent browse = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(AdApi.APP_URL, browse.getDataString());
		// The game page's schedule refreshes the banner every two minutes.
		Host.run(120_100);
		assertEquals(1, banner.getChildCount());
		// A new WebView instance, not a reload of the old one.
		assertNotSame(page, ((ViewGroup) banner.getChildAt(0)).getChildAt(0));
		// Its close button hides the banner for the config's adview_hide_tick and opens the item box on the ad-free card.
		g.findViewById(R.id.game_page_adview_close).performClick();
		Host.run(100);
		assertEquals(View.INVISIBLE, container.getVisibility());
		assertNotNull(Host.shown(DZItemBoxDlg.class));
		Host.shown(DZItemBoxDlg.class).dismiss();
		// Counting the 100 ms already run, the container is still hidden at 59.1 s and shows again
		// after the next second.
		Host.run(59_000);
		assertEquals(View.INVISIBLE, container.getVisibility());
		Host.run(1_000);
		assertEquals(View.VISIBLE, container.getVisibility());
		// What the item box does on the forever ad-free card (100002).
		AdLayout.resetConfig(null);
		AdLayoutEx.resetConfig(null);
		CMainApp.mStats.setValueBool("ksicaever", true);
		GameActivity.gotoClearAdview();
		Host.run(100);
		assertEquals(View.INVISIBLE, container.getVisibility());
		GameActivity.gotoShowAdview();
		Host.run(100);
		// Show does not bring the banner back while ksicaever is set.
		assertEquals(View.INVISIBLE, container.getVisibility());
	}

	@Test
	public void rotationFollowsWeights() throws Exception {
		GameActivity g = AdPlayer.launch("adview_nodes", "[{ad_type:'dooziiad', ad_id:'" + AdApi.BASE
				+ "spot.html', ad_weight:2}, {ad_type:'gdt', ad_id:'t1', ad_weight:1}, {ad_type:'admob', ad_id:'a1', ad_weight:0},"
				+ "{ad_type:'kuguo', ad_id:'k1', ad_weight:5}]");
		// kuguo is no banner type: a cycle is the three nodes times the top weight 2, six picks.
		pick((AdLayout) g.findViewById(R.id.adview));
		List<String> picks = new ArrayList<>();
		long schedulers = schedulerThreads();
		for (int i = 0; i < 6; i++)
			picks.add(pick(new AdLayout(g)));
		// Six new slots may add at most one such thread.
		assertTrue("the slots share one scheduler thread", schedulerThreads() <= schedulers + 1);
		// Four of the six picks are the weight-2 page and two are the other banner class; the
		// weight-0 and non-banner nodes never appear.
		assertEquals(picks.toString(), 4, picks.stream().filter("AdWebView"::equals).count());
		assertEquals(picks.toString(), 2, picks.stream().filter("AdView"::equals).count());
		// An ad-removal prop empties the rotation: a new slot stays empty.
		AdLayout.resetConfig(null);
		AdLayout empty = new AdLayout(g);
		Host.settle();
		assertEquals(0, empty.getChildCount());
	}

	private static long schedulerThreads() {
		// Counts live threads whose stack shows a DelayedWorkQueue, which is the queue of a
		// scheduled executor's thread.
		return Thread.getAllStackTraces().values().stream().filter(st -> Arrays.toString(st).contains("DelayedWorkQueue")).count();
	}

	private static String pick(AdLayout slot) {
		// The picked view is the first child of the slot's single child; its simple class name is
		// returned.
		Host.until(() -> slot.getChildCount() == 1);
		return ((ViewGroup) slot.getChildAt(0)).getChildAt(0).getClass().getSimpleName();
	}
}
