// Stand-in for the WiEngine 2D engine (no drawing): text drawn from a texture atlas; unmapped characters take no room.
package com.wiyun.engine.nodes;

import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYRect;

public class AtlasLabel extends Node {
	volatile String mText;
	CharMap mMap;

	public static AtlasLabel make(String text, Texture2D t, CharMap map) {
		AtlasLabel l = new AtlasLabel();
		l.mMap = map;
		l.setText(text);
		return l;
	}

	public void setText(String text) {
		mText = text;
		float w = 0, h = 0;
		for (char c : text.toCharArray()) {
			WYRect r = mMap.mRects.get(c);
			if (r != null) {
				w += r.width;
				h = Math.max(h, r.height);
			}
		}
		setContentSize(w, h);
	}

	public String getText() {
		return mText;
	}
}
