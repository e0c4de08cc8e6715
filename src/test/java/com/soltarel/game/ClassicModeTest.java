/*
 * Plays classic mode through the launched game. playLevel1 starts level 1, takes its GameState
 * from the NEXT_GAME_STATE setting and waits 4 s through the ready-go, and clock reads the scene's
 * countdown. Taps at fixed points hit the scene's buttons, (200, 30) pause, (200, 90) refresh and
 * (280, 90) tip, and Host.run moves time. The tests check settings and stats keys, the coin
 * balance, music and effects, and the dialogs each step leaves.
 */
package com.soltarel.game;

import static com.soltarel.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;

import com.obmerel.core.common.RokonAudio;
import com.obmerel.core.common.RokonMusic;
import com.obmerel.facade.CMainApp;
import com.soltarel.Host;
import com.soltarel.cha_game.ChaLevelSelectDlg;
import com.soltarel.demo.CSndManager;
import com.soltarel.linker.R;
import com.soltarel.offer.AdOfferNoCoinsDlg;
import com.soltarel.offer.CDianJinOffer;
import com.wiyun.engine.nodes.Node;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Classic mode as a player plays it: taps and the back key through the game view, time through the host's clock. */
@RunWith(RobolectricTestRunner.class)
public class ClassicModeTest {
	/** Starts level 1 and waits through the ready-go; gives the level's state. */
	private static GameState playLevel1() {
		Host.launch();
		startGame();
		// The scene hands its state over through NEXT_GAME_STATE, so linking on it plays the
		// running level.
		GameState gs = (GameState) CMainApp.mSetting.getObject("NEXT_GAME_STATE", null);
		assertEquals(1, gs.mGameLevel);
		Host.run(4000);
		return gs;
	}

	private static long clock() {
		// The progress counts down from the level's limit, 110000 ms at level 1, so a lower value
		// means later.
		return ((GameScene) scene()).mProgress.getValue();
	}

	@Test
	public void modeSceneLeadsThroughMainAndSubLevelsToALevel() {
		Host.launch();
		subLevels();
		assertTrue(scene() instanceof SceneSubLevel);
		assertEquals(0, CMainApp.mStats.getValueInt("K_MAIN_LEVEL", -1));
		int coins = CDianJinOffer.getInstance().queryPoints();
		// Level 2 is locked and its tap leaves the sub-level scene; level 1 starts and costs 2
		// coins.
		tap("2");
		assertTrue("level 2 is locked", scene() instanceof SceneSubLevel);
		tap("1");
		assertTrue(scene() instanceof GameScene);
		assertEquals(coins - 2, CDianJinOffer.getInstance().queryPoints());

		Host.run(4000);
		// Pause, then goto_main leaves for the home scene.
		tapAt(200, 30);
		tap(str(R.string.goto_main));
		assertTrue(scene() instanceof SceneHome);
		tapAt(160, 240);
		Host.run(1000);
		tap(str(R.string.title_mode_classic));
		tap("Normal");
		assertTrue("group 2 is locked", scene() instanceof SceneMainLevel);
		tap("Easy");
		// (50, 50) in the sub-level scene goes back to the main-level list.
		tapAt(50, 50);
		Host.run(1000);
		assertTrue(scene() instanceof SceneMainLevel);
		Host.back(Host.sGame);
		Host.run(1000);
		tap(str(R.string.title_mode_challenge));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ChaLevelSelectDlg && d.isShowing());
		// Back on the challenge dialog closes it and stays in the mode scene; a second back
		// returns home.
		d.onBackPressed();
		assertFalse(ChaLevelSelectDlg.isDialogShowing());
		Host.back(Host.sGame);
		assertTrue(scene() instanceof SceneHome);
	}

	@Test
	public void levelWonByLinkingEveryPair() {
		GameState gs = playLevel1();
		int coins = CDianJinOffer.getInstance().queryPoints();
		tapUnequalPair(gs);
		// Level 1 has 64 tiles.
		assertEquals("unequal tiles do not link", 64, tiles(gs));
		tapAt(280, 90);
		assertEquals("the tip links a pair", 62, tiles(gs));
		// The stat defaults to 1 here, so 0 shows the one tip was spent.
		assertEquals(0, CMainApp.mStats.getValueInt("K_TIPS_NUM", 1));
		linkAll(gs);
		assertNotNull(child(ResultWinDialog.class));
		assertEquals(3, CMainApp.mStats.getValueInt("K_LEVEL_STAR_1", 0));
		assertEquals(1, CMainApp.mStats.getValueInt("K_PASSED_LEVEL", 0));
		assertTrue(CMainApp.mStats.getValueInt("K_LEVEL_SCORE_1", 0) > 0);
		// A three-star win pays 3 coins.
		assertEquals(coins + 3, CDianJinOffer.getInstance().queryPoints());

		// A tap at (240, 360) leaves the win dialog up; only goto_resume goes on.
		tapAt(240, 360);
		assertNotNull(child(ResultWinDialog.class));
		tap(str(R.string.goto_resume));
		assertEquals(2, CMainApp.mSetting.getValueInt("K_CUR_LEVEL", 0));
		// Going on to level 2 costs 2 of those coins: coins + 3 - 2 = coins + 1.
		assertEquals(coins + 1, CDianJinOffer.getInstance().queryPoints());
		assertTrue(scene() instanceof GameScene && child(ResultWinDialog.class) == null);
	}

	@Test
	public void musicAndEffectsFollowTheSettings() throws ReflectiveOperationException {
		GameState gs = playLevel1();
		Field player = RokonMusic.class.getDeclaredField("mPlayer");
		player.setAccessible(true);
		MediaPlayer music = (MediaPlayer) player.get(null);
		assertTrue(music.isPlaying() && music.isLooping());
		// The host's SoundPool loads every asset as sound 0, so the plays are counted.
		List<?> played = (List<?>) field(shadowOf(((RokonAudio) field(CSndManager.make(), "mAudio")).getSoundPool()), "playedSounds");
		played.clear();
		linkPair(gs);
		assertFalse(played.isEmpty());

		home();
		tap(((SceneHome) scene()).mBtnSetting);
		// (110, 240) and (210, 240) in the settings turn off music and effects, so the next game
		// has no music player and links play no sound.
		tap(button(110, 240));
		tap(button(210, 240));
		Host.back(Host.sGame);
		startGame();
		Host.run(4000);
		assertNull(player.get(null));
		played.clear();
		linkPair(gs = (GameState) CMainApp.mSetting.getObject("NEXT_GAME_STATE", null));
		assertTrue(played.isEmpty());
	}

	@Test
	public void levelLostByTimeShowsTheLoseDialogAndRetryStartsItAgain() {
		playLevel1();
		// The clock runs out between 100 s and 115 s of play, 110 s being level 1's limit.
		Host.run(100000);
		assertNull(child(ResultLoseDialog.class));
		Host.run(15000);
		assertNotNull(child(ResultLoseDialog.class));
		Node lost = scene();
		tap(str(R.string.goto_retry));
		assertNotSame(lost, scene());
		assertEquals(1, CMainApp.mSetting.getValueInt("K_CUR_LEVEL", 0));
		// Retry builds a new scene with a full clock, which starts running only after the
		// ready-go.
		assertEquals(110000, clock());
		Host.run(4000);
		assertTrue(clock() < 110000);
	}

	@Test
	public void pauseHoldsTheClockAndTheBoardUntilResumed() {
		playLevel1();
		tapAt(200, 30);
		assertTrue(PauseDialog.isDialogShowing() && ((GameScene) scene()).isPausing());
		long t = clock();
		int refresh = CMainApp.mStats.getValueInt("K_RERFRESH_NUM", 1);
		// A refresh tap while paused is taken by the dialog and spends nothing.
		tapAt(200, 90);
		Host.run(2000);
		assertEquals(t, clock());
		assertEquals("refresh under the dialog", refresh, CMainApp.mStats.getValueInt("K_RERFRESH_NUM", 1));
		tap(str(R.string.goto_resume));
		assertFalse(PauseDialog.isDialogShowing());
		assertTrue(clock() < t);

		// The back key opens the pause dialog and a second back closes it.
		Host.back(Host.sGame);
		assertNotNull(child(PauseDialog.class));
		Host.back(Host.sGame);
		assertNull(child(PauseDialog.class));
	}

	@Test
	public void startWithoutCoinsOpensTheNoCoinsDialog() {
		Host.launch();
		subLevels();
		// Spends the whole balance, down to 0.
		CDianJinOffer.getInstance().updatePoints(-CDianJinOffer.getInstance().queryPoints());
		tap("1");
		assertTrue(scene() instanceof SceneSubLevel);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof AdOfferNoCoinsDlg && d.isShowing());
		assertEquals(str(R.string.msg_offer_no_coins, 2), text(d, R.id.tv_msg_offer_no_coins));
		// The offer closes the dialog, starts another activity and leaves the balance at 2,
		// exactly level 1's price.
		Host.clickDialog(R.string.goto_offer);
		assertFalse(d.isShowing());
		assertEquals(2, CDianJinOffer.getInstance().queryPoints());
		assertNotNull(shadowOf(Host.sGame).getNextStartedActivity());
		tap("1");
		assertTrue(scene() instanceof GameScene);
	}
}
