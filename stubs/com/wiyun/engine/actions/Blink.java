// Stand-in for the WiEngine 2D engine (no drawing): toggles visibility; gives the old visibility back when it stops.
package com.wiyun.engine.actions;

public class Blink extends IntervalAction {
	int mTimes;
	boolean mWasVisible;

	public static Blink make(float duration, int times) {
		Blink a = new Blink();
		a.mDuration = duration;
		a.mTimes = times;
		return a;
	}

	@Override
	public void begin() {
		mWasVisible = mTarget.isVisible();
	}

	@Override
	public void update(float t) {
		float slice = 1f / mTimes;
		mTarget.setVisible(t % slice > slice / 2);
	}

	@Override
	public void end() {
		mTarget.setVisible(mWasVisible);
	}
}
