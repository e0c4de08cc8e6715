package com.obmerel.facade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.soltarel.Host;
import com.soltarel.demo.GameActivity;
import com.soltarel.game.SceneMode;
import com.soltarel.linker.R;
import com.wiyun.engine.nodes.Director;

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
			AdPlayer.tapAt(160, 240);
			Host.run(1500);
			assertTrue(Director.getInstance().getRunningScene() instanceof SceneMode);
			CCommonDlg dlg = AdPlayer.shown(CCommonDlg.class);
			prompts.add(dlg != null);
			if (dlg != null)
				assertTrue(Host.describe(g).contains(g.getString(R.string.msg_rate_me)));
			if (entry == 3)
				click(dlg, g.getString(R.string.msg_rate_me_cancel));
			if (entry == 6) {
				click(dlg, g.getString(R.string.msg_rate_me_ok));
				assertEquals(CMainApp.getVersionCode(), CMainApp.mStats.getValueInt("K_RATE_ME_VERSION", 0));
				Intent market = shadowOf(g).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, market.getAction());
				assertEquals("market://details?id=com.soltarel.linker", market.getDataString());
			}
			assertNull(AdPlayer.shown(CCommonDlg.class));
			AdPlayer.home();
		}
		assertEquals(List.of(false, false, true, false, false, true, false, false, false), prompts);
	}

	private static void click(CCommonDlg dlg, String text) {
		ArrayList<View> found = new ArrayList<>();
		dlg.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}
}
