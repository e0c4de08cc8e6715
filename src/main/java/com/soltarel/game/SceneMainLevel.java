/*
 * Builds the classic-mode group list from a string array, one button per entry, and unlocks a
 * leading run of them from the stored passed-level count. A click on an open group saves its index
 * and moves to the sub-level scene. Locked groups carry a lock sprite and ignore clicks. The back
 * button and the back key both lead to the mode scene.
 */
package com.soltarel.game;

import com.soltarel.demo.CONFIG_DATA;
import com.soltarel.demo.CSndManager;
import com.soltarel.demo.GameActivity;
import com.soltarel.linker.R;
import com.obmerel.facade.CMainApp;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYColor3B;

/**
 * One button per group of 100 levels (R.array.sa_level_dif). Group m is open once level m*100 is
 * passed; choosing it stores K_MAIN_LEVEL = m for SceneSubLevel.
 */
public class SceneMainLevel extends BaseGameScene implements ButtonEx.IOnClickListener {
	private ButtonEx[] mBtnGroups = null;
	private ButtonEx mBtnBack = null;
	/**
	 * Number of groups, counted from index 0, that accept clicks; onClick checks only the buttons
	 * below this count.
	 */
	private int mOpenGroups = 0;

	public SceneMainLevel() {
		Sprite bg = Sprite.make(Texture2D.make("textures/main_bg.png"));
		bg.setContentSize(CONFIG_DATA.GAME_WIDTH, CONFIG_DATA.GAME_HEIGHT);
		bg.setAutoFit(true);
		bg.setPosition(160, 240);
		addChild(bg);

		Label title = Label.make(Director.getInstance().getContext().getString(R.string.title_mode_classic),
				32f, "dz_font.ttf", false);
		title.setColor(WYColor3B.make(150, 210, 70));
		title.setPosition(160, 427);
		addChild(title);

		String[] groups = Director.getInstance().getContext().getResources().getStringArray(R.array.sa_level_dif);
		int nPassedLevel = CMainApp.mStats.getValueInt(CONFIG_DATA.K_PASSED_LEVEL, 0);
		mBtnGroups = new ButtonEx[groups.length];
		for (int i = 0; i < groups.length; i++) {
			mBtnGroups[i] = ButtonEx.makeText(groups[i], 200, 56, this);
			mBtnGroups[i].setPosition(160, 340 - i * 70);
			addChild(mBtnGroups[i]);
			// With V_PAGE_LEVEL at 100 and 150 levels passed, groups 0 and 1 open (150 >= 0, 150
			// >= 100) and group 2 gets a lock, leaving mOpenGroups at 2.
			if (nPassedLevel >= i * CONFIG_DATA.V_PAGE_LEVEL) {
				mOpenGroups = i + 1;
			} else {
				Sprite lock = Sprite.make(Texture2D.make("textures/subLevelLocked-hd.png"));
				lock.setContentSize(40, 40);
				lock.setAutoFit(true);
				// The lock sits 20 units in from the button's right edge, centred vertically.
				lock.setPosition(mBtnGroups[i].getWidth() - 20, mBtnGroups[i].getHeight() / 2);
				mBtnGroups[i].addChild(lock);
			}
		}
		mBtnBack = ButtonEx.makeBack(this);
		addChild(mBtnBack);

		setKeyEnabled(true);
	}

	public void onClick(long clickId) {
		// Clicks are dropped while the scene is marked unclickable, which dialogs such as
		// PauseDialog set on their parent scene.
		if (!isClickable())
			return;
		if (clickId == mBtnBack.getClickId()) {
			CSndManager.make().gotoPlaySound(CSndManager.V_CHOOSE_MAIN_LEVEL);
			GameActivity.gotoModeScene();
			return;
		}
		for (int i = 0; i < mOpenGroups; i++) {
			if (clickId == mBtnGroups[i].getClickId()) {
				CSndManager.make().gotoPlaySound(CSndManager.V_CHOOSE_MAIN_LEVEL);
				CMainApp.mStats.setValueInt(CONFIG_DATA.K_MAIN_LEVEL, i);
				GameActivity.gotoSubLevelScene();
			}
		}
	}

	@Override
	protected boolean onBackButton() {
		GameActivity.gotoModeScene();
		return true;
	}
}
