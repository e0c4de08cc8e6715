/*
 * Pairs a SoundPool with one loaded sound id. Each play starts a new stream at full volume, normal
 * rate and no loop, and replaces the remembered AudioStream.
 */
package com.obmerel.core.common;

import android.media.SoundPool;

/**
 * One sound loaded into a SoundPool; remembers the stream of its last play.
 */
public class SoundFile {
	private SoundPool mSoundPool;
	private int mSoundId;
	/**
	 * Null until the first play.
	 */
	private AudioStream mAudioStream = null;

	SoundFile(SoundPool pool, int soundId) {
		mSoundPool = pool;
		mSoundId = soundId;
	}

	public void play() {
		mAudioStream = new AudioStream(mSoundPool.play(mSoundId, 1f, 1f, 1, 0, 1f));
	}

	public AudioStream getAudioStream() {
		return mAudioStream;
	}
}
