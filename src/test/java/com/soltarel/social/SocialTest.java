/*
 * Plays the social features end to end. Each test launches the game through Host, opens dialogs by
 * taps or direct calls, fills and clicks their views, then waits with Host.until for the toast or
 * text the flow should show and checks SocialApi's account records. Accounts, props and DQB are
 * seeded on SocialApi before logging in. Static switches such as sOmitPropField, S_TEST_PAYS and
 * the server config are shared by every test, so the tests that change them restore them in
 * finally blocks.
 */
package com.soltarel.social;

import static com.soltarel.Host.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.doozii.open.DZXiaomiHelper;
import com.obmerel.facade.CMainApp;
import com.soltarel.Host;
import com.soltarel.demo.GameActivity;
import com.soltarel.game.GameState;
import com.soltarel.linker.R;
import com.soltarel.offer.AdOfferNoCoinsDlg;
import com.soltarel.offer.CDianJinOffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;
import standin.SocialApi;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	@Test
	public void logInFromTheItemBox() {
		// The account's password is secret1, so the first try with secret2 must fail.
		SocialApi.register("login@h8.example", "secret1", "Lin");
		Host.launch();
		DZItemBoxDlg box = openItemBox();
		click(box, R.id.tv_title);
		DZLoginDlg dlg = shown(DZLoginDlg.class);
		set(dlg, R.id.et_userid, "login@h8.example");
		set(dlg, R.id.et_userpass, "secret2");
		click(dlg, R.id.btn_goto_login);
		untilToast(R.string.msg_error_user);
		assertFalse(CSocial.getInstance().isLogin());
		set(dlg, R.id.et_userpass, "secret1");
		click(dlg, R.id.btn_goto_login);
		Host.until(() -> !dlg.isShowing());
		assertTrue(CSocial.getInstance().isLogin());
		// The title only turns to the nick once the login answer arrives, so it is awaited rather
		// than read.
		Host.until(() -> "Lin".equals(text(box, R.id.tv_title)));
	}

	@Test
	public void registerFromTheLoginDialog() {
		Host.launch();
		DZItemBoxDlg box = openItemBox();
		click(box, R.id.tv_title);
		DZLoginDlg dlg = shown(DZLoginDlg.class);
		click(dlg, R.id.btn_goto_register);
		set(dlg, R.id.et_userid, "new@h8.example");
		set(dlg, R.id.et_userpass, "secret1");
		set(dlg, R.id.et_userpass_confirm, "secret2");
		set(dlg, R.id.et_user_nickname, "Newbie");
		// The confirm field differs (secret2 against secret1), so this submit must be refused with
		// the inconsistency toast.
		click(dlg, R.id.btn_goto_register);
		untilToast(R.string.msg_error_passwd_inconsistence);
		set(dlg, R.id.et_userpass_confirm, "secret1");
		click(dlg, R.id.btn_goto_register);
		Host.until(() -> !dlg.isShowing());
		assertTrue(CSocial.getInstance().isLogin());
		// The server stores the password given at sign-up.
		assertEquals("secret1", SocialApi.account("new@h8.example").pass);
		// The title is the nick of the server's answer, which brings the amounts too.
		Host.until(() -> "Newbie".equals(text(box, R.id.tv_title)));
		// A new account holds no DQB, shown with two decimals, and none of prop 110104.
		assertEquals("0.00  DQB", text(box, R.id.tv_mydqb));
		assertEquals("X 0", text(row("110104"), R.id.tv_item1_amount));
	}

	@Test
	public void modifyTheAccountThenLogOut() {
		logIn("modify@h8.example");
		DZItemBoxDlg box = openItemBox();
		click(box, R.id.tv_title);
		DZModifyUserInfoDlg dlg = shown(DZModifyUserInfoDlg.class);
		set(dlg, R.id.et_old_userpass, "secret1");
		set(dlg, R.id.et_new_userpass, "secret9");
		set(dlg, R.id.et_user_phone, "555123");
		click(dlg, R.id.btn_goto_modify);
		untilToast(R.string.msg_modify_user_info_ok);
		assertEquals("secret9", SocialApi.account("modify@h8.example").pass);
		assertEquals("555123", SocialApi.account("modify@h8.example").phone);
		// The client's copy of the password follows the change too.
		assertEquals("secret9", CSocial.getInstance().getUserPass());
		click(box, R.id.tv_title);
		// Cancelling the modify dialog is expected to log out, so the title then opens the login
		// dialog.
		click(shown(DZModifyUserInfoDlg.class), R.id.btn_cancel);
		assertFalse(CSocial.getInstance().isLogin());
		click(box, R.id.tv_title);
		assertNotNull(shown(DZLoginDlg.class));
	}

	@Test
	public void applyHeldProps() {
		String email = "apply@h8.example";
		SocialApi.register(email, "secret1", "Apply");
		for (String id : new String[] {"110104", "110408", "100002"})
			SocialApi.giveProp(email, id, 1);
		logIn(email);
		DZItemBoxDlg box = openItemBox();
		// Coins and the refresh count are read before applying so the checks below compare deltas;
		// "K_RERFRESH_NUM" is the key as spelled here, defaulting to 1.
		int coins = CMainApp.mOffer.queryPoints(), refresh = CMainApp.mStats.getValueInt("K_RERFRESH_NUM", 1);
		for (String id : new String[] {"110104", "110408", "100002"}) {
			click(row(id), R.id.btn_item1_apply);
			untilToast(R.string.msg_use_prop_succ);
			idle();
			// Every success toast has the same text, so without this reset the next untilToast
			// would match the previous prop's toast at once.
			ShadowToast.reset();
		}
		// Together the three props add 100 coins, 10 refreshes and the ksicaever flag.
		assertEquals(coins + 100, CMainApp.mOffer.queryPoints());
		assertEquals(refresh + 10, CMainApp.mStats.getValueInt("K_RERFRESH_NUM", 1));
		assertTrue(CMainApp.mStats.getValueBool("ksicaever", false));
		Host.until(() -> "X 0".equals(text(row("100002"), R.id.tv_item1_amount)));
		// At zero held, the apply button is disabled.
		assertFalse(row("110104").findViewById(R.id.btn_item1_apply).isEnabled());
		assertEquals(0, (int) SocialApi.account(email).props.get("110408"));
		// The forever card was given, not bought: the next start ends the trial and ads return.
		Host.launch();
		// With true as the default, only a stored false passes.
		Host.until(() -> !CMainApp.mStats.getValueBool("ksicaever", true));
	}

	@Test
	public void theDoubleCardDoublesTheStoredScore() {
		// 110106 is applied from the item box; the stored score of level 1 must come out doubled.
		DZItemBoxDlg box = applyHeldProp("double@h8.example", "Double", "110106");
		untilToast(R.string.msg_use_prop_succ);
		idle();
		box.onBackPressed();
		startGame();
		GameState gs = (GameState) CMainApp.mSetting.getObject("NEXT_GAME_STATE", null);
		Host.run(4000);
		// Worked: if the shown score is 15000, the level's own score is 15000 - 11000 = 4000, and
		// K_LEVEL_SCORE_1 must hold 8000.
		linkAll(gs);
		// The level's own score is the one shown less the bonus of the levels below 10.
		assertEquals(2 * (gs.mScore - 11000), CMainApp.mStats.getValueInt("K_LEVEL_SCORE_1", 0));
	}

	@Test
	public void buyWithTooLittleDqb() {
		String email = "buy@h8.example";
		SocialApi.register(email, "secret1", "Buyer");
		// With 1.50 DQB, the counts below imply 1.00 per 110104: two would cost 2.00 and fail, and
		// one leaves 0.50.
		SocialApi.addDqb(email, 1.5);
		logIn(email);
		DZItemBoxDlg box = openItemBox();
		assertEquals("1.50  DQB", text(box, R.id.tv_mydqb));
		click(row("110104"), R.id.btn_item1_buy);
		DZBuyPropDlg buy = shown(DZBuyPropDlg.class);
		set(buy, R.id.et_prop_num, "2");
		click(buy, R.id.btn_ok);
		untilToast(R.string.msg_error_need_dqb);
		// A refused purchase keeps the buy dialog open for another count.
		assertTrue(buy.isShowing());
		set(buy, R.id.et_prop_num, "1");
		click(buy, R.id.btn_ok);
		untilToast(R.string.msg_buy_prop_succ);
		Host.until(() -> "X 1".equals(text(row("110104"), R.id.tv_item1_amount)));
		assertEquals("0.50  DQB", text(box, R.id.tv_mydqb));
		// Prices the server leaves out are a server error, not a crash.
		SocialApi.sOmitPropField = "price2";
		// sOmitPropField is static and seen by every later test, so finally restores the empty
		// value even when the check fails.
		try {
			box.onBackPressed();
			assertEquals(str(R.string.msg_error_server), text(openItemBox(), R.id.tv_note));
		} finally {
			SocialApi.sOmitPropField = "";
		}
	}

	@Test
	public void chargeIsCreditedOnlyWhenPaid() throws Exception {
		// The config text is read once so it can be restored afterwards; replaceFirst puts the
		// flag as the first key of the top JSON object, turning {"a": 1} into
		// {"enable_doozii_jctj": true,"a": 1}.
		String email = "charge@h8.example", config = Files.readString(Path.of(GameServer.CONFIG_FILE));
		SocialApi.register(email, "secret1", "Charger");
		GameServer.start().setConfig(config.replaceFirst("\\{", "{\"enable_doozii_jctj\": true,"));
		try {
			logIn(email);
			click(openItemBox(), R.id.btn_charge);
			click(shown(DZChargeDlg.class), R.id.btn_ok_tenpay);
			// With S_TEST_PAYS false the charge fails: the dialog stays and no DQB is credited.
			untilToast(R.string.msg_trade_failed);
			assertTrue(shown(DZChargeDlg.class).isShowing());
			assertEquals(0, SocialApi.account(email).dqb, 0);
			// Paid, which only a test can make it: props/addDQB.php credits the 5 DQB asked for.
			DZXiaomiHelper.S_TEST_PAYS = true;
			click(shown(DZChargeDlg.class), R.id.btn_ok_tenpay);
			untilToast(R.string.msg_trade_ok);
			assertNull(shown(DZChargeDlg.class));
			assertEquals(5, SocialApi.account(email).dqb, 0);
		} finally {
			DZXiaomiHelper.S_TEST_PAYS = false;
			GameServer.start().setConfig(config);
		}
	}

	@Test
	public void theHornReachesTheModeScene() {
		DZItemBoxDlg box = applyHeldProp("horn@h8.example", "Horner", "100003");
		DZUseItemHornDlg horn = shown(DZUseItemHornDlg.class);
		click(horn, R.id.btn_commit);
		// An empty horn message is refused with a toast.
		untilToast(R.string.msg_error_empty_content);
		set(horn, R.id.et_msg, "Hello all");
		click(horn, R.id.btn_commit);
		untilToast(R.string.msg_use_horn_succ);
		assertFalse(horn.isShowing());
		idle();
		box.onBackPressed();
		// The tap at (160, 240) leads to the mode scene, where the horn must appear as nick:
		// message.
		Host.tap(button(160, 240));
		untilToast("Horner: Hello all");
	}

	@Test
	public void exchangeOncePerInterval() {
		String email = "exchange@h8.example";
		SocialApi.register(email, "secret1", "Changer");
		SocialApi.addDqb(email, 1.5);
		logIn(email);
		int coins = CMainApp.mOffer.queryPoints();
		CSocial.getInstance().showExchangeBox("110104", null);
		idle();
		DZExchangeBoxDlg dlg = shown(DZExchangeBoxDlg.class);
		View node = ((ViewGroup) dlg.findViewById(R.id.ll_item_nodes)).getChildAt(0);
		assertEquals("1.50  DQB", text(dlg, R.id.tv_mydqb));
		assertEquals(str(R.string.title_can_exchange), text(node, R.id.tv_item1_promotion));
		click(node, R.id.btn_item1_apply);
		untilToast(R.string.msg_exchange_prop_succ);
		// The exchange gives 100 coins and costs 1.00 DQB, leaving 0.50.
		assertEquals(coins + 100, CMainApp.mOffer.queryPoints());
		idle();
		assertEquals("0.50  DQB", text(dlg, R.id.tv_mydqb));
		assertTrue(text(node, R.id.tv_item1_promotion).startsWith(str(R.string.title_tick_to_next_exchange)));
		click(node, R.id.btn_item1_apply);
		// A second try within the interval is refused with the countdown text, which is read
		// straight away rather than awaited.
		assertTrue(toast().startsWith(str(R.string.title_tick_to_next_exchange)));
		// Two hours pass: the wait ends.
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 7200_000);
		// Past the wait, 0.50 DQB no longer covers the 1.00 cost, so this try fails on DQB and the
		// coins stay put.
		click(node, R.id.btn_item1_apply);
		untilToast(R.string.msg_error_need_dqb);
		assertEquals(coins + 100, CMainApp.mOffer.queryPoints());
	}

	@Test
	public void feedbackFromTheSettings() {
		Host.launch();
		Host.tap(button(33, 96));
		Host.tap(button(160, 144));
		DZFeedbackDlg dlg = shown(DZFeedbackDlg.class);
		click(dlg, R.id.btn_commit);
		untilToast(R.string.msg_error_empty_content);
		String msg = "Level 12 is too hard, please add more time to it";
		set(dlg, R.id.et_msg, msg);
		click(dlg, R.id.btn_commit);
		untilToast(R.string.msg_feedback_succ);
		assertFalse(dlg.isShowing());
		// The server log holds the message after a prefix ending in ": ".
		assertTrue(SocialApi.sFeedback.contains(": " + msg));
	}

	@Test
	public void checkInOnceADay() {
		String email = "checkin@h8.example";
		SocialApi.register(email, "secret1", "Daily");
		logIn(email);
		int coins = CDianJinOffer.getInstance().queryPoints();
		GameActivity.ShowAdOfferNoCoinsDlg(2);
		// Gives the no-coins dialog 100 ms to appear.
		Host.run(100);
		click(shown(AdOfferNoCoinsDlg.class), R.id.btn_goto_checkin);
		// The success toast has SIGN_ON_COINS filled into its string.
		untilToast(str(R.string.msg_checkin_success, SocialApi.SIGN_ON_COINS));
		assertEquals(coins + SocialApi.SIGN_ON_COINS, CMainApp.mOffer.queryPoints());
		assertNull(shown(AdOfferNoCoinsDlg.class));
		GameActivity.ShowAdOfferNoCoinsDlg(2);
		Host.run(100);
		click(shown(AdOfferNoCoinsDlg.class), R.id.btn_goto_checkin);
		// A second check-in on the same day is refused and adds no coins.
		untilToast(R.string.msg_error_checkin_too_much);
		assertEquals(coins + SocialApi.SIGN_ON_COINS, CMainApp.mOffer.queryPoints());
		Host.until(() -> shown(DZItemBoxDlg.class) != null);
	}

	@Test
	public void topSubmitsTheScoreAndOpensTheGameCentre() {
		Host.launch();
		Host.tap(button(93, 96));
		DZGameCenterDlg dlg = shown(DZGameCenterDlg.class);
		String url = Shadows.shadowOf((WebView) dlg.findViewById(R.id.wv_entry)).getLastLoadedUrl();
		assertTrue(url.contains("gameCenter.php?entrance=1000"));
		String nick = CMainApp.mStats.getValueStr("default_dooziier_nick", "");
		// The page is fetched again and again until it lists the player's nick with a score of 0.
		Host.until(() -> read(url).contains("<b>" + nick + ": 0"));
		click(dlg, R.id.btn_close);
		assertFalse(dlg.isShowing());
	}

	private static String read(String url) {
		// IOException becomes unchecked so read can run inside the until lambda.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Test
	public void winDialogCommitShowsTheRank() {
		SocialApi.reset();
		// A rival far above any fresh score should leave this player second, so the rank toast
		// ends in " 2".
		SocialApi.score("rival@h8.example", 1_000_000);
		Host.launch();
		GameActivity.gotoShowResultWinDialog();
		// Gives the win dialog 1500 ms to appear before its button at (240, 360) is tapped.
		Host.run(1500);
		Host.tap(button(240, 360));
		Host.until(() -> toast().matches(".* 2"));
	}

	private static View row(String propId) {
		// Looked up by prop id in DZItemBoxDlg's static map.
		return DZItemBoxDlg.mDataItemNodes.get(propId).itemView;
	}

	// Logs in an account that holds one of the prop and applies it from the item box.
	private static DZItemBoxDlg applyHeldProp(String email, String nick, String propId) {
		SocialApi.register(email, "secret1", nick);
		SocialApi.giveProp(email, propId, 1);
		logIn(email);
		DZItemBoxDlg box = openItemBox();
		click(row(propId), R.id.btn_item1_apply);
		return box;
	}

	private static DZItemBoxDlg openItemBox() {
		// The tap at (154, 96) opens the item box; idle lets it show before the lookup.
		Host.tap(button(154, 96));
		idle();
		return shown(DZItemBoxDlg.class);
	}

	private static void set(Dialog d, int id, String s) {
		((TextView) view(d, id)).setText(s);
	}

	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Empty when no toast has shown yet, so the string checks never meet null.
		return t == null ? "" : text(t.getView(), R.id.message);
	}

	private static void untilToast(int id) {
		untilToast(str(id));
	}

	private static void untilToast(String s) {
		// Polls until the latest toast equals s exactly; a prefix or an earlier toast does not
		// count.
		Host.until(() -> toast().equals(s));
	}
}
