/*
 * Builds the mode menu and routes its three buttons: classic to the main-level scene, challenge to
 * a level-select dialog from the activity, and back to home. Building the scene also asks the
 * activity for the rate dialog and the social layer for its latest horn message, so both happen
 * every time this scene is constructed.
 */
package com.soltarel.game;

import android.content.Context;

import com.soltarel.demo.CONFIG_DATA;
import com.soltarel.demo.CSndManager;
import com.soltarel.demo.GameActivity;
import com.soltarel.linker.R;
import com.soltarel.social.CSocial;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.particle.ParticleSystem;
import com.wiyun.engine.types.WYColor3B;

/**
 * Mode hub: classic goes to the main levels, challenge opens the challenge dialog, back goes home.
 */
public class SceneMode extends BaseGameScene implements ButtonEx.IOnClickListener {
	private ButtonEx mBtnClassic = null;
	private ButtonEx mBtnChallenge = null;
	private ButtonEx mBtnBack = null;

	public SceneMode() {
		Sprite bg = Sprite.make(Texture2D.make("textures/main_bg.png"));
		bg.setContentSize(CONFIG_DATA.GAME_WIDTH, CONFIG_DATA.GAME_HEIGHT);
		bg.setAutoFit(true);
		bg.setPosition(160, 240);
		addChild(bg);

		Context context = Director.getInstance().getContext();
		Label title = Label.make(context.getString(R.string.title_mode), 32f, "dz_font.ttf", false);
		title.setColor(WYColor3B.make(150, 210, 70));
		title.setPosition(160, 400);
		addChild(title);

		mBtnClassic = ButtonEx.makeText(context.getString(R.string.title_mode_classic), 200, 56, this);
		mBtnClassic.setPosition(160, 280);
		addChild(mBtnClassic);
		mBtnChallenge = ButtonEx.makeText(context.getString(R.string.title_mode_challenge), 200, 56, this);
		mBtnChallenge.setPosition(160, 200);
		addChild(mBtnChallenge);
		mBtnBack = ButtonEx.makeBack(this);
		addChild(mBtnBack);

		ParticleSystem flower = ParticleFlower.make(3f);
		flower.setPosition(160, 400);
		addChild(flower);

		setKeyEnabled(true);

		GameActivity.gotoShowRateDialog();
		CSocial.getInstance().showLatestHorn();
	}

	public void onClick(long clickId) {
		// Ignored while the scene is marked unclickable, so a dialog that blocks the scene also
		// blocks these buttons.
		if (!isClickable())
			return;
		// The sound plays before the id is matched, so any click that passes the clickable check
		// is heard.
		CSndManager.make().gotoPlaySound(CSndManager.V_CHOOSE_MAIN_LEVEL);
		if (clickId == mBtnClassic.getClickId()) {
			GameActivity.gotoMainLevelScene();
		} else if (clickId == mBtnChallenge.getClickId()) {
			GameActivity.ShowChaLevelSelectDlg();
		} else if (clickId == mBtnBack.getClickId()) {
			GameActivity.gotoHomeScene();
		}
	}

	@Override
	protected boolean onBackButton() {
		// The back key skips the clickable check and the sound that the back button gets.
		GameActivity.gotoHomeScene();
		return true;
	}
}
