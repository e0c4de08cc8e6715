/*
 * Drives the app under Robolectric as a device would. It first resets the statics that a new
 * process starts fresh, starts the local server, grants permissions and launches the launcher and
 * game activities. It then advances the main looper in 16 ms frames; until and settle also give
 * worker threads real time. The remaining methods are the player's steps: taps mapped from scene
 * to view coordinates, key presses, lookups of labels, buttons and dialogs, and board helpers that
 * find linkable or unequal tile pairs. sMain and sGame are set by startMain and enterGame, and
 * glView, the taps and describe need them.
 */
package com.soltarel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmerel.facade.CMainApp;
import com.soltarel.demo.CMainActivity;
import com.soltarel.demo.GameActivity;
import com.soltarel.game.GameState;
import com.soltarel.item.CItemManager;
import com.soltarel.linker.R;
import com.soltarel.social.CSocial;
import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.Node;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.types.WYPoint;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.GameServer;
import standin.SocialApi;

/** The host's part: the server, the permissions, the activities, the clock, touches and keys; the player's steps. */
public class Host {
	/**
	 * Set by startMain and enterGame; the methods that touch the game view read these, so they
	 * work only after a launch.
	 */
	public static ActivityController<CMainActivity> sMain;
	public static ActivityController<GameActivity> sGameController;
	public static GameActivity sGame;

	// Statics that outlive a test in this JVM, as "class field...", that a new process starts at 0, false or null
	// (or at the value after '='): the interstitial and rate-me counts, the image cache, CSocial's rank, its last rank
	// and horn queries (at most one each 10 minutes) and login state, the flags that keep a dialog from opening while
	// it shows, the no-coins dialog's extra coins, the social store and the sound manager.
	private static final String[] FRESH = { "com.soltarel.demo.GameActivity mShowInterstitialIndex mShowRateDialogIndex",
			"com.obmerel.facade.AdInterstitial mInstance", "com.lanvilio.cache.BitmapLoader instance",
			"com.soltarel.social.CSocial mCurRank mLastSubmitTick mLatestHornTick mLoginState", "com.soltarel.game.PauseDialog mShowing",
			"com.soltarel.cha_game.ChaLevelSelectDlg mShowing", "com.soltarel.cha_game.ChaChooseUserDlg mShowing",
			"com.soltarel.offer.AdOfferNoCoinsDlg mShowing", "com.soltarel.social.DZItemBoxDlg mShowing",
			"com.soltarel.social.DZLoginDlg mShowing", "com.soltarel.social.DZModifyUserInfoDlg mShowing",
			"com.soltarel.social.DZBuyPropDlg mShowing", "com.soltarel.social.DZUseItemHornDlg mShowing",
			"com.soltarel.social.DZChargeDlg mShowing", "com.soltarel.social.DZExchangeBoxDlg mShowing",
			"com.soltarel.social.DZFeedbackDlg mShowing", "com.soltarel.social.DZGameCenterDlg mShowing",
			"com.soltarel.offer.AdOfferNoCoinsDlg S_TOTAL_EXTRA_COINS=10", "com.soltarel.social.DZSocialStats mInstance",
			"com.soltarel.demo.CSndManager mInstance" };

	/** Sets the statics as a new process starts them. */
	private static void fresh() {
		try {
			for (String s : FRESH) {
				String[] w = s.split(" ");
				for (int i = 1; i < w.length; i++) {
					String[] fv = w[i].split("=");
					// getDeclaredField finds only fields the named class declares itself, not
					// inherited ones.
					Field f = Class.forName(w[0]).getDeclaredField(fv[0]);
					f.setAccessible(true);
					// The default is element 0 of a new one-element array of the field's type,
					// which gives 0, false or null; an "=n" suffix is parsed as an Integer, so it
					// suits only int fields.
					f.set(Modifier.isStatic(f.getModifiers()) ? null : CSocial.getInstance(),
							fv.length > 1 ? Integer.valueOf(fv[1]) : Array.get(Array.newInstance(f.getType(), 1), 0));
				}
			}
		} catch (ReflectiveOperationException e) {
			// A renamed field fails every test instead of being skipped quietly.
			throw new AssertionError(e);
		}
	}

	/** Starts the launcher activity, as in a new process, and leaves it on its loading page. */
	public static CMainActivity startMain() {
		// The device's clock shows the date, as a phone's does, not the host's 0.
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		// Runs before the activity is built, so nothing reads statics that an earlier test left.
		fresh();
		// Nor items until the config comes.
		CItemManager.initItemNodes(new ArrayList<>(), 0);
		GameServer.start();
		// A device's decoder for the assets' sounds, ready at once. Each lasts ten minutes: the host's looping
		// player doubles its pending completions on every loop, so a short one would flood the main looper.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// setup() takes the activity through create, start, resume and visible.
		sMain = Robolectric.buildActivity(CMainActivity.class).setup();
		return sMain.get();
	}

	/** From the launcher, once the server's config is in (as on a quick network), to the game activity and through the home scene's intro. */
	public static GameActivity launch() {
		startMain();
		// The ads config stored under K_RESP_CONTENT_ADS shows that the server's config has
		// arrived.
		until(() -> CMainApp.mStats.getValueStr("K_RESP_CONTENT_ADS", "").length() > 0);
		return enterGame();
	}

	public static GameActivity enterGame() {
		// The launcher starts the game activity itself; its intent is given to a built
		// GameActivity.
		until(() -> shadowOf(sMain.get()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(sMain.get()).getNextStartedActivity();
		sGameController = Robolectric.buildActivity(GameActivity.class, intent).setup();
		sGame = sGameController.get();
		run(3000);
		return sGame;
	}

	/** Lets the host's clock run, frame by frame. */
	public static void run(long ms) {
		// Works in steps of 16 ms, so the time is rounded up: run(100) runs 7 frames, 112 ms.
		for (long t = 0; t < ms; t += 16)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	/** Runs the clock, giving the worker threads up to 10 s of real time, until the condition holds. */
	public static void until(BooleanSupplier cond) {
		// Instant.now(), not System.nanoTime(): the host turns the latter into its own clock in this package.
		Instant end = Instant.now().plusSeconds(10);
		// The condition is checked before each frame, so one that already holds returns without
		// running the clock; each miss runs one frame and sleeps 2 ms of real time for background
		// threads.
		while (!cond.getAsBoolean()) {
			if (Instant.now().isAfter(end))
				throw new AssertionError("timed out");
			run(16);
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
			}
		}
	}

	public static View glView() {
		// The game's drawing view is the first child of ll_content.
		return ((ViewGroup) sGame.findViewById(R.id.ll_content)).getChildAt(0);
	}

	/** A finger down and up on the node's centre, through the game view. */
	public static void tap(Node n) {
		// The node's centre in world space; tapAt converts it to view pixels.
		WYPoint p = n.convertToWorldSpace(n.getWidth() / 2, n.getHeight() / 2);
		tapAt(p.x, p.y);
	}

	/** A finger down and up at the scene's point (x, y), through the game view. */
	public static void tapAt(float x, float y) {
		WYPoint p = Director.getInstance().convertToUI(x, y);
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart in event time; the clock then runs 100 ms so
		// the tap is handled.
		glView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		glView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		run(100);
	}

	public static void back(Activity act) {
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run(100);
	}

	/** What shows: the activity, the scene with its labels and buttons, and any dialog. */
	public static String describe(Activity act) {
		StringBuilder sb = new StringBuilder("activity: " + act.getClass().getName() + "\n");
		Node scene = Director.getInstance().getRunningScene();
		sb.append("scene: ").append(scene == null ? "none" : scene.getClass().getName()).append('\n');
		if (scene != null)
			describe(scene, sb, "  ");
		// Only the latest dialog is described, and only while it shows.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			sb.append("dialog: ").append(d.getClass().getName());
			texts(d.getWindow().getDecorView(), sb);
			sb.append('\n');
		}
		return sb.toString();
	}

	/**
	 * Walks only visible nodes, so a hidden node hides its whole subtree. Labels print their text
	 * and buttons their face's texture path and position; other nodes with children that are not
	 * engine classes print their class name, and every child is walked.
	 */
	private static void describe(Node n, StringBuilder sb, String indent) {
		for (Node c : n.getChildren()) {
			if (!c.isVisible())
				continue;
			if (c instanceof Label)
				sb.append(indent).append("label \"").append(((Label) c).getText()).append("\"\n");
			else if (c instanceof Button) {
				Node face = ((Button) c).getNormal();
				sb.append(indent).append("button ").append(face instanceof Sprite ? ((Sprite) face).getTexture().getPath() : "")
						.append(" at (").append((int) c.getPositionX()).append(", ").append((int) c.getPositionY()).append(")\n");
			}
			else if (!c.getChildren().isEmpty() && !c.getClass().getName().startsWith("com.wiyun"))
				sb.append(indent).append(c.getClass().getSimpleName()).append('\n');
			describe(c, sb, indent + "  ");
		}
	}

	private static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView && v.isShown())
			sb.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Clicks the first shown view under root whose text is the given one. */
	public static boolean clickText(View root, String text) {
		// Depth first, children in order; it returns performClick's result, so a match with no
		// listener counts as not clicked and the search goes on.
		if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText()))
			return root.performClick();
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (clickText(((ViewGroup) root).getChildAt(i), text))
					return true;
		return false;
	}

	/** Clicks a button of the latest dialog by its text resource. */
	public static void clickDialog(int textRes) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The button's text comes from the dialog's own context.
		if (!clickText(d.getWindow().getDecorView(), d.getContext().getString(textRes)))
			throw new AssertionError("no such button");
		run(100);
	}

	public static Node scene() {
		return Director.getInstance().getRunningScene();
	}

	/** The scene's child of the given class, or null. */
	public static <T extends Node> T child(Class<T> c) {
		// Searches only the scene's direct children.
		for (Node n : scene().getChildren())
			if (c.isInstance(n))
				return c.cast(n);
		return null;
	}

	/** The shown label with the given text, or null. */
	public static Label label(String text) {
		return label(scene(), text);
	}

	private static Label label(Node n, String text) {
		for (Node c : n.getChildren()) {
			// An invisible node ends the search down its branch, and a matching label wins over
			// its own children.
			Label l = !c.isVisible() ? null : c instanceof Label && text.equals(((Label) c).getText()) ? (Label) c : label(c, text);
			if (l != null)
				return l;
		}
		return null;
	}

	/** The shown button placed at (x, y). */
	public static Node button(float x, float y) {
		Node n = button(scene(), x, y);
		if (n == null)
			throw new AssertionError("no button at " + x + ", " + y);
		return n;
	}

	private static Node button(Node parent, float x, float y) {
		for (Node c : parent.getChildren()) {
			// Exact float equality with the node's position relative to its parent, the same
			// values describe prints.
			if (c instanceof Button && c.isVisible() && c.getPositionX() == x && c.getPositionY() == y)
				return c;
			Node n = button(c, x, y);
			if (n != null)
				return n;
		}
		return null;
	}

	/** Taps the shown caption (a button's label or the label on it) and lets the clock run a second. */
	public static void tap(String caption) {
		Label l = label(caption);
		if (l == null)
			throw new AssertionError(caption + " not shown in\n" + describe(sGame));
		tap(l);
		run(1000);
	}

	/** Home's play, Classic, the first group: the sub-level scene. */
	public static void subLevels() {
		tapAt(160, 240);
		run(1000);
		tap(str(R.string.title_mode_classic));
		tap("Easy");
	}

	/** From home to level 1 of the first group: the game scene, before its ready-go. */
	public static void startGame() {
		subLevels();
		tap("1");
	}

	public static void home() {
		GameActivity.gotoHomeScene();
		run(3000);
	}

	/** A player who logged in before (registered on the server if new): the app logs in again at its start. */
	public static void logIn(String email) {
		// The account is made only once per server, with a fixed password and a nickname built
		// from the email's hash.
		if (SocialApi.account(email) == null)
			SocialApi.register(email, "secret1", "P" + email.hashCode());
		// Stored in this run's social store, not one a test before left.
		fresh();
		// Tracked before the launch, so the app finds the credentials and logs in when it starts.
		CSocial.getInstance().trackUser(email, "secret1");
		launch();
		until(CSocial.getInstance()::isLogin);
	}

	/** The board's cells, column by column: a tile's value, 0 where none. */
	public static IntStream cells(GameState gs) {
		// mSprites is indexed [x][y], so flattening it yields the columns in order.
		return Arrays.stream(gs.mSprites).flatMap(Arrays::stream).mapToInt(g -> g.v);
	}

	public static int tiles(GameState gs) {
		return (int) cells(gs).filter(v -> v != 0).count();
	}

	/** Taps two tiles that link now. */
	public static void linkPair(GameState gs) {
		// Cells 0 to 99 map to x = i % 10 and y = i / 10. The first pair whose first cell holds a
		// tile and which gs.link accepts is tapped; with no such pair the test fails.
		for (int i = 0; i < 100; i++)
			for (int j = i + 1; j < 100; j++) {
				Point a = new Point(i % 10, i / 10), b = new Point(j % 10, j / 10);
				if (gs.mSprites[a.x][a.y].v != 0 && gs.link(a, b)) {
					tapCell(a);
					tapCell(b);
					return;
				}
			}
		throw new AssertionError("no pair");
	}

	/** Links pair after pair, no more than the board holds, until the level is won; then lets its win come. */
	public static void linkAll(GameState gs) {
		// The limit is half the tiles on the board now: each link removes one pair, so needing
		// more pairs means links are not removing tiles.
		int left = tiles(gs) / 2;
		for (int pairs = 0; !gs.win(); pairs++) {
			if (pairs >= left)
				throw new AssertionError("not won after " + left + " pairs");
			linkPair(gs);
			run(300);
		}
		run(1500);
	}

	/** Taps two tiles that differ: they do not link. */
	public static void tapUnequalPair(GameState gs) {
		Point a = null;
		for (int i = 0; i < 100; i++) {
			Point p = new Point(i % 10, i / 10);
			int v = gs.mSprites[p.x][p.y].v;
			// a is the first cell holding a tile; the first later cell with a different value is
			// tapped together with it.
			if (v != 0 && a == null)
				a = p;
			else if (v != 0 && v != gs.mSprites[a.x][a.y].v) {
				tapCell(a);
				tapCell(p);
				return;
			}
		}
		throw new AssertionError("no unequal pair");
	}

	/** Taps the board's cell, centred at (35 x, 448 - 35 y); not its tile, which a reshuffle moves for 0.2 s. */
	public static void tapCell(Point p) {
		// Cells are 35 px apart with y flipped from 448: cell (2, 3) is tapped at (70, 343).
		tapAt(35 * p.x, 448 - 35 * p.y);
	}

	/** The latest shown Android dialog of the class (or a subclass), or null. */
	public static <T extends Dialog> T shown(Class<T> c) {
		List<Dialog> ds = ShadowDialog.getShownDialogs();
		// Scans from the newest dialog back, skipping those already dismissed.
		for (int i = ds.size() - 1; i >= 0; i--)
			if (c.isInstance(ds.get(i)) && ds.get(i).isShowing())
				return c.cast(ds.get(i));
		return null;
	}

	/** Waits until no request of a dialog runs (no progress dialog shows). */
	public static void idle() {
		run(100);
		// The 100 ms run first gives a progress dialog time to appear before the wait for it to
		// go.
		until(() -> shown(ProgressDialog.class) == null);
	}

	/** Gives the worker threads and the main looper time, for checks that nothing (more) comes. */
	public static void settle() {
		// Twenty rounds of 50 ms on the clock (4 frames, 64 ms) and 25 ms of real sleep: 1.28 s of
		// frames and 0.5 s of real time.
		for (int i = 0; i < 20; i++) {
			run(50);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
			}
		}
	}

	/** The view with the id in a dialog or under a view. */
	public static View view(Object parent, int id) {
		return parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
	}

	/** Clicks the view, which must show and be enabled. */
	public static void click(Object parent, int id) {
		View v = view(parent, id);
		// performClick alone checks neither visibility nor enabled state, so a hidden or disabled
		// view fails here.
		if (!v.isShown() || !v.isEnabled())
			throw new AssertionError("not clickable: " + v);
		v.performClick();
		run(100);
	}

	public static String text(Object parent, int id) {
		return ((TextView) view(parent, id)).getText().toString();
	}

	public static String str(int id, Object... args) {
		// Formats only when arguments are given; without them the raw resource string is returned.
		return args.length == 0 ? RuntimeEnvironment.getApplication().getString(id) : RuntimeEnvironment.getApplication().getString(id, args);
	}

	/** The value of an object's own field, private or not. */
	public static Object field(Object o, String name) {
		try {
			// Searches only the object's own class, not its superclasses.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
