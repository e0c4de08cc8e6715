// Stand-in for the WiEngine 2D engine (no drawing): frames shown one per interval.
package com.wiyun.engine.nodes;

import com.wiyun.engine.BaseObject;
import com.wiyun.engine.opengl.Texture2D;

public class Animation extends BaseObject {
	final int mId;
	final float mInterval;
	final Texture2D[] mFrames;

	public Animation(int id, float interval, Texture2D... frames) {
		mId = id;
		mInterval = interval;
		mFrames = frames;
	}

	public float getDuration() {
		return mInterval * mFrames.length;
	}

	public Texture2D[] getFrames() {
		return mFrames;
	}
}
