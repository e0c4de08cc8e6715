// Stand-in for the WiEngine 2D engine (no drawing): waits.
package com.wiyun.engine.actions;

public class DelayTime extends IntervalAction {
	public static DelayTime make(float duration) {
		DelayTime a = new DelayTime();
		a.mDuration = duration;
		return a;
	}
}
