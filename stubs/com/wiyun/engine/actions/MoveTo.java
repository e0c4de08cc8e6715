// Stand-in for the WiEngine 2D engine (no drawing): moves a node from one point to another.
package com.wiyun.engine.actions;

public class MoveTo extends IntervalAction {
	float mFromX, mFromY, mToX, mToY;

	public static MoveTo make(float duration, float fromX, float fromY, float toX, float toY) {
		MoveTo a = new MoveTo();
		a.mDuration = duration;
		a.mFromX = fromX;
		a.mFromY = fromY;
		a.mToX = toX;
		a.mToY = toY;
		return a;
	}

	@Override
	public void update(float t) {
		mTarget.setPosition(lerp(mFromX, mToX, t), lerp(mFromY, mToY, t));
	}
}
