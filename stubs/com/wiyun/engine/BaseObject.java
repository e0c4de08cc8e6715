// Stand-in for the WiEngine 2D engine (no drawing): root of engine objects; memory is the JVM's.
package com.wiyun.engine;

public class BaseObject {
	public BaseObject autoRelease() {
		return this;
	}

	public void autoRelease(boolean flag) {
	}
}
