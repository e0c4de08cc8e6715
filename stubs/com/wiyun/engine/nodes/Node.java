// Stand-in for the WiEngine 2D engine (no drawing): a scene-tree node with its actions and timers.
package com.wiyun.engine.nodes;

import com.wiyun.engine.BaseObject;
import com.wiyun.engine.actions.Action;
import com.wiyun.engine.types.WYColor3B;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.utils.TargetSelector;
import java.util.ArrayList;
import java.util.List;

public class Node extends BaseObject {
	private static int sOrder;
	Node mParent;
	final ArrayList<Node> mChildren = new ArrayList<>();
	final ArrayList<Action> mActions = new ArrayList<>();
	final ArrayList<Timer> mTimers = new ArrayList<>();
	INodeVirtualMethods mVirtual;
	int mZ, mOrder;
	float mX, mY, mAnchorX = 0.5f, mAnchorY = 0.5f, mWidth, mHeight, mScale = 1;
	boolean mVisible = true, mRelativeAnchor = true, mTouchEnabled, mKeyEnabled, mRunning;

	static class Timer {
		TargetSelector mSel;
		float mDelay, mElapsed;
		boolean mOnce;
		int mBorn;
	}

	public void addChild(Node child) {
		addChild(child, 0);
	}

	public void addChild(Node child, int z) {
		child.mParent = this;
		child.mZ = z;
		child.mOrder = ++sOrder;
		mChildren.add(child);
		sort();
		if (mRunning)
			child.enter();
	}

	public void removeChild(Node child, boolean cleanup) {
		if (!mChildren.remove(child))
			return;
		child.exit();
		if (cleanup)
			child.cleanup();
		child.mParent = null;
	}

	public void removeAllChildren(boolean cleanup) {
		for (Node c : getChildren())
			removeChild(c, cleanup);
	}

	public void bringToFront(Node child) {
		if (!mChildren.contains(child))
			return;
		for (Node c : mChildren)
			child.mZ = Math.max(child.mZ, c.mZ);
		child.mOrder = ++sOrder;
		sort();
	}

	private void sort() {
		mChildren.sort((a, b) -> a.mZ != b.mZ ? Integer.compare(a.mZ, b.mZ) : Integer.compare(a.mOrder, b.mOrder));
	}

	/** The children in drawing order (a copy). */
	public List<Node> getChildren() {
		return new ArrayList<>(mChildren);
	}

	void enter() {
		if (mRunning)
			return;
		mRunning = true;
		if (mVirtual != null)
			mVirtual.jOnEnter();
		for (Node c : getChildren())
			c.enter();
	}

	void enterDone() {
		if (mVirtual != null)
			mVirtual.jOnEnterTransitionDidFinish();
		for (Node c : getChildren())
			c.enterDone();
	}

	void exit() {
		if (!mRunning)
			return;
		for (Node c : getChildren())
			c.exit();
		mRunning = false;
		if (mVirtual != null)
			mVirtual.jOnExit();
	}

	void cleanup() {
		stopAllActions();
		mTimers.clear();
		for (Node c : getChildren())
			c.cleanup();
	}

	/** One frame: advance this node's actions, then run its due timers. */
	void tick(float dt, int frame) {
		for (Action a : new ArrayList<>(mActions))
			if (a.mBorn != frame && mActions.contains(a) && a.step(dt) >= 0)
				mActions.remove(a);
		for (Timer t : new ArrayList<>(mTimers)) {
			if (t.mBorn == frame || !mTimers.contains(t) || (t.mElapsed += dt) < t.mDelay)
				continue;
			if (t.mOnce)
				mTimers.remove(t);
			t.mSel.invoke(dt);
		}
		if (mVirtual != null && mRunning)
			mVirtual.jDraw();
	}

	/** Visible nodes of this subtree, topmost (last drawn) first. */
	void collectTop(List<Node> out) {
		if (!mVisible)
			return;
		boolean self = false;
		for (int i = mChildren.size() - 1; i >= 0; i--) {
			Node c = mChildren.get(i);
			if (!self && c.mZ < 0) {
				out.add(this);
				self = true;
			}
			c.collectTop(out);
		}
		if (!self)
			out.add(this);
	}

	/** Running, and neither this node nor an ancestor is hidden. */
	boolean shown() {
		for (Node n = this; n != null; n = n.mParent)
			if (!n.mVisible)
				return false;
		return mRunning;
	}

	boolean contains(WYPoint p) {
		WYPoint l = convertToNodeSpace(p.x, p.y);
		return l.x >= 0 && l.x < mWidth && l.y >= 0 && l.y < mHeight;
	}

	/** Base (world) coordinates to this node's local coordinates (origin at its bottom-left). */
	public WYPoint convertToNodeSpace(float x, float y) {
		WYPoint q = mParent == null ? WYPoint.make(x, y) : mParent.convertToNodeSpace(x, y);
		float ax = mAnchorX * mWidth, ay = mAnchorY * mHeight;
		float ox = mRelativeAnchor ? 0 : ax, oy = mRelativeAnchor ? 0 : ay;
		return WYPoint.make((q.x - mX - ox) / mScale + ax, (q.y - mY - oy) / mScale + ay);
	}

	/** Local coordinates to base (world) coordinates, e.g. (getWidth()/2, getHeight()/2) gives the centre. */
	public WYPoint convertToWorldSpace(float x, float y) {
		float ax = mAnchorX * mWidth, ay = mAnchorY * mHeight;
		float ox = mRelativeAnchor ? 0 : ax, oy = mRelativeAnchor ? 0 : ay;
		float px = mX + ox + (x - ax) * mScale, py = mY + oy + (y - ay) * mScale;
		return mParent == null ? WYPoint.make(px, py) : mParent.convertToWorldSpace(px, py);
	}

	public void setPosition(float x, float y) {
		mX = x;
		mY = y;
	}

	public void setPosition(WYPoint p) {
		setPosition(p.x, p.y);
	}

	public float getPositionX() {
		return mX;
	}

	public float getPositionY() {
		return mY;
	}

	public void setContentSize(float w, float h) {
		mWidth = w;
		mHeight = h;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}

	public void setRelativeAnchorPoint(boolean relative) {
		mRelativeAnchor = relative;
	}

	public void setScale(float s) {
		mScale = s;
	}

	public float getScale() {
		return mScale;
	}

	/**
	 * Ignored in this stub, so rotation affects neither coordinate conversion nor hit tests;
	 * WiEngine rotates the node.
	 */
	public void setRotation(float r) {
	}

	public void setVisible(boolean v) {
		mVisible = v;
	}

	public boolean isVisible() {
		return mVisible;
	}

	/**
	 * Ignored in this stub, so FadeOut and ColorLayer change nothing; WiEngine sets the node's
	 * opacity.
	 */
	public void setAlpha(int a) {
	}

	/**
	 * Ignored in this stub; WiEngine tints the node with the colour.
	 */
	public void setColor(WYColor3B c) {
	}

	public void setTouchEnabled(boolean b) {
		mTouchEnabled = b;
	}

	public void setKeyEnabled(boolean b) {
		mKeyEnabled = b;
	}

	public void setJavaVirtualMethods(INodeVirtualMethods v) {
		mVirtual = v;
	}

	/** Starts on the first frame in which this node is in the running scene. */
	public void runAction(Action a) {
		a.start(this);
		a.mBorn = Director.sFrame;
		mActions.add(a);
	}

	/** Stops without onStop (an interrupted action grants nothing). */
	public void stopAllActions() {
		ArrayList<Action> list = new ArrayList<>(mActions);
		mActions.clear();
		for (Action a : list)
			a.stop();
	}

	/**
	 * Does nothing in this stub; WiEngine resumes the node's paused actions, and its children's
	 * when recursive is true.
	 */
	public void resumeAllActions(boolean recursive) {
	}

	/** Calls sel on every frame. */
	public void schedule(TargetSelector sel) {
		addTimer(sel, 0, false);
	}

	/** Calls sel once, on the next frame. */
	public void scheduleOnce(TargetSelector sel) {
		addTimer(sel, 0, true);
	}

	/** Calls sel once, after delay seconds. */
	public void scheduleOnce(TargetSelector sel, float delay) {
		addTimer(sel, delay, true);
	}

	private void addTimer(TargetSelector sel, float delay, boolean once) {
		Timer t = new Timer();
		t.mSel = sel;
		t.mDelay = delay;
		t.mOnce = once;
		t.mBorn = Director.sFrame;
		mTimers.add(t);
	}
}
