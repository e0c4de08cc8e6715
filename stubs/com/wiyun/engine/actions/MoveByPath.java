// Stand-in for the WiEngine 2D engine (no drawing): moves a node through points, each reached after its own time.
package com.wiyun.engine.actions;

import java.util.ArrayList;

public class MoveByPath extends IntervalAction {
	final ArrayList<float[]> mPoints = new ArrayList<>();
	boolean mAutoRotate;
	float mRotateDuration;

	public static MoveByPath make() {
		return new MoveByPath();
	}

	/**
	 * Stored but never applied in this stub; WiEngine turns the node to face its direction of
	 * travel.
	 */
	public void setAutoRotate(boolean rotate, float duration) {
		mAutoRotate = rotate;
		mRotateDuration = duration;
	}

	/** The node reaches (x, y) duration seconds after the previous point (the first point is the start). */
	public void addPoint(float x, float y, float duration) {
		if (!mPoints.isEmpty())
			mDuration += duration;
		mPoints.add(new float[] { x, y, duration });
	}

	@Override
	public void update(float t) {
		float time = t * mDuration;
		for (int i = 1; i < mPoints.size(); i++) {
			float[] a = mPoints.get(i - 1), b = mPoints.get(i);
			if (time <= b[2] || i == mPoints.size() - 1) {
				float f = b[2] > 0 ? Math.min(1, time / b[2]) : 1;
				mTarget.setPosition(lerp(a[0], b[0], f), lerp(a[1], b[1], f));
				return;
			}
			time -= b[2];
		}
	}
}
