// Stand-in for the WiEngine 2D engine (no drawing): a textured node sized like its texture or frame.
package com.wiyun.engine.nodes;

import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYRect;

public class Sprite extends Node {
	Texture2D mTexture;

	public static Sprite make(Texture2D t) {
		return make(t, null);
	}

	public static Sprite make(Texture2D t, WYRect frame) {
		Sprite s = new Sprite();
		s.init(t, frame);
		return s;
	}

	void init(Texture2D t, WYRect frame) {
		mTexture = t;
		if (frame != null)
			setContentSize(frame.width, frame.height);
		else if (t != null)
			setContentSize(t.getWidth(), t.getHeight());
	}

	public void setAutoFit(boolean b) {
	}

	public void setTexture(Texture2D t) {
		mTexture = t;
	}

	public Texture2D getTexture() {
		return mTexture;
	}
}
