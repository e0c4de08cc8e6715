// Stand-in for the WiEngine 2D engine (no drawing): dp/sp in the 320x480 base space are base units.
package com.wiyun.engine.utils;

public class ResolutionIndependent {
	public static float resolveDp(float v) {
		// Unscaled here; the engine scales v by the screen's density.
		return v;
	}

	public static float resolveSp(float v) {
		return v;
	}
}
