/*
 * Builds the lose overlay and attaches it to a BaseGameScene, stopping the music and playing the
 * failed sound. Unlike the pause overlay it never removes itself: retry hands control to the
 * scene's onClickRetry, and home goes to the home scene. The back key is routed as a click on the
 * home button.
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
import com.wiyun.engine.particle.ParticleSystem;
import com.wiyun.engine.types.WYColor3B;
import com.wiyun.engine.types.WYColor4B;
import com.wiyun.engine.types.WYRect;

/**
 * Shown when a level's time runs out: retry the level or go home (back does as home).
 */
public class ResultLoseDialog extends Layer implements ButtonEx.IOnClickListener {
	public static final String TAG = "ResultLoseDialog";

	/**
	 * Replaced by each make_2 call, so it refers to the most recent dialog.
	 */
	private static ResultLoseDialog mInstance = null;

	private ButtonEx mBtnRetry = null;
	private ButtonEx mBtnMain = null;

	private BaseGameScene mParent = null;

	public static Layer make() {
		return make_2();
	}

	public static ResultLoseDialog make_2() {
		mInstance = new ResultLoseDialog();
		mInstance.autoRelease(true);
		return mInstance;
	}

	protected ResultLoseDialog() {
		Context context = Director.getInstance().getContext();
		ColorLayer cl = ColorLayer.make(WYColor4B.make(0, 0, 0, 128));
		cl.setContentSize(CONFIG_DATA.GAME_WIDTH, CONFIG_DATA.GAME_HEIGHT);
		cl.setPosition(0, 0);
		addChild(cl);

		Texture2D t2d = Texture2D.make("textures/dz_effect_menu2_bg.png");
		NinePatchSprite bg = NinePatchSprite.make(t2d, WYRect.make(t2d.getWidth() / 2, t2d.getHeight() / 2, 1, 1));
		bg.setContentSize(256, 144);
		bg.setPosition(160, 240);
		addChild(bg);

		Label title = Label.make(context.getString(R.string.lose_title), 24f, "dz_font.ttf", false);
		title.setColor(WYColor3B.make(255, 255, 255));
		title.setPosition(160, 336);
		addChild(title);

		Label msg = Label.make(context.getString(R.string.lose_msg), 18f);
		msg.setColor(WYColor3B.make(255, 255, 255));
		msg.setAlignment(1);
		msg.setLineWidth(180f);
		msg.setPosition(160, 264);
		addChild(msg);

		mBtnRetry = ButtonEx.makeText(context.getString(R.string.goto_retry), 100, 56, this);
		mBtnRetry.setPosition(100, 144);
		addChild(mBtnRetry);
		mBtnMain = ButtonEx.makeText(context.getString(R.string.goto_main), 100, 56, this);
		mBtnMain.setPosition(220, 144);
		addChild(mBtnMain);

		ParticleSystem over = ParticleOver.make(3f);
		over.setPosition(160, 336);
		addChild(over);

		setKeyEnabled(true);
		setGestureEnabled(true);
	}

	public void onClick(long clickId) {
		// The sound plays for every click, including a retry made while no scene is attached,
		// which then does nothing else.
		CSndManager.make().gotoPlaySound(CSndManager.V_CHOOSE_MAIN_LEVEL);
		if (clickId == mBtnRetry.getClickId()) {
			if (mParent != null)
				mParent.onClickRetry();
		} else if (clickId == mBtnMain.getClickId()) {
			GameActivity.gotoHomeScene();
		}
	}

	@Override
	protected boolean onBackButton() {
		// Reuses the home button's id so the back key follows exactly the home path, sound
		// included.
		onClick(mBtnMain.getClickId());
		return true;
	}

	public void showDialog(BaseGameScene scene) {
		// The ad view is requested and the failed sound is played even when scene is null; only
		// the scene steps depend on it.
		GameActivity.gotoShowAdview();
		if (scene != null) {
			mParent = scene;
			// The scene's clicks stay blocked and its pause flag stays set, since this class has
			// no step that reverses them.
			mParent.setClickable(false);
			mParent.setPauseFlag(true);
			mParent.addChild(this);
			CSndManager.make().gotoStopMusic();
		}
		CSndManager.make().gotoPlaySound(CSndManager.V_SND_FAILED);
	}
}
