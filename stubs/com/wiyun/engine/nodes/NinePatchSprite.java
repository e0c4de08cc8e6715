// Stand-in for the WiEngine 2D engine (no drawing): a sprite stretched around a centre rectangle.
package com.wiyun.engine.nodes;

import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYRect;

public class NinePatchSprite extends Sprite {
	WYRect mPatch;

	public static NinePatchSprite make(Texture2D t, WYRect patch) {
		NinePatchSprite s = new NinePatchSprite();
		s.init(t, null);
		s.mPatch = patch;
		return s;
	}
}
