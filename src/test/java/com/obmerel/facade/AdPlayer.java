package com.obmerel.facade;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.soltarel.Host;
import com.soltarel.demo.GameActivity;
import com.soltarel.linker.R;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.Node;
import com.wiyun.engine.types.WYPoint;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import standin.AdApi;
import standin.GameServer;

/** The ad tests' player: launches with the ads config (some node lists replaced), plays games. */
public class AdPlayer {
	/** The ads config with the given keys replaced: key, JSON value, key, JSON value... */
	public static GameActivity launch(String... keyValues) throws Exception {
		JSONObject cfg = new JSONObject(AdApi.adsConfig());
		for (int i = 0; i < keyValues.length; i += 2)
			cfg.put(keyValues[i], new JSONArray("[" + keyValues[i + 1] + "]").get(0));
		GameServer.start().setConfig(cfg.toString());
		AdApi.reset();
		// What a new process starts with: no game yet, no rate-me call, no interstitial prepared.
		field(GameActivity.class, "mShowInterstitialIndex").set(null, 0);
		field(GameActivity.class, "mShowRateDialogIndex").set(null, 0);
		field(AdInterstitial.class, "mInstance").set(null, null);
		Host.startMain();
		// The loading page waits for the config, as it does on a quick network.
		Host.until(() -> CMainApp.mStats.getValueStr("K_RESP_CONTENT_ADS", "").length() > 0);
		return Host.enterGame();
	}

	public static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Back to the default config for the tests that follow. */
	public static void restore() throws Exception {
		GameServer.start().setConfig(Files.readString(Path.of(GameServer.CONFIG_FILE)));
	}

	/** Home's play, Classic, the first group, level 1: a game starts. */
	public static void startGame() {
		tapAt(160, 240);
		Host.run(1500);
		tapLabel(Host.sGame.getString(R.string.title_mode_classic));
		Host.run(1000);
		tapLabel("Easy");
		Host.run(1500);
		tapLabel("1");
		Host.run(1500);
	}

	public static void home() {
		GameActivity.gotoHomeScene();
		Host.run(3000);
	}

	/** Gives the worker threads and the main looper time, for checks that nothing (more) comes. */
	public static void settle() {
		for (int i = 0; i < 20; i++) {
			Host.run(50);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
			}
		}
	}

	public static <T extends Dialog> T shown(Class<T> c) {
		List<Dialog> ds = ShadowDialog.getShownDialogs();
		for (int i = ds.size() - 1; i >= 0; i--)
			if (ds.get(i).getClass() == c && ds.get(i).isShowing())
				return c.cast(ds.get(i));
		return null;
	}

	public static void tapAt(float x, float y) {
		WYPoint p = Director.getInstance().convertToUI(x, y);
		long t = SystemClock.uptimeMillis();
		Host.glView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		Host.glView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		Host.run(100);
	}

	private static void tapLabel(String text) {
		Label l = label(Director.getInstance().getRunningScene(), text);
		assertNotNull(text, l);
		Host.tap(l);
	}

	private static Label label(Node n, String text) {
		for (Node c : n.getChildren()) {
			if (c.isVisible() && c instanceof Label && text.equals(((Label) c).getText()))
				return (Label) c;
			Label l = c.isVisible() ? label(c, text) : null;
			if (l != null)
				return l;
		}
		return null;
	}
}
