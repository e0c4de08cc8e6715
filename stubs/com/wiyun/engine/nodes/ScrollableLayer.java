// Stand-in for the WiEngine 2D engine (no drawing): a layer whose scrollable children move with a drag.
package com.wiyun.engine.nodes;

import com.wiyun.engine.types.WYColor4B;

public class ScrollableLayer extends ColorLayer {
	public interface IScrollableLayerCallback {
		void onEndFling(int id);

		void onScrollOffsetChanged(int id);

		void onScrollableChildNotVisible(int id, int child);

		void onStartFling(int id);
	}

	final Node mContainer = new Node();
	boolean mVertical;
	IScrollableLayerCallback mCallback;

	public static ScrollableLayer make(WYColor4B c) {
		ScrollableLayer l = new ScrollableLayer();
		l.fill(c);
		l.addChild(l.mContainer);
		return l;
	}

	public void setVertical(boolean v) {
		mVertical = v;
	}

	public void setCallback(IScrollableLayerCallback c) {
		mCallback = c;
	}

	public void addScrollableChild(Node n) {
		mContainer.addChild(n);
	}

	/** Drags the content, kept between its start and the offset that brings its far edge in. */
	void scrollBy(float dx, float dy) {
		float limit = 0;
		for (Node c : mContainer.mChildren)
			limit = mVertical ? Math.max(limit, -(c.mY - c.mAnchorY * c.mHeight * c.mScale))
					: Math.min(limit, mWidth - (c.mX + (1 - c.mAnchorX) * c.mWidth * c.mScale));
		if (mVertical)
			mContainer.mY = Math.max(0, Math.min(limit, mContainer.mY + dy));
		else
			mContainer.mX = Math.min(0, Math.max(limit, mContainer.mX + dx));
		if (mCallback != null)
			mCallback.onScrollOffsetChanged((int) (mVertical ? mContainer.mY : mContainer.mX));
	}
}
