// Stand-in for the WiEngine 2D engine (no drawing): a layer filled with a colour.
package com.wiyun.engine.nodes;

import com.wiyun.engine.types.WYColor3B;
import com.wiyun.engine.types.WYColor4B;

public class ColorLayer extends Layer {
	public static ColorLayer make(WYColor4B c) {
		ColorLayer l = new ColorLayer();
		l.fill(c);
		return l;
	}

	void fill(WYColor4B c) {
		setColor(new WYColor3B(c.r, c.g, c.b));
		setAlpha(c.a);
	}
}
