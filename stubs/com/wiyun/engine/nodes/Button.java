// Stand-in for the WiEngine 2D engine (no drawing): a button node; a touch that goes down and up on it clicks it.
package com.wiyun.engine.nodes;

import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.utils.TargetSelector;

public class Button extends Node {
	final Node mNormal;
	final TargetSelector mSelector;

	/** Sized like the normal node; sel (may be null) is called on click. */
	protected Button(Node normal, Node selected, Node disabled, Node focused, TargetSelector sel) {
		// In this stub the selected, disabled and focused nodes are dropped, so a press never
		// changes the button's look; WiEngine shows them in those states.
		mNormal = normal;
		mSelector = sel;
		if (normal != null)
			setContentSize(normal.getWidth() * normal.getScale(), normal.getHeight() * normal.getScale());
	}

	/** Calls the public no-argument method of target named method on click. */
	public static Button make(Node normal, Node selected, Node disabled, Node focused, Object target, String method) {
		return new Button(normal, selected, disabled, focused, new TargetSelector(target, method, null));
	}

	public static Button make(Node normal, Node selected, Node disabled, Node focused, TargetSelector unused, TargetSelector sel) {
		return new Button(normal, selected, disabled, focused, sel);
	}

	/**
	 * Ignored in this stub; WiEngine switches to the focused node.
	 */
	public void setFocused(boolean f) {
	}

	public Node getNormal() {
		return mNormal;
	}

	/** The click; subclasses may override it. */
	protected void onClick() {
		if (mSelector != null)
			mSelector.invoke();
	}

	boolean hit(WYPoint p) {
		return shown() && contains(p);
	}
}
