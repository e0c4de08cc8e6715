/*
 * Launches the app against GameServer and checks what its config controls: the ad hiding interval,
 * the set of random items and a forced update. startWithServedUpdate serves a config whose
 * update_node names the next version code across three starts. The first start only caches the
 * response, the second stores the forced version from that cache, and the third shows the update
 * dialog. The file's plain config is restored in finally, so later launches see it whatever
 * happens.
 */
package com.soltarel.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obmerel.facade.CMainApp;
import com.soltarel.Host;
import com.soltarel.game.SceneHome;
import com.soltarel.item.CItem;
import com.soltarel.item.CItemManager;
import com.soltarel.linker.R;
import com.wiyun.engine.nodes.Director;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchFetchesTheConfigAndReachesTheHomeScene() {
		// Host.launch starts with no items, as a new process does, and waits for the config.
		Host.launch();
		assertTrue(Director.getInstance().getRunningScene() instanceof SceneHome);
		// The stand-in's config says 3; the app's default is 5.
		assertEquals(3, CMainApp.mSetting.getValueInt("adview_hide_interval", 5));
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < 500; i++) {
			// 500 draws give every item a chance to appear; null draws are skipped.
			CItem item = CItemManager.requestRandomItem();
			if (item != null)
				ids.add(item.getId());
		}
		// Exactly these four ids come back and no other.
		assertEquals(Set.of("item_refresh", "item_help", "item_bonus", "item_untouchable"), ids);
	}

	// The server's config offers a newer version: one launch caches it, the next stores it from the cache, the third asks.
	private static CMainActivity startWithServedUpdate() throws Exception {
		String config = Files.readString(Path.of(GameServer.CONFIG_FILE));
		// The update node goes in as the first key after the opening brace, with a version one
		// above the running app's.
		GameServer.start().setConfig(config.replaceFirst("\\{", "{\"update_node\": {\"un_code\": 1, \"un_version\": "
				+ (CMainApp.getVersionCode() + 1) + ", \"un_link\": \"market://details?id=com.soltarel.linker\"},"));
		try {
			Host.startMain();
			Host.until(() -> CMainApp.mStats.getValueStr("K_RESP_CONTENT_ADS", "").length() > 0);
			Host.startMain();
			Host.until(() -> CMainApp.mStats.getValueInt("K_FORCE_UN_VERSION", 0) > CMainApp.getVersionCode());
		} finally {
			GameServer.start().setConfig(config);
		}
		return Host.startMain();
	}

	@Test
	public void updateConfirmOpensTheLinkAndQuits() throws Exception {
		CMainActivity act = startWithServedUpdate();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Host.clickDialog(R.string.update_confirm);
		// Confirming opens the link with an ACTION_VIEW intent and finishes the activity.
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.soltarel.linker", intent.getDataString());
		assertTrue(act.isFinishing());
	}

	@Test
	public void updateCancelGoesOnToTheGame() throws Exception {
		CMainActivity act = startWithServedUpdate();
		Host.clickDialog(R.string.update_cancel);
		assertFalse(act.isFinishing());
		// After a decline the activity keeps running, and entering the game still reaches the home
		// scene.
		Host.enterGame();
		assertTrue(Director.getInstance().getRunningScene() instanceof SceneHome);
	}
}
