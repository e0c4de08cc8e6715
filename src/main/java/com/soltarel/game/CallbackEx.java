/*
 * Adapts the engine's action callback so that a stopped action reaches onFinish, while start and
 * update events are ignored.
 */
package com.soltarel.game;

import com.wiyun.engine.actions.Action;

/**
 * Action callback whose subclasses only handle the end of the action, in onFinish.
 */
public abstract class CallbackEx implements Action.Callback {
	public void onStart(int id) {
	}

	public void onStop(int id) {
		onFinish(id);
	}

	public void onUpdate(int id, float t) {
	}

	protected abstract void onFinish(int id);
}
