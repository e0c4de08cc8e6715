// Stand-in for the WiEngine 2D engine (no drawing): runs actions one after another; each ends (and calls back) on its own.
package com.wiyun.engine.actions;

public class Sequence extends IntervalAction {
	IntervalAction[] mActions;
	int mIndex;

	public static Sequence make(IntervalAction... actions) {
		Sequence s = new Sequence();
		s.mActions = actions;
		for (IntervalAction a : actions)
			s.mDuration += a.getDuration();
		return s;
	}

	@Override
	public void begin() {
		mIndex = 0;
		mActions[0].start(mTarget);
	}

	@Override
	protected float advance(float dt) {
		mElapsed += dt;
		while (!isDone()) {
			float left = mActions[mIndex].step(dt);
			if (left < 0)
				return -1;
			if (++mIndex == mActions.length)
				return left;
			mActions[mIndex].start(mTarget);
			dt = left;
		}
		return -1;
	}

	@Override
	public void end() {
		if (mIndex < mActions.length)
			mActions[mIndex].stop();
	}
}
