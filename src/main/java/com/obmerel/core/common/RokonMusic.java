/*
 * Plays one asset at a time as background music through a static MediaPlayer. play always stops
 * and releases the previous player first, and both methods share the class lock.
 */
package com.obmerel.core.common;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * Background music from assets through one MediaPlayer.
 */
public class RokonMusic {
	private static MediaPlayer mPlayer = null;

	public static synchronized void play(String assetPath, boolean loop) {
		stop();
		mPlayer = new MediaPlayer();
		try (AssetFileDescriptor afd = CPluginManager.getInstance().getMainContext().getAssets().openFd(assetPath)) {
			mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			mPlayer.setLooping(loop);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			// Any failure while opening or preparing releases the new player, so no music is left
			// playing.
			stop();
		}
	}

	public static synchronized void stop() {
		if (mPlayer != null) {
			try {
				// MediaPlayer.stop can throw in some player states, so that is ignored and release
				// still runs.
				mPlayer.stop();
			} catch (Exception e) {
			}
			mPlayer.release();
			mPlayer = null;
		}
	}
}
