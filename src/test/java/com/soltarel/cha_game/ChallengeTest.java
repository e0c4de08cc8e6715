/*
 * Plays challenge mode end to end against opponents seeded into ChallengeApi. openList logs a
 * player in and walks the home scene, the mode scene and the challenge dialog to the opponent
 * list. startAgainst then stakes coins and enters ChaSceneChallenge past its ready-go. The tests
 * link tiles through GameState and taps, advance the host's clock, and check coins, settings keys
 * and the server's win and loss counters, waiting on those counters with Host.until. Seeded
 * players are shared static state, so each test calls reset before seeding.
 */
package com.soltarel.cha_game;

import static com.soltarel.Host.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.obmerel.facade.CMainApp;
import com.soltarel.Host;
import com.soltarel.game.CVirtualProgress;
import com.soltarel.game.GameState;
import com.soltarel.game.SceneMode;
import com.soltarel.item.CItemManager;
import com.soltarel.linker.R;
import com.soltarel.offer.AdOfferNoCoinsDlg;
import com.soltarel.offer.CDianJinOffer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ChallengeApi;

/** Challenge mode as a player plays it, against opponents the stand-in server recorded. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
	@Test
	public void chooseAnOpponentWithAStake() {
		ChallengeApi.reset();
		// Strong has won all three of his challenges and needs 40 s on level 1; his three wins
		// give the +30% on his row.
		ChallengeApi.Player strong = ChallengeApi.seed("strong@h10.example", "Strong");
		strong.a_win = strong.a_total = 3;
		strong.times.put(1, 40000);
		ChallengeApi.Player weak = ChallengeApi.seed("weak@h10.example", "Weak");
		weak.a_total = 1;
		weak.times.put(1, 90000);
		// Idle never played, nor has the choosing player, so neither gets a row.
		ChallengeApi.seed("idle@h10.example", "Idle");
		ChaChooseUserDlg dlg = openList("choose@h10.example");
		// Opening the list registers the player with the server, which ranks him second, below
		// Strong and above Weak; the rank is also stored under K_CHA_MY_RANK.
		assertNotNull("qualified", ChallengeApi.player("choose@h10.example"));
		assertEquals("\u7b2c2\u540d", text(dlg, R.id.tv_rank));
		assertEquals(2, CMainApp.mSetting.getValueInt("K_CHA_MY_RANK", 0));
		ViewGroup rows = (ViewGroup) dlg.findViewById(R.id.ll_item_nodes);
		assertEquals("who never played is not listed", 2, rows.getChildCount());
		View row = row(dlg, "Strong");
		assertEquals("\u7b2c1\u540d", text(row, R.id.tv_node_rank));
		assertEquals("3\u80dc, 0\u8d1f, +30%", text(row, R.id.tv_node_desc1));
		// Only players ranked above the chooser get a challenge button.
		assertFalse("a lower-ranked player is not offered", row(dlg, "Weak").findViewById(R.id.btn_node_challenge).isShown());
		stake(dlg, 5);
		// Choosing only moves on to the level-select dialog; no coins leave until its own
		// challenge button is pressed.
		click(row, R.id.btn_node_challenge);
		assertFalse(dlg.isShowing());
		ChaLevelSelectDlg sel = shown(ChaLevelSelectDlg.class);
		View played = row(sel, "Strong");
		assertTrue(played.findViewById(R.id.btn_node_challenge).isShown());
		int coins = CDianJinOffer.getInstance().queryPoints();
		click(played, R.id.btn_node_challenge);
		idle();
		assertTrue(scene() instanceof ChaSceneChallenge);
		// The stake of 5 is taken when the scene starts, and the match is copied into settings:
		// the stake, Strong's 30% bonus, his 40000 ms on level 1 and his email.
		assertEquals(coins - 5, CDianJinOffer.getInstance().queryPoints());
		assertEquals(5, CMainApp.mSetting.getValueInt("K_CUR_CHA_CHIP_NUM", 0));
		assertEquals(30, CMainApp.mSetting.getValueInt("K_CUR_CHA_WIN_BONUS", 0));
		assertEquals(40000, CMainApp.mSetting.getValueInt("K_CUR_CHA_HIS_TICK", 0));
		assertEquals("strong@h10.example", CMainApp.mSetting.getValueStr("K_CUR_CHA_HIS_EMAIL", ""));
		// 4 s covers the ready-go; after it the opponent's preview carries his nick.
		Host.run(4000);
		assertNotNull("the opponent's nick under his preview", label("Strong"));
	}

	@Test
	public void challengeWonByLinkingEveryPairAndCoinsPaid() {
		// An opponent with 2 wins and 100 s, against a stake of 10; coins is the balance before
		// the stake is taken.
		int coins = startAgainst("win@h10.example", "Winnie", 2, 100000, 10);
		GameState gs = (GameState) field(scene(), "mGame");
		int tiles = tiles(gs), refresh = CMainApp.mStats.getValueInt("K_RERFRESH_NUM", 0);
		int[] board = cells(gs).toArray();
		// (200, 90) is refresh: it spends one refresh and reshuffles the cells, keeping every
		// tile.
		Host.tap(button(200, 90));
		assertEquals(refresh - 1, CMainApp.mStats.getValueInt("K_RERFRESH_NUM", 0));
		assertFalse("the refresh moves the tiles", Arrays.equals(board, cells(gs).toArray()));
		assertEquals(tiles, tiles(gs));
		tapUnequalPair(gs);
		assertEquals("unequal tiles do not link", tiles, tiles(gs));
		// (280, 90) is the tip, which links one pair at once, 2 tiles fewer.
		Host.tap(button(280, 90));
		assertEquals("the tip links a pair", tiles - 2, tiles(gs));
		playToWin();
		Host.until(() -> label(str(R.string.msg_cha_win, 10) + str(R.string.msg_cha_win_bonus, 2)) != null);
		// Worked through: the stake of 10 is paid, 20 comes back on the win, and 2 wins at 10%
		// each add 20% of 10, that is 2 coins.
		assertEquals("stake back twice, and the bonus", coins - 10 + 20 + 2, CDianJinOffer.getInstance().queryPoints());
		ChallengeApi.Player me = ChallengeApi.player("win@h10.example"), him = ChallengeApi.player("opp.Winnie@h10.example");
		assertEquals(1, me.a_win);
		assertEquals(1, him.p_lose);
		CVirtualProgress clock = ((ChaSceneChallenge) scene()).mProgress;
		// The progress counts down, so the time used is max minus value, and that is the time the
		// server records for the player.
		assertEquals("the time played is recorded", clock.getMax() - clock.getValue(), (int) me.times.values().iterator().next());
		tap(str(android.R.string.ok));
		assertTrue(scene() instanceof SceneMode);
		// The counters of the opponent played moved in the challenge dialog's history.
		Host.tap(button(160, 200));
		idle();
		assertEquals("2\u80dc, 1\u8d1f, +20%", text(row(shown(ChaLevelSelectDlg.class), "Winnie"), R.id.tv_node_desc1));
	}

	@Test
	public void challengeLostWhenTheOpponentFinishesFirst() {
		int coins = startAgainst("lose@h10.example", "Quick", 0, 20000, 4);
		// His links started with the board, 0.5 s ago: he finishes 19.5 s from now.
		Host.run(19000);
		assertNull(child(ChaResultLoseDialog.class));
		Host.run(2000);
		assertNotNull(child(ChaResultLoseDialog.class));
		assertNotNull(label(str(R.string.msg_cha_lose, 4)));
		// The stake of 4 is lost and nothing comes back.
		assertEquals(coins - 4, CDianJinOffer.getInstance().queryPoints());
		// The counters move only once the report reaches the server, so they are waited for.
		Host.until(() -> ChallengeApi.player("opp.Quick@h10.example").p_win == 1);
		assertEquals(0, ChallengeApi.player("lose@h10.example").a_win);
		assertEquals(1, ChallengeApi.player("lose@h10.example").a_total);
		tap(str(android.R.string.ok));
		assertTrue(scene() instanceof SceneMode);
	}

	@Test
	public void cancelByTheBackKey() {
		int coins = startAgainst("cancel@h10.example", "Patient", 0, 100000, 3);
		// Back asks for confirmation: no leaves the match running, and yes concedes it as a loss
		// with the stake of 3 gone.
		Host.back(Host.sGame);
		Host.clickDialog(android.R.string.no);
		assertNull(child(ChaResultLoseDialog.class));
		Host.back(Host.sGame);
		Host.clickDialog(android.R.string.yes);
		assertNotNull(child(ChaResultLoseDialog.class));
		assertEquals(coins - 3, CDianJinOffer.getInstance().queryPoints());
		Host.until(() -> ChallengeApi.player("opp.Patient@h10.example").p_win == 1);
		// Back on the lose dialog returns to the mode scene.
		Host.back(Host.sGame);
		assertTrue(scene() instanceof SceneMode);
	}

	@Test
	public void aFailedReportIsRetried() {
		int coins = startAgainst("retry@h10.example", "Slow", 0, 100000, 2);
		// One report fails: the payout is held back and no counter moves until a retry succeeds.
		ChallengeApi.sFailReports = 1;
		playToWin();
		Host.until(() -> label(str(R.string.title_report_retry)) != null);
		assertNotNull(label(str(R.string.msg_error_network)));
		assertEquals(coins - 2, CDianJinOffer.getInstance().queryPoints());
		assertEquals(0, ChallengeApi.player("retry@h10.example").a_win);
		tap(str(R.string.title_report_retry));
		Host.until(() -> label(str(R.string.msg_cha_win, 2) + str(R.string.msg_cha_win_bonus, 0)) != null);
		// Net coins + 2: the stake of 2 is paid, 4 come back, and with 0 wins there is no bonus.
		assertEquals(coins + 2, CDianJinOffer.getInstance().queryPoints());
		assertEquals(1, ChallengeApi.player("retry@h10.example").a_win);
	}

	@Test
	public void theStakeStaysBetweenTwoAndTheCoinsHeld() {
		ChallengeApi.reset();
		// Bank has only a recorded time, which is enough for a row with a challenge button.
		ChallengeApi.seed("bank@h10.example", "Bank").times.put(1, 60000);
		ChaChooseUserDlg dlg = openList("stake@h10.example");
		// Sets the balance to exactly 5 by adding the difference.
		CDianJinOffer.getInstance().updatePoints(5 - CDianJinOffer.getInstance().queryPoints());
		stake(dlg, 2);
		// 2 is the floor, so minus at 2 keeps 2.
		click(dlg, R.id.btn_reduce_chip);
		assertEquals("2", text(dlg, R.id.tv_chip));
		for (int i = 0; i < 5; i++)
			click(dlg, R.id.btn_add_chip);
		// The balance is the ceiling: five plus clicks from 2 stop at 5.
		assertEquals("5", text(dlg, R.id.tv_chip));
		click(dlg, R.id.btn_close);
		// Fewer coins when the list opens again: the stake drops to them.
		CDianJinOffer.getInstance().updatePoints(-2);
		click(shown(ChaLevelSelectDlg.class), R.id.btn_challenge);
		idle();
		dlg = shown(ChaChooseUserDlg.class);
		// With 3 coins the stake of 5 is cut to 3.
		assertEquals("3", text(dlg, R.id.tv_chip));
		click(row(dlg, "Bank"), R.id.btn_node_challenge);
		// Coins spent after choosing: the challenge asks for more.
		CDianJinOffer.getInstance().updatePoints(-1);
		click(row(shown(ChaLevelSelectDlg.class), "Bank"), R.id.btn_node_challenge);
		// With 2 coins against a stake of 3 the start is refused: the no-coins offer shows and the
		// scene stays.
		assertNotNull(shown(AdOfferNoCoinsDlg.class));
		assertFalse(scene() instanceof ChaSceneChallenge);
	}

	@Test
	public void theOpponentScheduleSumsToTheRecordedTime() throws Exception {
		startAgainst("schedule@h10.example", "Sched", 0, 45000, 2);
		// The private generateAutoLinkOtherTicks is called through reflection, so several recorded
		// times can be tried on one layer.
		Object layer = field(scene(), "mLayer");
		Method gen = layer.getClass().getDeclaredMethod("generateAutoLinkOtherTicks");
		gen.setAccessible(true);
		int clears = ((GameState) field(scene(), "mGameOther")).getLevelClearCnt();
		// An ordinary time is what the loss test plays out.
		for (int t : new int[] {500000, 0}) {
			// The generator reads the recorded time from K_CUR_CHA_HIS_TICK, so the value is set
			// before each call.
			CMainApp.mSetting.setValueInt("K_CUR_CHA_HIS_TICK", t);
			gen.invoke(layer);
			@SuppressWarnings("unchecked")
			List<Float> ticks = (List<Float>) field(layer, "mAutoLinkOtherTicks");
			assertEquals(t > 0 ? clears : 0, ticks.size());
			float sum = 0;
			for (float d : ticks) {
				assertTrue(d >= 0);
				sum += d;
			}
			// The delays are seconds and add up to the recorded time, capped at GameState.MS_MAX -
			// 1 ms: 500000 hits the cap, while 0 gives no delays and a sum of 0.
			assertEquals("held under the level's limit", Math.min(t, GameState.MS_MAX - 1) / 1000f, sum, 0.01f);
		}
	}

	@Test
	public void theFreezeHoldsTheOpponent() throws Exception {
		startAgainst("freeze@h10.example", "Icy", 0, 30000, 2);
		GameState him = (GameState) field(scene(), "mGameOther");
		int before = tiles(him);
		Host.run(5000);
		assertTrue("the opponent links", tiles(him) < before);
		// In this scene (200, 30) is the freeze, which uses up the player's one freeze.
		Host.tap(button(200, 30));
		assertEquals(0, CMainApp.mStats.getValueInt("K_FREEZE_NUM", 1));
		int frozen = tiles(him);
		// The hold ends between 4.8 s and 7.8 s: no links in the first 4.8 s, links again by 7.8
		// s.
		Host.run(4800);
		assertEquals(frozen, tiles(him));
		Host.run(3000);
		assertTrue("the opponent links again", tiles(him) < frozen);
	}

	// Logs in and opens the opponent list from the mode scene's challenge button and the challenge dialog.
	private static ChaChooseUserDlg openList(String email) {
		logIn(email);
		// (160, 240) on the home scene opens the mode scene after a 1 s transition; (160, 200)
		// there opens the challenge dialog, whose button leads to the list.
		Host.tap(button(160, 240));
		Host.run(1000);
		Host.tap(button(160, 200));
		idle();
		click(shown(ChaLevelSelectDlg.class), R.id.btn_challenge);
		idle();
		return shown(ChaChooseUserDlg.class);
	}

	// Chooses a recorded opponent with the stake and starts the challenge; gives the coins before it.
	private static int startAgainst(String email, String nick, int wins, int time, int chips) {
		ChallengeApi.reset();
		// The opponent's email is built from the nick, and the tests use it to read his counters.
		ChallengeApi.Player him = ChallengeApi.seed("opp." + nick + "@h10.example", nick);
		him.a_win = him.a_total = wins;
		him.times.put(1, time);
		ChaChooseUserDlg dlg = openList(email);
		stake(dlg, chips);
		click(row(dlg, nick), R.id.btn_node_challenge);
		// Read after choosing but before starting, so it is the balance before the stake.
		int coins = CDianJinOffer.getInstance().queryPoints();
		click(row(shown(ChaLevelSelectDlg.class), nick), R.id.btn_node_challenge);
		idle();
		assertTrue(scene() instanceof ChaSceneChallenge);
		// No random item: a freeze would hold the player's taps.
		CItemManager.initItemNodes(new ArrayList<>(), 0);
		// 4 s passes the ready-go; the last 0.5 s of it is already play.
		Host.run(4000);
		return coins;
	}

	private static void playToWin() {
		GameState gs = (GameState) field(scene(), "mGame");
		// Links one pair every 200 ms of host time until the state reports a result; 200 pairs
		// bounds the loop if the board never clears.
		for (int pairs = 0; gs.getResult() == 0; pairs++) {
			assertTrue(pairs < 200);
			linkPair(gs);
			Host.run(200);
		}
		assertNotNull(child(ChaResultWinDialog.class));
	}

	// Clicks - or + until the stake shown is the given one.
	private static void stake(ChaChooseUserDlg dlg, int chips) {
		// At most 20 clicks, each one step toward the target; the assert fails if the floor or the
		// coins held stop it short.
		for (int i = 0; i < 20 && !text(dlg, R.id.tv_chip).equals("" + chips); i++)
			click(dlg, Integer.parseInt(text(dlg, R.id.tv_chip)) > chips ? R.id.btn_reduce_chip : R.id.btn_add_chip);
		assertEquals("" + chips, text(dlg, R.id.tv_chip));
	}

	private static View row(Dialog d, String nick) {
		ViewGroup rows = (ViewGroup) d.findViewById(R.id.ll_item_nodes);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (text(rows.getChildAt(i), R.id.tv_node_nick).startsWith(nick + ": "))
				return rows.getChildAt(i);
		throw new AssertionError(nick + " not listed");
	}
}
