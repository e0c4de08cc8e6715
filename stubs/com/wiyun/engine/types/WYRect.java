// Stand-in for the WiEngine 2D engine (no drawing): a rectangle.
package com.wiyun.engine.types;

public class WYRect {
	public float x, y, width, height;

	public static WYRect make(float x, float y, float w, float h) {
		WYRect r = new WYRect();
		r.x = x;
		r.y = y;
		r.width = w;
		r.height = h;
		return r;
	}
}
