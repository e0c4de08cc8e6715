// Stand-in for the WiEngine 2D engine (no drawing): characters to rectangles of an atlas texture.
package com.wiyun.engine.nodes;

import com.wiyun.engine.BaseObject;
import com.wiyun.engine.types.WYRect;
import java.util.HashMap;

public class CharMap extends BaseObject {
	final HashMap<Character, WYRect> mRects = new HashMap<>();

	public static CharMap make() {
		return new CharMap();
	}

	public void mapChar(WYRect rect, char c) {
		mRects.put(c, rect);
	}
}
