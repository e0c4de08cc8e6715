// Stand-in for the WiEngine 2D engine (no drawing): restarts an action whenever it ends, until stopped.
package com.wiyun.engine.actions;

public class RepeatForever extends Action {
	IntervalAction mAction;

	public static RepeatForever make(IntervalAction a) {
		RepeatForever r = new RepeatForever();
		r.mAction = a;
		return r;
	}

	@Override
	public void begin() {
		mAction.start(mTarget);
	}

	@Override
	protected float advance(float dt) {
		float left = mAction.step(dt);
		while (left >= 0 && !isDone() && mAction.getDuration() > 0) {
			mAction.start(mTarget);
			left = mAction.step(left);
		}
		if (left >= 0 && !isDone())
			mAction.start(mTarget);
		return -1;
	}

	@Override
	public void end() {
		mAction.stop();
	}
}
