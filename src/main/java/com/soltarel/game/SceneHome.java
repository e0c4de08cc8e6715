/*
 * Builds the title screen: two background halves, a title with a shadow, a footer label, a large
 * central play button and a row of smaller buttons. Construction leaves the halves outside the
 * screen and the footer and buttons at scale 0. loadSpecials schedules doSpecial, which slides the
 * halves inward; when the right half finishes, it schedules doSpecial2, which scales the footer
 * and buttons up to full size. onClick handles clicks only while the inherited isClickable allows
 * them. Play slides the halves back out and switches to the mode scene once the right half stops.
 */
package com.soltarel.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.soltarel.demo.CONFIG_DATA;
import com.soltarel.demo.CSndManager;
import com.soltarel.demo.GameActivity;
import com.soltarel.linker.R;
import com.soltarel.social.CSocial;
import com.obmerel.facade.CMainApp;
import com.wiyun.engine.actions.IntervalAction;
import com.wiyun.engine.actions.MoveBy;
import com.wiyun.engine.actions.ScaleTo;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.NinePatchSprite;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYColor3B;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.utils.TargetSelector;

public class SceneHome extends BaseGameScene implements ButtonEx.IOnClickListener {
	/**
	 * The null checks in onClick and doSpecial2 guard these fields.
	 */
	ButtonEx mBtnPlayGame = null;
	ButtonEx mBtnSetting = null;
	ButtonEx mBtnGameCenter = null;
	ButtonEx mBtnItemBox = null;
	ButtonEx mBtnMore = null;
	ButtonEx mBtnShare = null;
	Label mLabelHeader = null;
	Label mLabelFooter = null;
	Sprite mBgLeft = null;
	Sprite mBgRight = null;

	public SceneHome() {
		CSndManager.make().gotoStopMusic();
		loadBg();
		loadTitle();
		loadButtons();
		setKeyEnabled(true);

		loadSpecials();
	}

	private void loadBg() {
		int gw = CONFIG_DATA.GAME_WIDTH;
		int gh = CONFIG_DATA.GAME_HEIGHT;
		// The left half's centre starts 80 left of x = 0 and the right half's 80 right of gw;
		// doSpecial moves each 160 inward, to x = 80 and gw - 80, which for a gw of 320 puts the
		// two 160-wide halves edge to edge.
		float offsetX = 80;

		// Both halves start partly off screen and slide in later
		mBgLeft = Sprite.make(Texture2D.make("textures/"
				+ "main_bg_left.png"));
		mBgLeft.setContentSize(gw / 2, gh);
		mBgLeft.setAutoFit(true);
		mBgLeft.setPosition(-offsetX, gh / 2);
		addChild(mBgLeft);

		mBgRight = Sprite.make(Texture2D.make("textures/"
				+ "main_bg_right.png"));
		mBgRight.setContentSize(gw / 2, gh);
		mBgRight.setAutoFit(true);
		mBgRight.setPosition(gw + offsetX, gh / 2);
		addChild(mBgRight);
	}

	public void onClick(long clickId) {
		if (isClickable()) {
			CSndManager.make().gotoPlaySound(
					"sounds/" + "snd_choose_main_level.ogg");

			// Buttons are matched one by one against clickId, and at most one branch runs per
			// click.
			if (mBtnGameCenter != null
					&& clickId == mBtnGameCenter.getClickId()) {
				int nTotalScore = GameActivity.getTotalScore();
				// The total score is submitted before the leaderboard opens, so the board is shown
				// after this score has been sent.
				CSocial.getInstance().submitScore(nTotalScore, false);
				CSocial.getInstance().showLeaderboard();
			} else if (mBtnSetting != null
					&& clickId == mBtnSetting.getClickId()) {
				GameActivity.gotoShowSettingDlg();
			} else if (mBtnItemBox != null
					&& clickId == mBtnItemBox.getClickId()) {
				CSocial.getInstance().showItemBox(
						"110104");
			} else if (mBtnMore != null && clickId == mBtnMore.getClickId()) {
				CSocial.getInstance().showMore();
			} else if (mBtnShare != null && clickId == mBtnShare.getClickId()) {
				// Shares plain text through an ACTION_SEND intent wrapped in a chooser that uses
				// the share title; FLAG_ACTIVITY_NEW_TASK is set on the inner intent.
				Activity act = CMainApp.getCurActivity();
				String title = act.getString(R.string.title_share);
				String msg = act.getString(R.string.msg_share);
				Intent intent = new Intent(Intent.ACTION_SEND);

				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
				intent.putExtra(Intent.EXTRA_TEXT, msg);

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				act.startActivity(Intent.createChooser(intent, title));
			} else if (mBtnPlayGame != null
					&& clickId == mBtnPlayGame.getClickId()) {
				// Moves the halves 160 outward, back to where loadBg placed them, reversing
				// doSpecial.
				float offsetX = 160;

				if (mBgLeft != null) {
					IntervalAction moveAction = (IntervalAction) MoveBy.make(
							0.5f, -offsetX, 0).autoRelease();
					mBgLeft.runAction(moveAction);
				}

				if (mBgRight != null) {
					IntervalAction moveAction = (IntervalAction) MoveBy.make(
							0.5f, offsetX, 0).autoRelease();
					mBgRight.runAction(moveAction);

					// Only the right half's move switches scenes, so if mBgRight were null, Play
					// would never leave this screen.
					moveAction.setCallback(new CallbackEx() {
						@Override
						protected void onFinish(int id) {
							GameActivity.gotoModeScene();
						}
					});
				}
			}
		}
	}

	private void loadTitle() {
		Context context = Director.getInstance().getContext();
		String title = context.getString(R.string.app_name_ex);
		// Header centre is (160, 384).
		float posx = 320 / 2, posy = 480 * 0.8f;
		float offset = 2.0f;
		Label labelBg = Label.make(title, 48f, "dz_font.ttf", false);
		labelBg.setFontStyle(1);
		labelBg.setColor(WYColor3B.make(0, 0, 0));
		// This black copy is drawn 2 units down and left at alpha 128 and is added before the
		// header, so it shows as a shadow underneath it.
		labelBg.setPosition(posx - offset, posy - offset);
		labelBg.setAlpha(128);
		addChild(labelBg);
		mLabelHeader = Label.make(title, 48f, "dz_font.ttf", false);
		mLabelHeader.setFontStyle(1);
		mLabelHeader.setColor(WYColor3B.make(150, 210, 70));
		mLabelHeader.setPosition(posx, posy);
		addChild(mLabelHeader);

		// The footer reuses the same shadow pattern at a smaller size and offset.
		title = "partner@mail.example";
		posx = 320 / 2;
		posy = 48 * 0.75f;
		offset = 1.0f;
		labelBg = Label.make(title, 20f);
		labelBg.setFontStyle(1);
		labelBg.setColor(WYColor3B.make(0, 0, 0));
		// The shadow is a child of the footer, so its position is in the footer's local space: its
		// own centre shifted 1 left and 1 up, which lines up because both labels use the same text
		// and size. The z of -1 draws it behind the footer, and it scales with it.
		labelBg.setPosition(labelBg.getWidth() / 2 - offset, labelBg.getHeight()
				/ 2 + offset);
		labelBg.setAlpha(128);
		mLabelFooter = Label.make(title, 20f);
		mLabelFooter.setFontStyle(1);
		mLabelFooter.setColor(WYColor3B.make(255, 255, 255));
		mLabelFooter.setPosition(posx, posy);
		// Hidden at scale 0 until doSpecial2 grows it.
		mLabelFooter.setScale(0.0f);
		mLabelFooter.addChild(labelBg, -1);
		addChild(mLabelFooter);
	}

	private void loadButtons() {
		// Play button is a 192x192 square at the screen centre.
		int wObj = (int) (240*0.8f), hObj = wObj;
		Sprite sn = Sprite.make(Texture2D.make("textures/"
				+ "play_n.png"));
		sn.setContentSize(wObj, hObj);
		sn.setAutoFit(true);
		Sprite ss = Sprite.make(Texture2D.make("textures/"
				+ "play_s.png"));
		ss.setContentSize(wObj, hObj);
		ss.setAutoFit(true);
		mBtnPlayGame = ButtonEx.make(sn, ss, null, null, this);
		mBtnPlayGame.setPosition(320 / 2, 480 / 2);
		mBtnPlayGame.setScale(0.0f);
		addChild(mBtnPlayGame);

		// y = 96 for the bottom row; the buttons in it sit at x = 33, 93, 154 and 270.
		float offsetY = 48*2f;

		wObj = (int) (104 / 2f);
		hObj = wObj;
		sn = Sprite.make(Texture2D.make("textures/" + "option_n.png"));
		sn.setContentSize(wObj, hObj);
		sn.setAutoFit(true);
		ss = Sprite.make(Texture2D.make("textures/" + "option_s.png"));
		ss.setContentSize(wObj, hObj);
		ss.setAutoFit(true);
		mBtnSetting = ButtonEx.make(sn, ss, null, null, this);
		mBtnSetting.setPosition(33, offsetY);
		addChild(mBtnSetting);

		wObj = (int) (104 / 2f);
		hObj = wObj;
		sn = Sprite.make(Texture2D.make("textures/" + "top_n.png"));
		sn.setContentSize(wObj, hObj);
		sn.setAutoFit(true);
		ss = Sprite.make(Texture2D.make("textures/" + "top_s.png"));
		ss.setContentSize(wObj, hObj);
		ss.setAutoFit(true);
		mBtnGameCenter = ButtonEx.make(sn, ss, null, null, this);
		mBtnGameCenter.setPosition(93, offsetY);
		addChild(mBtnGameCenter);

		Texture2D t2d = Texture2D
				.make("textures/" + "dz_btn_n.png");
		NinePatchSprite sn1 = NinePatchSprite.make(t2d, WYRect.make(t2d
				.getWidth() / 2, t2d.getHeight() / 2, 1, 1));
		t2d = Texture2D.make("textures/" + "dz_btn_s.png");
		NinePatchSprite ss1 = NinePatchSprite.make(t2d, WYRect.make(t2d
				.getWidth() / 2, t2d.getHeight() / 2, 1, 1));
		sn1.setContentSize(112 / 2, 104 / 2);
		ss1.setContentSize(112 / 2, 104 / 2);
		mBtnItemBox = ButtonEx.make(sn1, ss1, null, null, this);
		mBtnItemBox.setPosition(308 / 2, offsetY);
		addChild(mBtnItemBox);
		Sprite sPresent = Sprite.make(Texture2D.make("textures/"
				+ "dz_big_present.png"));
		sPresent.setContentSize(72f / 2, 72f / 2);
		sPresent.setAutoFit(true);
		// The present icon is a child of the button, placed at the button's own centre in local
		// coordinates.
		sPresent.setPosition(mBtnItemBox.getWidth()/2, mBtnItemBox.getHeight()/2);
		mBtnItemBox.addChild(sPresent);
		t2d.autoRelease();

		t2d = Texture2D.make("textures/" + "dz_btn_n.png");
		sn1 = NinePatchSprite.make(t2d, WYRect.make(t2d.getWidth() / 2,
				t2d.getHeight() / 2, 1, 1));
		t2d = Texture2D.make("textures/" + "dz_btn_s.png");
		ss1 = NinePatchSprite.make(t2d, WYRect.make(t2d.getWidth() / 2,
				t2d.getHeight() / 2, 1, 1));
		sn1.setContentSize(180 / 2, 104 / 2);
		ss1.setContentSize(180 / 2, 104 / 2);
		mBtnMore = ButtonEx.make(sn1, ss1, null, null, this);
		mBtnMore.setPosition(540 / 2, offsetY);
		addChild(mBtnMore);
		Label label = Label.make((Director.getInstance().getContext())
				.getString(R.string.title_more), 16f, "dz_font.ttf", false);
		label.setColor(WYColor3B.make(255, 115, 19));
		label.setPosition(mBtnMore.getWidth() / 2, mBtnMore.getHeight() / 2);
		mBtnMore.addChild(label);
		t2d.autoRelease();

		Sprite sn2 = Sprite.make(Texture2D.make("textures/"
				+ "dz_title_btn_n.png"));
		t2d = Texture2D.make("textures/"
				+ "dz_title_btn_s.png");
		Sprite ss2 = Sprite.make(t2d);
		sn2.setContentSize(160f/2, 56f/2);
		ss2.setContentSize(160f/2, 56f/2);
		sn2.setAutoFit(true);
		ss2.setAutoFit(true);
		mBtnShare = ButtonEx.make(sn2, ss2, null, null, this);
		// y = 480 - 144 = 336, in the upper right.
		mBtnShare.setPosition(540 / 2, 480 - offsetY*1.5f);
		addChild(mBtnShare);
		label = Label
				.make((Director.getInstance().getContext())
						.getString(R.string.title_share), 16f,
						"dz_font.ttf", false);
		label.setColor(WYColor3B.make(255, 115, 19));
		label.setPosition(mBtnShare.getWidth() / 2, mBtnShare.getHeight() / 2);
		mBtnShare.addChild(label);
		t2d.autoRelease();

		// All small buttons start at scale 0 and appear only when doSpecial2 runs.
		mBtnSetting.setScale(0.0f);
		mBtnGameCenter.setScale(0.0f);
		mBtnItemBox.setScale(0.0f);
		mBtnMore.setScale(0.0f);
		mBtnShare.setScale(0.0f);

		boolean bShowJctj = CMainApp.mSetting.getValueBool("enable_doozii_jctj",
						false);
		// The More button is shown only when the setting is true; with the default false it stays
		// hidden.
		if (bShowJctj)
			mBtnMore.setVisible(true);
		else
			mBtnMore.setVisible(false);
	}

	@Override
	protected boolean onBackButton() {
		GameActivity.gotoExit();
		return true;
	}

	private void loadSpecials() {
		// TargetSelector finds the method by the string "doSpecial(float)", so doSpecial must stay
		// public with exactly that name and parameter, or the intro never starts.
		scheduleOnce(new TargetSelector(this, "doSpecial(float)",
				new Object[] { 0.0f }));
	}

	/**
	 * Slides each half 160 inward over 0.5 seconds, the opposite of the Play move.
	 */
	public void doSpecial(float delta) {
		float offsetX = 160;

		if (mBgLeft != null) {
			IntervalAction moveAction = (IntervalAction) MoveBy
					.make(0.5f, offsetX, 0).autoRelease();
			mBgLeft.runAction(moveAction);
		}

		if (mBgRight != null) {
			IntervalAction moveAction = (IntervalAction) MoveBy.make(0.5f,
					-offsetX, 0).autoRelease();
			mBgRight.runAction(moveAction);

			// Only the right half's move carries the callback, so the sound and the button reveal
			// depend on mBgRight being present.
			moveAction.setCallback(new CallbackEx() {
				@Override
				protected void onFinish(int id) {
					CSndManager.make().gotoPlaySound(
							"sounds/" + "snd_block.ogg");
					SceneHome.this.scheduleOnce(new TargetSelector(SceneHome.this,
							"doSpecial2(float)", new Object[] { 0.0f }));
				}
			});
		}
	}

	/**
	 * Scales the footer and every button from 0 to 1 in 0.2 seconds, all at the same time.
	 */
	public void doSpecial2(float delta) {
		if (mLabelFooter != null) {
			IntervalAction scaleAction = (IntervalAction) ScaleTo.make(0.2f,
					0.0f, 1.0f).autoRelease();
			mLabelFooter.runAction(scaleAction);
		}

		if (mBtnSetting != null) {
			IntervalAction scaleAction = (IntervalAction) ScaleTo.make(0.2f,
					0.0f, 1.0f).autoRelease();
			mBtnSetting.runAction(scaleAction);
		}

		if (mBtnGameCenter != null) {
			IntervalAction scaleAction = (IntervalAction) ScaleTo.make(0.2f,
					0.0f, 1.0f).autoRelease();
			mBtnGameCenter.runAction(scaleAction);
		}

		if (mBtnItemBox != null) {
			IntervalAction scaleAction = (IntervalAction) ScaleTo.make(0.2f,
					0.0f, 1.0f).autoRelease();
			mBtnItemBox.runAction(scaleAction);
		}

		if (mBtnMore != null) {
			IntervalAction scaleAction = (IntervalAction) ScaleTo.make(0.2f,
					0.0f, 1.0f).autoRelease();
			mBtnMore.runAction(scaleAction);
		}

		if (mBtnShare != null) {
			IntervalAction scaleAction = (IntervalAction) ScaleTo.make(0.2f,
					0.0f, 1.0f).autoRelease();
			mBtnShare.runAction(scaleAction);
		}

		if (mBtnPlayGame != null) {
			IntervalAction scaleAction = (IntervalAction) ScaleTo.make(0.2f,
					0.0f, 1.0f).autoRelease();
			mBtnPlayGame.runAction(scaleAction);
		}
	}
}
