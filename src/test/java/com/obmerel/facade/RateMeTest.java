/*
 * Enters the mode scene nine times from home and records whether the rate-me dialog shows each
 * time. It appears on every third entry until the player accepts. Declining on entry 3 keeps it
 * coming; accepting on entry 6 stores the version code under K_RATE_ME_VERSION and opens the store
 * link, after which it never shows again.
 */
package com.obmerel.facade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.soltarel.Host;
import com.soltarel.demo.GameActivity;
import com.soltarel.game.SceneMode;
import com.soltarel.linker.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateMeTest {
	@After
	public void restore() throws Exception {
		AdPlayer.restore();
	}

	@Test
	public void promptOnEveryThirdModeSceneUntilRated() throws Exception {
		GameActivity g = AdPlayer.launch();
		List<Boolean> prompts = new ArrayList<>();
		for (int entry = 1; entry <= 9; entry++) {
			// Home's play button is at (160, 240); 1.5 s lets the scene change finish.
			Host.tapAt(160, 240);
			Host.run(1500);
			assertTrue(Host.scene() instanceof SceneMode);
			CCommonDlg dlg = Host.shown(CCommonDlg.class);
			prompts.add(dlg != null);
			if (dlg != null)
				assertTrue(Host.describe(g).contains(g.getString(R.string.msg_rate_me)));
			if (entry == 3)
				assertTrue(Host.clickText(dlg.getWindow().getDecorView(), g.getString(R.string.msg_rate_me_cancel)));
			if (entry == 6) {
				assertTrue(Host.clickText(dlg.getWindow().getDecorView(), g.getString(R.string.msg_rate_me_ok)));
				assertEquals(CMainApp.getVersionCode(), CMainApp.mStats.getValueInt("K_RATE_ME_VERSION", 0));
				Intent market = shadowOf(g).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, market.getAction());
				assertEquals("market://details?id=com.soltarel.linker", market.getDataString());
			}
			// A dialog that was answered must be gone before returning home.
			assertNull(Host.shown(CCommonDlg.class));
			Host.home();
		}
		assertEquals(List.of(false, false, true, false, false, true, false, false, false), prompts);
	}
}
