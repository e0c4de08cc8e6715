// Stand-in for the WiEngine 2D engine (no drawing): runs the scene on the main looper (a frame every 16 ms) and routes input.
package com.wiyun.engine.nodes;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.wiyun.engine.types.WYPoint;
import java.util.ArrayList;
import java.util.List;

public class Director {
	private static Director sInstance;
	static int sFrame;
	static float sDensity = 1;
	float mBaseWidth = 320, mBaseHeight = 480;
	private Context mContext;
	private View mView;
	private Scene mScene;
	private boolean mPaused;
	private int mGeneration;
	private long mLastTime;
	private Node mTouchOwner;
	private ScrollableLayer mScroller;
	private float mTouchX, mTouchY, mTouchMoved;

	public static Director getInstance() {
		if (sInstance == null)
			sInstance = new Director();
		return sInstance;
	}

	/**
	 * In this stub the density is only stored; the Director's coordinate mapping never reads it.
	 */
	public static void setDefaultInDensity(float density) {
		sDensity = density;
	}

	/**
	 * Ignored in this stub; WiEngine draws a frame-rate counter.
	 */
	public void setDisplayFPS(boolean show) {
	}

	/**
	 * Ignored in this stub: scaleX and scaleY always stretch each axis separately, while WiEngine
	 * picks the screen mapping from the mode.
	 */
	public void setScaleMode(int mode) {
	}

	public void setBaseSize(int w, int h) {
		mBaseWidth = w;
		mBaseHeight = h;
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context c) {
		mContext = c;
	}

	/** Called by WYGLSurfaceView: its context and size are used from then on. */
	public void setGLView(View v) {
		mView = v;
		mContext = v.getContext();
	}

	public Scene getRunningScene() {
		return mScene;
	}

	/** The old scene gets onExit and loses its actions and timers; the new one starts on the next frame. */
	public void replaceScene(Scene s) {
		Scene old = mScene;
		mScene = s;
		mTouchOwner = mScroller = null;
		if (old != null && old != s) {
			old.exit();
			old.cleanup();
		}
		s.enter();
		s.enterDone();
		if (!mPaused)
			startFrames();
	}

	public void pause() {
		mPaused = true;
		mGeneration++;
	}

	public void resume() {
		mPaused = false;
		if (mScene != null)
			startFrames();
	}

	/**
	 * Posts to the main looper in this stub; WiEngine queues the task on its GL rendering thread.
	 */
	public void runOnGLThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private void startFrames() {
		mLastTime = SystemClock.uptimeMillis();
		postFrame(++mGeneration);
	}

	private void postFrame(final int generation) {
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			if (generation != mGeneration)
				return;
			postFrame(generation);
			frame();
		}, 16);
	}

	private void frame() {
		long now = SystemClock.uptimeMillis();
		float dt = (now - mLastTime) / 1000f;
		mLastTime = now;
		sFrame++;
		ArrayList<Node> all = new ArrayList<>();
		collect(mScene, all);
		for (Node n : all)
			if (n.mRunning)
				n.tick(dt, sFrame);
	}

	private static void collect(Node n, List<Node> out) {
		out.add(n);
		for (Node c : n.mChildren)
			collect(c, out);
	}

	private float scaleX() {
		return mView != null && mView.getWidth() > 0 && mView.getHeight() > 0 ? mBaseWidth / mView.getWidth() : 1;
	}

	private float scaleY() {
		return mView != null && mView.getWidth() > 0 && mView.getHeight() > 0 ? mBaseHeight / mView.getHeight() : 1;
	}

	/** View pixels (y down) to base coordinates (320x480, y up). */
	public WYPoint convertToGL(float x, float y) {
		return WYPoint.make(x * scaleX(), mBaseHeight - y * scaleY());
	}

	/** Base coordinates to view pixels; the inverse of convertToGL. */
	public WYPoint convertToUI(float x, float y) {
		return WYPoint.make(x / scaleX(), (mBaseHeight - y) / scaleY());
	}

	private List<Node> topmostFirst() {
		ArrayList<Node> out = new ArrayList<>();
		if (mScene != null)
			mScene.collectTop(out);
		return out;
	}

	/**
	 * A touch from the view. Down goes to the topmost shown node that takes it: a Button under the finger,
	 * or a touch-enabled Layer whose wyTouchesBegan returns true. A button clicks on up inside it; a drag
	 * over a ScrollableLayer scrolls it and cancels the button press.
	 */
	public boolean dispatchTouch(MotionEvent e) {
		if (mScene == null)
			return false;
		WYPoint p = convertToGL(e.getX(), e.getY());
		int action = e.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mTouchOwner = mScroller = null;
			mTouchX = p.x;
			mTouchY = p.y;
			mTouchMoved = 0;
			List<Node> nodes = topmostFirst();
			for (Node n : nodes) {
				if (n.mRunning && (n instanceof Button ? ((Button) n).hit(p)
						: n instanceof Layer && n.mTouchEnabled && ((Layer) n).wyTouchesBegan(e))) {
					mTouchOwner = n;
					break;
				}
			}
			for (Node n : nodes)
				if (n instanceof ScrollableLayer && n.shown() && n.contains(p)) {
					mScroller = (ScrollableLayer) n;
					break;
				}
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (mScroller != null) {
				mScroller.scrollBy(p.x - mTouchX, p.y - mTouchY);
				mTouchMoved += Math.abs(p.x - mTouchX) + Math.abs(p.y - mTouchY);
				if (mTouchMoved > 10 && mTouchOwner instanceof Button)
					mTouchOwner = null;
			}
			mTouchX = p.x;
			mTouchY = p.y;
			if (mTouchOwner instanceof Layer)
				((Layer) mTouchOwner).wyTouchesMoved(e);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			Node owner = mTouchOwner;
			mTouchOwner = mScroller = null;
			if (owner instanceof Button) {
				if (action == MotionEvent.ACTION_UP && ((Button) owner).hit(p))
					((Button) owner).onClick();
			} else if (owner instanceof Layer)
				((Layer) owner).wyTouchesEnded(e);
		}
		return true;
	}

	/** The back key: to key-enabled layers, topmost first, until one returns true. */
	public boolean dispatchBackKey() {
		for (Node n : topmostFirst())
			if (n instanceof Layer && n.mKeyEnabled && n.mRunning && ((Layer) n).onBackButton())
				return true;
		return false;
	}
}
