// Stand-in for the WiEngine 2D engine (no drawing): moves a node by an offset from where it is at the start.
package com.wiyun.engine.actions;

public class MoveBy extends IntervalAction {
	float mDx, mDy, mStartX, mStartY;

	public static MoveBy make(float duration, float dx, float dy) {
		MoveBy a = new MoveBy();
		a.mDuration = duration;
		a.mDx = dx;
		a.mDy = dy;
		return a;
	}

	@Override
	public void begin() {
		mStartX = mTarget.getPositionX();
		mStartY = mTarget.getPositionY();
	}

	@Override
	public void update(float t) {
		mTarget.setPosition(lerp(mStartX, mStartX + mDx, t), lerp(mStartY, mStartY + mDy, t));
	}
}
