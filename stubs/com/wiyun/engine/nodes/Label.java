// Stand-in for the WiEngine 2D engine (no drawing): a text node; its size is estimated (chars x size x 0.6 wide).
package com.wiyun.engine.nodes;

public class Label extends Node {
	volatile String mText;
	float mFontSize, mLineWidth;

	public static Label make(String text, float size) {
		return make(text, size, null, false);
	}

	/**
	 * In this stub the font and smooth arguments are ignored; WiEngine renders the text with that
	 * font.
	 */
	public static Label make(String text, float size, String font, boolean smooth) {
		Label l = new Label();
		l.mFontSize = size;
		l.setText(text);
		return l;
	}

	public void setText(String text) {
		mText = text;
		float w = text.length() * mFontSize * 0.6f;
		int lines = mLineWidth > 0 ? Math.max(1, (int) Math.ceil(w / mLineWidth)) : 1;
		setContentSize(lines > 1 ? mLineWidth : w, lines * mFontSize);
	}

	public String getText() {
		return mText;
	}

	public void setFontStyle(int style) {
	}

	public void setAlignment(int a) {
	}

	public void setLineWidth(float w) {
		mLineWidth = w;
		setText(mText);
	}
}
