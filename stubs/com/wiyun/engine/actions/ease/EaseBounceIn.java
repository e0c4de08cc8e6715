// Stand-in for the WiEngine 2D engine (no drawing): runs an action with bounce-in easing (same duration and end).
package com.wiyun.engine.actions.ease;

import com.wiyun.engine.actions.IntervalAction;

public class EaseBounceIn extends IntervalAction {
	IntervalAction mAction;

	public static EaseBounceIn make(IntervalAction a) {
		EaseBounceIn e = new EaseBounceIn();
		e.mAction = a;
		e.mDuration = a.getDuration();
		return e;
	}

	@Override
	public void begin() {
		mAction.start(mTarget);
		mAction.begin();
	}

	@Override
	public void update(float t) {
		float u = 1 - t;
		if (u < 1 / 2.75f)
			u = 7.5625f * u * u;
		else if (u < 2 / 2.75f)
			u = 7.5625f * (u -= 1.5f / 2.75f) * u + 0.75f;
		else if (u < 2.5f / 2.75f)
			u = 7.5625f * (u -= 2.25f / 2.75f) * u + 0.9375f;
		else
			u = 7.5625f * (u -= 2.625f / 2.75f) * u + 0.984375f;
		mAction.update(1 - u);
	}

	@Override
	public void end() {
		mAction.end();
	}
}
