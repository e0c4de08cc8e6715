/*
 * Launches the game under Robolectric as a device starts it and prints what the host describes;
 * the ads system property first has the game server serve its ad config.
 */
package com.soltarel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AdApi;
import standin.GameServer;

/** The program's start here: launches the game as a device would and prints what shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		// -Dads=true: the stand-in server's config with ad nodes.
		if (Boolean.getBoolean("ads"))
			GameServer.start().setConfig(AdApi.adsConfig());
		System.out.println(Host.describe(Host.launch()));
	}
}
