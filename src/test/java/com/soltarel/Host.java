package com.soltarel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltarel.demo.CMainActivity;
import com.soltarel.demo.GameActivity;
import com.soltarel.linker.R;
import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.Node;
import com.wiyun.engine.types.WYPoint;

import java.time.Duration;
import java.time.Instant;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;

/** The host's part: the server, the permissions, the activities, the clock, touches and keys. */
public class Host {
	public static ActivityController<CMainActivity> sMain;
	public static GameActivity sGame;

	/** Starts the launcher activity and leaves it on its loading page. */
	public static CMainActivity startMain() {
		// The device's clock shows the date, as a phone's does, not the host's 0.
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		GameServer.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		sMain = Robolectric.buildActivity(CMainActivity.class).setup();
		return sMain.get();
	}

	/** From the launcher to the game activity, then through the home scene's intro. */
	public static GameActivity launch() {
		startMain();
		return enterGame();
	}

	public static GameActivity enterGame() {
		until(() -> shadowOf(sMain.get()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(sMain.get()).getNextStartedActivity();
		sGame = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		run(3000);
		return sGame;
	}

	/** Lets the host's clock run, frame by frame. */
	public static void run(long ms) {
		for (long t = 0; t < ms; t += 16)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	/** Runs the clock, giving the worker threads time, until the condition holds. */
	public static void until(BooleanSupplier cond) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (!cond.getAsBoolean()) {
			if (System.nanoTime() > end)
				throw new AssertionError("timed out");
			run(16);
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
			}
		}
	}

	public static View glView() {
		return ((ViewGroup) sGame.findViewById(R.id.ll_content)).getChildAt(0);
	}

	/** A finger down and up on the node's centre, through the game view. */
	public static void tap(Node n) {
		WYPoint p = n.convertToWorldSpace(n.getWidth() / 2, n.getHeight() / 2);
		p = Director.getInstance().convertToUI(p.x, p.y);
		long t = SystemClock.uptimeMillis();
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
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			sb.append("dialog: ").append(d.getClass().getName());
			texts(d.getWindow().getDecorView(), sb);
			sb.append('\n');
		}
		return sb.toString();
	}

	private static void describe(Node n, StringBuilder sb, String indent) {
		for (Node c : n.getChildren()) {
			if (!c.isVisible())
				continue;
			if (c instanceof Label)
				sb.append(indent).append("label \"").append(((Label) c).getText()).append("\"\n");
			else if (c instanceof Button)
				sb.append(indent).append("button at (").append((int) c.getPositionX()).append(", ")
						.append((int) c.getPositionY()).append(")\n");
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
		if (!clickText(d.getWindow().getDecorView(), d.getContext().getString(textRes)))
			throw new AssertionError("no such button");
		run(100);
	}

	public static Node scene() {
		return Director.getInstance().getRunningScene();
	}

	/** The scene's child of the given class, or null. */
	public static <T extends Node> T child(Class<T> c) {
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
			if (c instanceof Button && c.isVisible() && c.getPositionX() == x && c.getPositionY() == y)
				return c;
			Node n = button(c, x, y);
			if (n != null)
				return n;
		}
		return null;
	}
}
