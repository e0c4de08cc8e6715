// Stand-in for the WiEngine 2D engine (no drawing): shows an Animation's frames on a sprite.
package com.wiyun.engine.actions;

import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;

public class Animate extends IntervalAction {
	Animation mAnimation;
	boolean mRestore;
	Texture2D mOriginal;

	public static Animate make(Animation anim, boolean restoreOriginalFrame) {
		Animate a = new Animate();
		a.mAnimation = anim;
		a.mRestore = restoreOriginalFrame;
		a.mDuration = anim.getDuration();
		return a;
	}

	@Override
	public void begin() {
		if (mTarget instanceof Sprite)
			mOriginal = ((Sprite) mTarget).getTexture();
	}

	@Override
	public void update(float t) {
		Texture2D[] f = mAnimation.getFrames();
		if (f.length > 0 && mTarget instanceof Sprite)
			((Sprite) mTarget).setTexture(f[Math.min(f.length - 1, (int) (t * f.length))]);
	}

	@Override
	public void end() {
		if (mRestore && mTarget instanceof Sprite)
			((Sprite) mTarget).setTexture(mOriginal);
	}
}
