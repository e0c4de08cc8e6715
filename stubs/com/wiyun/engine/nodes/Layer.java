// Stand-in for the WiEngine 2D engine (no drawing): a layer; gets touches when touch-enabled and the back key when key-enabled.
package com.wiyun.engine.nodes;

import android.view.MotionEvent;

public class Layer extends Node {
	public Layer() {
		mRelativeAnchor = false;
		setContentSize(Director.getInstance().mBaseWidth, Director.getInstance().mBaseHeight);
	}

	/**
	 * Ignored in this stub, so no gesture events arrive; WiEngine delivers them to the layer.
	 */
	public void setGestureEnabled(boolean b) {
	}

	public void setNoDraw(boolean b) {
	}

	/** Touch down; true claims the touch (then moves and the end come here). */
	public boolean wyTouchesBegan(MotionEvent e) {
		return false;
	}

	public boolean wyTouchesMoved(MotionEvent e) {
		return false;
	}

	public boolean wyTouchesEnded(MotionEvent e) {
		return false;
	}

	/** Back key; true consumes it. */
	protected boolean onBackButton() {
		return false;
	}
}
