// Stand-in for the WiEngine 2D engine (no drawing): runs actions together; each ends (and calls back) on its own.
package com.wiyun.engine.actions;

public class Spawn extends IntervalAction {
	IntervalAction[] mActions;

	public static Spawn make(IntervalAction... actions) {
		Spawn s = new Spawn();
		s.mActions = actions;
		for (IntervalAction a : actions)
			s.mDuration = Math.max(s.mDuration, a.getDuration());
		return s;
	}

	@Override
	public void begin() {
		for (IntervalAction a : mActions)
			a.start(mTarget);
	}

	@Override
	protected float advance(float dt) {
		mElapsed += dt;
		boolean all = true;
		for (IntervalAction a : mActions)
			if (!a.isDone() && !isDone() && a.step(dt) < 0)
				all = false;
		return all ? Math.max(0, mElapsed - mDuration) : -1;
	}

	@Override
	public void end() {
		for (IntervalAction a : mActions)
			a.stop();
	}
}
