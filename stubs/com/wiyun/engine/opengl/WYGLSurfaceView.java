// Stand-in for the WiEngine 2D engine (no drawing): the engine's view; it passes touches and the back key to the Director.
package com.wiyun.engine.opengl;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.wiyun.engine.nodes.Director;

/**
 * A plain View here, whereas the engine's class extends GLSurfaceView and renders with OpenGL.
 */
public class WYGLSurfaceView extends View {
	public WYGLSurfaceView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		Director.getInstance().setGLView(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		requestFocus();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return Director.getInstance().dispatchTouch(e);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		if (keyCode == KeyEvent.KEYCODE_BACK && Director.getInstance().dispatchBackKey())
			return true;
		return super.onKeyDown(keyCode, e);
	}
}
