// Stand-in for the WiEngine 2D engine (no drawing): scales a node from one scale to another.
package com.wiyun.engine.actions;

public class ScaleTo extends IntervalAction {
	float mFrom, mTo;

	public static ScaleTo make(float duration, float from, float to) {
		ScaleTo a = new ScaleTo();
		a.mDuration = duration;
		a.mFrom = from;
		a.mTo = to;
		return a;
	}

	@Override
	public void update(float t) {
		mTarget.setScale(lerp(mFrom, mTo, t));
	}
}
