/*
 * Owns one SoundPool that plays at most eight streams at once and loads asset files into it,
 * wrapping each returned sound id in a SoundFile.
 */
package com.obmerel.core.common;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

/**
 * Sound effects from assets through one SoundPool.
 */
public class RokonAudio {
	private SoundPool mSoundPool = new SoundPool.Builder().setMaxStreams(8).build();

	public SoundPool getSoundPool() {
		return mSoundPool;
	}

	/**
	 * Returns null when the asset cannot be loaded.
	 */
	public SoundFile createSoundFile(String assetPath) {
		// Needs CPluginManager's context to be set first; a null context throws inside the try and
		// so also gives null.
		try (AssetFileDescriptor afd = CPluginManager.getInstance().getMainContext().getAssets().openFd(assetPath)) {
			return new SoundFile(mSoundPool, mSoundPool.load(afd, 1));
		} catch (Exception e) {
			return null;
		}
	}
}
