/*
 * Launches the game with the server's ads config edited key by key, resetting the ad API counts
 * before the launch. restore puts back the config file's contents, and the tests call it in @After
 * so that edits do not leak into later tests.
 */
package com.obmerel.facade;

import com.soltarel.Host;
import com.soltarel.demo.GameActivity;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.AdApi;
import standin.GameServer;

/** The ad tests' launch: the stand-in server's ads config, some node lists replaced. */
public class AdPlayer {
	/** The ads config with the given keys replaced: key, JSON value, key, JSON value... */
	public static GameActivity launch(String... keyValues) throws Exception {
		JSONObject cfg = new JSONObject(AdApi.adsConfig());
		for (int i = 0; i < keyValues.length; i += 2)
			cfg.put(keyValues[i], new JSONArray("[" + keyValues[i + 1] + "]").get(0));
		GameServer.start().setConfig(cfg.toString());
		// Reset after the config is set and before the launch, so the request counts cover only
		// this launch.
		AdApi.reset();
		return Host.launch();
	}

	/** Back to the default config for the tests that follow. */
	public static void restore() throws Exception {
		GameServer.start().setConfig(Files.readString(Path.of(GameServer.CONFIG_FILE)));
	}
}
