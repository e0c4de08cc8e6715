/*
 * Holds two flags that subclasses and dialogs toggle: whether clicks are accepted and whether the
 * scene is paused. The lifecycle and dialog hooks are empty here so that subclasses can override
 * them. onResume always runs doBeforeResume, so a subclass that refreshes labels can override that
 * hook instead.
 */
package com.soltarel.game;

import com.wiyun.engine.nodes.Scene;

/**
 * Base of the game's scenes: a click gate for overlay dialogs, a pause flag that stops the level
 * clock, and the hooks the dialogs call.
 */
public class BaseGameScene extends Scene {
	private boolean mClickable = true;
	private boolean mPausing = false;

	public void setClickable(boolean clickable) {
		mClickable = clickable;
	}

	public boolean isClickable() {
		return mClickable;
	}

	public void setPauseFlag(boolean pausing) {
		mPausing = pausing;
	}

	public boolean isPausing() {
		return mPausing;
	}

	public void onPause() {
	}

	/**
	 * The activity is back (e.g. from the item box): counts may have changed, so labels refresh.
	 */
	public void onResume() {
		doBeforeResume();
	}

	public void doBeforeResume() {
	}

	protected void onClickContinue() {
	}

	protected void onClickReset() {
	}

	protected void onClickRetry() {
	}

	public void onClickCancel() {
	}

	protected boolean onBackButton() {
		return false;
	}
}
