// Stand-in for the WiEngine 2D engine (no drawing): an action run by a node, advanced by real elapsed time.
package com.wiyun.engine.actions;

import com.wiyun.engine.BaseObject;
import com.wiyun.engine.nodes.Node;

public abstract class Action extends BaseObject {
	public interface Callback {
		void onStart(int id);

		void onStop(int id);

		void onUpdate(int id, float t);
	}

	/** The frame in which the action was run (it starts on a later frame). */
	public int mBorn;
	protected Node mTarget;
	protected float mDuration, mElapsed;
	private Callback mCallback;
	private boolean mStarted, mDone;

	public void setCallback(Callback c) {
		mCallback = c;
	}

	public float getDuration() {
		return mDuration;
	}

	public boolean isDone() {
		return mDone;
	}

	public void start(Node target) {
		mTarget = target;
		mElapsed = 0;
		mStarted = mDone = false;
	}

	/** Advances by dt seconds; returns the time left over when it ends on this step, else -1. */
	public float step(float dt) {
		int id = System.identityHashCode(this);
		if (!mStarted) {
			mStarted = true;
			begin();
			if (mCallback != null)
				mCallback.onStart(id);
		}
		float left = advance(dt);
		if (mDone)
			return -1;
		if (mCallback != null)
			mCallback.onUpdate(id, mDuration > 0 ? Math.min(1, mElapsed / mDuration) : 1);
		if (left >= 0) {
			mDone = true;
			end();
			if (mCallback != null)
				mCallback.onStop(id);
		}
		return left;
	}

	/** Stops before the end: no onStop. */
	public void stop() {
		if (mStarted && !mDone) {
			mDone = true;
			end();
		}
	}

	protected float advance(float dt) {
		mElapsed += dt;
		update(mDuration > 0 ? Math.min(1, mElapsed / mDuration) : 1);
		return mElapsed >= mDuration ? mElapsed - mDuration : -1;
	}

	public void begin() {
	}

	/** Applies progress t (0..1). */
	public void update(float t) {
	}

	public void end() {
	}
}
