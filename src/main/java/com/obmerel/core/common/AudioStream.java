/*
 * Wraps the int stream id returned by SoundPool.play so that SoundFile can hand it out.
 */
package com.obmerel.core.common;

/**
 * A SoundPool stream id.
 */
public class AudioStream {
	private int mId;

	AudioStream(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}
}
