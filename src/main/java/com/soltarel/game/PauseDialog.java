/*
 * Builds a modal pause overlay and attaches it to a BaseGameScene. showDialog blocks the scene's
 * clicks, raises its pause flag and adds this layer, and hideDialog undoes each step and resumes
 * the scene's actions. Every button and the back key pass through hideDialog, and retry and home
 * then act on the scene or the activity. The static flag lets other code ask whether a pause
 * overlay is up.
 */
package com.soltarel.game;

import android.content.Context;

import com.soltarel.demo.CONFIG_DATA;
import com.soltarel.demo.CSndManager;
import com.soltarel.demo.GameActivity;
import com.soltarel.linker.R;
import com.wiyun.engine.nodes.ColorLayer;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.Layer;
import com.wiyun.engine.nodes.NinePatchSprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYColor3B;
import com.wiyun.engine.types.WYColor4B;
import com.wiyun.engine.types.WYRect;

/**
 * Overlay shown over a running level: resume, retry or go home. The scene's clock stops while it
 * is up.
 */
public class PauseDialog extends Layer implements ButtonEx.IOnClickListener {
	public static final String TAG = "PauseDialog";

	private static PauseDialog mInstance = null;
	/**
	 * Shared by all instances. It is set only in showDialog when a scene is given and cleared in
	 * hideDialog.
	 */
	private static boolean mShowing = false;

	private ButtonEx mBtnResume = null;
	private ButtonEx mBtnRetry = null;
	private ButtonEx mBtnMain = null;

	private BaseGameScene mParent = null;

	public static Layer make() {
		return make_2();
	}

	public static PauseDialog make_2() {
		// Each call replaces the stored instance, so mInstance holds the latest dialog made.
		mInstance = new PauseDialog();
		mInstance.autoRelease(true);
		return mInstance;
	}

	public static boolean isDialogShowing() {
		return mShowing;
	}

	protected PauseDialog() {
		Context context = Director.getInstance().getContext();
		ColorLayer cl = ColorLayer.make(WYColor4B.make(0, 0, 0, 128));
		cl.setContentSize(CONFIG_DATA.GAME_WIDTH, CONFIG_DATA.GAME_HEIGHT);
		cl.setPosition(0, 0);
		addChild(cl);

		Texture2D t2d = Texture2D.make("textures/dz_effect_menu2_bg.png");
		NinePatchSprite bg = NinePatchSprite.make(t2d, WYRect.make(t2d.getWidth() / 2, t2d.getHeight() / 2, 1, 1));
		bg.setContentSize(256, 240);
		bg.setPosition(160, 240);
		addChild(bg);

		Label title = Label.make(context.getString(R.string.pause_title), 24f, "dz_font.ttf", false);
		title.setColor(WYColor3B.make(255, 255, 255));
		title.setPosition(160, 330);
		addChild(title);

		mBtnResume = ButtonEx.makeText(context.getString(R.string.goto_resume), 160, 52, this);
		mBtnResume.setPosition(160, 275);
		addChild(mBtnResume);
		mBtnRetry = ButtonEx.makeText(context.getString(R.string.goto_retry), 160, 52, this);
		mBtnRetry.setPosition(160, 215);
		addChild(mBtnRetry);
		mBtnMain = ButtonEx.makeText(context.getString(R.string.goto_main), 160, 52, this);
		mBtnMain.setPosition(160, 155);
		addChild(mBtnMain);

		setKeyEnabled(true);
		setGestureEnabled(true);
	}

	public void onClick(long clickId) {
		// The scene is copied to a local first because hideDialog sets mParent to null. A click
		// with no parent does nothing, not even the sound.
		BaseGameScene scene = mParent;
		if (scene == null)
			return;
		CSndManager.make().gotoPlaySound(CSndManager.V_CHOOSE_MAIN_LEVEL);
		// There is no resume branch: hiding the dialog is itself the resume action, and retry or
		// home follows after it.
		hideDialog();
		if (clickId == mBtnRetry.getClickId()) {
			scene.onClickRetry();
		} else if (clickId == mBtnMain.getClickId()) {
			GameActivity.gotoHomeScene();
		}
	}

	@Override
	protected boolean onBackButton() {
		hideDialog();
		return true;
	}

	public void showDialog(BaseGameScene scene) {
		if (scene != null) {
			mParent = scene;
			mParent.setClickable(false);
			mParent.setPauseFlag(true);
			mParent.addChild(this);
			mShowing = true;
			CSndManager.make().gotoPlaySound(CSndManager.V_SND_PAUSE);
		}
	}

	/**
	 * Clearing mParent at the end makes a second call a no-op, so the back key and a button click
	 * cannot undo the pause twice.
	 */
	private void hideDialog() {
		if (mParent != null) {
			mParent.setClickable(true);
			mParent.setPauseFlag(false);
			mParent.removeChild(this, true);
			mParent.resumeAllActions(true);
			mParent.doBeforeResume();
			mParent = null;
			mShowing = false;
		}
	}
}
