/*
 * Builds a modal win dialog shown over a game scene when a level is finished. It contains a
 * dimming mask, background panels, a title, a star sprite for the current level and three buttons.
 * The constructor builds these in order and also records level progress. showDialog attaches the
 * layer to a scene and pauses that scene, and hideDialog reverses this when cancel is clicked.
 * Clicks are ignored until the star animation's one-second delay ends, which sets mClickable.
 */
package com.soltarel.game;

import android.content.Context;

import com.soltarel.demo.CONFIG_DATA;
import com.soltarel.demo.CSndManager;
import com.soltarel.demo.GameActivity;
import com.soltarel.linker.R;
import com.soltarel.offer.CDianJinOffer;
import com.soltarel.social.CSocial;
import com.obmerel.core.common.CPluginManager;
import com.obmerel.core.common.MyLog;
import com.obmerel.facade.CMainApp;
import com.wiyun.engine.actions.DelayTime;
import com.wiyun.engine.actions.IntervalAction;
import com.wiyun.engine.actions.ScaleTo;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.nodes.ColorLayer;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.Layer;
import com.wiyun.engine.nodes.NinePatchSprite;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYColor3B;
import com.wiyun.engine.types.WYColor4B;
import com.wiyun.engine.types.WYRect;

public class ResultWinDialog extends Layer implements ButtonEx.IOnClickListener {
	public final static String TAG = "ResultWinDialog";

	/**
	 * Overwritten by every make_2 call, so it refers to the most recently created dialog.
	 */
	private static ResultWinDialog mInstance = null;

	/**
	 * The panel size in layout units; loadBackground, loadTitle and loadButtons derive positions
	 * from mHeight, so changing it also moves the title and buttons (with 240, the buttons sit at
	 * y = 240 - 96 = 144).
	 */
	private int mWidth = 256;
	private int mHeight = 240;
	private ButtonEx mBtnOk = null;
	private ButtonEx mBtnCancel = null;
	private ButtonEx mBtnCommitScore = null;

	/**
	 * Stays false until the star delay finishes, and onClick drops every click until then,
	 * including the back button, which goes through onClick.
	 */
	boolean mClickable = false;

	/**
	 * Set by showDialog and cleared by hideDialog; while null, cancel only runs hideDialog, which
	 * then does nothing.
	 */
	private BaseGameScene mParent = null;

	public static Layer make() {
		return ResultWinDialog.make_2();
	}

	public static ResultWinDialog make_2() {
		ResultWinDialog ret = new ResultWinDialog();
		ret.autoRelease(true);
		mInstance = ret;

		return ret;
	}

	/**
	 * The mask and panels are added first and the title, stars and buttons after them.
	 */
	protected ResultWinDialog() {
		loadBackground();
		loadTitle();
		loadContent();
		loadButtons();

		setKeyEnabled(true);

		// Set gesture enabled.
		setGestureEnabled(true);
	}

	private void loadContent() {
		int posx = 320 / 2, posy = 240;

		// Reads the current level (default 1) and its star count stored under "K_LEVEL_STAR_" plus
		// the level number (default 0).
		int nLevel = CMainApp.mSetting.getValueInt("K_CUR_LEVEL",
				1);
		int nStar = CMainApp.mStats.getValueInt("K_LEVEL_STAR_"
				+ nLevel, 0);
		MyLog.i(TAG, "nStar: " + nStar);
		Texture2D t2dStars = Texture2D.make("textures/"
				+ "dz_big_stars.png");
		// The frame width is a quarter of the texture width, and the star count is passed as the
		// frame index.
		Sprite starSprite = Sprite.make(t2dStars, GameActivity.frameAt(nStar,
				0, t2dStars.getWidth() / 4, t2dStars.getHeight()));
		starSprite.setContentSize(426 / 3f, 126 / 3f);
		starSprite.setAutoFit(true);
		starSprite.setPosition(posx, posy);
		// Starts at scale 0, so the stars are invisible until the sequence below grows them.
		starSprite.setScale(0.0f);
		starSprite.autoRelease();
		addChild(starSprite);

		IntervalAction delayAction = (IntervalAction) DelayTime.make(1.0f)
				.autoRelease();
		IntervalAction scaleAction = (IntervalAction) ScaleTo.make(0.1f, 0.1f,
				1.0f).autoRelease();
		// Waits 1 second, then scales to full size in 0.1 seconds.
		IntervalAction sequenceAction = (IntervalAction) Sequence.make(
				delayAction, scaleAction).autoRelease();
		starSprite.runAction(sequenceAction);

		// The callback is on the delay rather than the scale, so clicks unlock and the sound plays
		// as the stars begin to grow.
		delayAction.setCallback(new CallbackEx() {
			@Override
			protected void onFinish(int id) {
				mClickable = true;
				CSndManager.make().gotoPlaySound(
						"sounds/" + "snd_clicked.ogg");
			}
		});

		int nPassedLevel = CMainApp.mStats.getValueInt(
				"K_PASSED_LEVEL", 0);
		// Points are awarded only when this level is beyond the highest passed one; replaying
		// level 3 with K_PASSED_LEVEL at 5 awards nothing. The comparison has to run before the
		// record is raised below, or it could never succeed.
		if (nLevel > nPassedLevel)
			CDianJinOffer.getInstance().updatePoints(nStar);

		if (nPassedLevel < nLevel) {
			CMainApp.mStats.setValueInt("K_PASSED_LEVEL", nLevel);
		}

	}

	private void loadButtons() {
		Context context = CPluginManager.getInstance()
				.getMainContext();

		// The buttons sit at x = 100 and 220, mirrored around the centre 160.
		int posx1 = 100, posx2 = 320 - posx1;
		int posy = (int) (240 - mHeight * 0.4f);
		Texture2D t2d = Texture2D.make("textures/" + "dz_btn_n.png");
		// The 1x1 stretch rect at the texture centre means only the middle stretches when the
		// sprite is sized to 100x56.
		NinePatchSprite sn = NinePatchSprite.make(t2d, WYRect.make(t2d
				.getWidth() / 2, t2d.getHeight() / 2, 1, 1));
		t2d = Texture2D.make("textures/" + "dz_btn_s.png");
		NinePatchSprite ss = NinePatchSprite.make(t2d, WYRect.make(t2d
				.getWidth() / 2, t2d.getHeight() / 2, 1, 1));
		sn.setContentSize(200 / 2, 112 / 2);
		ss.setContentSize(200 / 2, 112 / 2);
		mBtnOk = ButtonEx.make(sn, ss, null, null, this);
		mBtnOk.setPosition(posx1, posy);
		addChild(mBtnOk);
		// Labels are children of the dialog placed at the button position, not children of the
		// button, so moving a button means moving its label too.
		Label label = Label.make(context.getString(R.string.goto_main), 20f);
		label.setColor(new WYColor3B(96, 56, 19));
		label.setPosition(mBtnOk.getPositionX(), mBtnOk.getPositionY());
		addChild(label);
		label.autoRelease();

		t2d = Texture2D.make("textures/" + "dz_btn_n.png");
		sn = NinePatchSprite.make(t2d, WYRect.make(t2d.getWidth() / 2,
				t2d.getHeight() / 2, 1, 1));
		t2d = Texture2D.make("textures/" + "dz_btn_s.png");
		ss = NinePatchSprite.make(t2d, WYRect.make(t2d.getWidth() / 2,
				t2d.getHeight() / 2, 1, 1));
		sn.setContentSize(200 / 2, 112 / 2);
		ss.setContentSize(200 / 2, 112 / 2);
		mBtnCancel = ButtonEx.make(sn, ss, null, null, this);
		mBtnCancel.setPosition(posx2, posy);
		addChild(mBtnCancel);
		label = Label.make(context.getString(R.string.goto_resume), 20f);
		label.setColor(new WYColor3B(96, 56, 19));
		label.setPosition(mBtnCancel.getPositionX(), mBtnCancel.getPositionY());
		addChild(label);
		label.autoRelease();

		Sprite sn1 = Sprite.make(Texture2D.make("textures/"
				+ "nCommitScore_N.png"));
		sn1.setContentSize(160f / 2, 42f / 2);
		sn1.setAutoFit(true);
		Sprite ss1 = Sprite.make(Texture2D.make("textures/"
				+ "nCommitScore_S.png"));
		ss1.setContentSize(160f / 2, 42f / 2);
		ss1.setAutoFit(true);
		mBtnCommitScore = ButtonEx.make(sn1, ss1, null, null, this);
		// Sits at (240, 360), above the panel's top edge.
		mBtnCommitScore.setPosition(240, 480 / 2 + mHeight * 0.5f);
		addChild(mBtnCommitScore);
	}

	private void loadBackground() {
		// Add mask layer
		ColorLayer cl = ColorLayer.make(WYColor4B.make(0, 0, 0, 128));
		cl.setContentSize(CONFIG_DATA.GAME_WIDTH, CONFIG_DATA.GAME_HEIGHT);
		cl.setPosition(0, 0);
		addChild(cl);

		// Add empty bg
		Texture2D t2d = Texture2D.make("textures/"
				+ "dz_dialog_bg.png");
		Sprite bg = Sprite.make(t2d);
		bg.setContentSize(mWidth, mHeight);
		bg.setAutoFit(true);
		// Alpha 0 hides this sprite; the visible panel is the nine-patch below at 256x120.
		bg.setAlpha(0);
		bg.autoRelease();
		bg.setPosition(320 / 2, 480 / 2);
		addChild(bg);

		// add nine node for content
		t2d = Texture2D.make("textures/"
				+ "dz_effect_menu2_bg.png");
		NinePatchSprite bg1 = NinePatchSprite.make(t2d, WYRect.make(t2d
				.getWidth() / 2, t2d.getHeight() / 2, 1, 1));
		bg1.autoRelease();
		bg1.setContentSize(mWidth, mHeight * 0.5f);
		bg1.setPosition(320 / 2, 480 / 2);
		addChild(bg1);
	}

	private void loadTitle() {
		Label title = Label.make("Win", 24f, "dz_font.ttf", false);
		title.setColor(WYColor3B.make(255, 255, 255));
		title.autoRelease();
		// Title y = 240 + 96 = 336.
		title.setPosition(320 / 2, 480 / 2 + mHeight * 0.4f);
		addChild(title);
	}

	/**
	 * Matches clickId against each button: OK goes to the home scene, cancel notifies the parent
	 * scene and then hides, and commit score opens the user rank.
	 */
	public void onClick(long clickId) {
		if (mClickable) {
			CSndManager.make().gotoPlaySound(
					"sounds/" + "snd_choose_main_level.ogg");
			if (clickId == mBtnOk.getClickId()) {
				GameActivity.gotoHomeScene();
			} else if (clickId == mBtnCancel.getClickId()) {
				if (mParent != null)
					mParent.onClickContinue();

				hideDialog();
			} else if (mBtnCommitScore != null
					&& clickId == mBtnCommitScore.getClickId()) {

				CSocial.getInstance().showUserRank();
			}
		}
	}

	@Override
	protected boolean onBackButton() {
		// Back acts as cancel and returns true to consume the key, so it is also ignored while
		// mClickable is false.
		onClick(mBtnCancel.getClickId());
		return true;
	}

	/**
	 * The ad view is shown even when scene is null, but the dialog is then neither attached nor
	 * pausing anything.
	 */
	public void showDialog(BaseGameScene scene) {
		GameActivity.gotoShowAdview();

		if (scene != null) {
			mParent = scene;

			mParent.setClickable(false);
			mParent.setPauseFlag(true);
			mParent.addChild(this);
			CSndManager.make().gotoStopMusic();
		}
	}

	/**
	 * Reverses showDialog and nulls mParent after removal, so a second call does nothing.
	 */
	private void hideDialog() {
		if (mParent != null) {
			mParent.setClickable(true);

			mParent.setPauseFlag(false);
			mParent.removeChild(this, true);
			mParent.resumeAllActions(true);
			mParent = null;
		}
	}
}
