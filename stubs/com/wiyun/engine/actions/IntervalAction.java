// Stand-in for the WiEngine 2D engine (no drawing): an action with a fixed duration.
package com.wiyun.engine.actions;

public abstract class IntervalAction extends Action {
	protected static float lerp(float from, float to, float t) {
		return from * (1 - t) + to * t;
	}
}
