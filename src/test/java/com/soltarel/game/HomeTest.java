/*
 * Drives the launched game through Host taps and back presses. It checks that setting toggles
 * reach the stored stats, and that a second back press finishes the activity and leaves no pending
 * handler message.
 */
package com.soltarel.game;

import static org.junit.Assert.*;

import android.os.Handler;

import com.obmerel.core.common.CStats;
import com.soltarel.Host;
import com.soltarel.demo.CONFIG_DATA;
import com.soltarel.demo.CSndManager;
import com.soltarel.demo.GameActivity;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Node;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private static SceneHome home() {
		Host.launch();
		return (SceneHome) Director.getInstance().getRunningScene();
	}

	@Test
	public void settingTogglesAreKept() {
		Host.tap(home().mBtnSetting);
		Node dlg = Host.child(SettingDialog.class);
		assertNotNull(dlg);
		boolean music = CSndManager.getMusicFlag(), sound = CSndManager.getSoundFlag();
		Host.tap(Host.button(110, 240));
		Host.tap(Host.button(210, 240));
		// The old flag is the default, so a key that was never written fails the check.
		CStats stats = new CStats(RuntimeEnvironment.getApplication(), "stats");
		assertEquals(!music, stats.getValueBool(CONFIG_DATA.K_SETTING_MUSIC, music));
		assertEquals(!sound, stats.getValueBool(CONFIG_DATA.K_SETTING_SOUND, sound));
		// Back removes the dialog from the running scene.
		Host.back(Host.sGame);
		assertFalse(Director.getInstance().getRunningScene().getChildren().contains(dlg));
	}

	@Test
	public void backTwiceFinishesTheGame() {
		home();
		GameActivity act = Host.sGame;
		Host.back(act);
		// One back press alone must not finish; only the second does.
		assertFalse(act.isFinishing());
		Host.back(act);
		assertTrue(act.isFinishing());
		// Destroyed, it leaves no banner refresh behind.
		Handler handler = (Handler) Host.field(act, "mHandler");
		// Runs the destroy path so the check below sees what the activity leaves queued on its
		// handler.
		Host.sGameController.pause().stop().destroy();
		assertFalse(handler.hasMessages(1003));
	}
}
