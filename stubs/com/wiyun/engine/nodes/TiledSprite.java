// Stand-in for the WiEngine 2D engine (no drawing): a sprite whose texture repeats over its size.
package com.wiyun.engine.nodes;

import com.wiyun.engine.opengl.Texture2D;

public class TiledSprite extends Sprite {
	boolean mTileX, mTileY;

	public static TiledSprite make(Texture2D t) {
		TiledSprite s = new TiledSprite();
		s.init(t, null);
		return s;
	}

	public void setTileDirection(boolean x, boolean y) {
		mTileX = x;
		mTileY = y;
	}
}
