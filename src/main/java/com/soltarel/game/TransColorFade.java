/*
 * Callers get back the very scene they pass, typed as a Scene.
 */
package com.soltarel.game;

import com.wiyun.engine.nodes.Scene;

/**
 * Scene transition; in this form the new scene is shown directly.
 */
public class TransColorFade {
	public static Scene getTransition(BaseGameScene scene) {
		return scene;
	}
}
