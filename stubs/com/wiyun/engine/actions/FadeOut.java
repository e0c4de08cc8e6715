// Stand-in for the WiEngine 2D engine (no drawing): fades a node's alpha from 255 to 0.
package com.wiyun.engine.actions;

public class FadeOut extends IntervalAction {
	boolean mFlag;

	public static FadeOut make(float duration, boolean flag) {
		FadeOut a = new FadeOut();
		a.mDuration = duration;
		a.mFlag = flag;
		return a;
	}

	@Override
	public void update(float t) {
		mTarget.setAlpha((int) (255 * (1 - t)));
	}
}
