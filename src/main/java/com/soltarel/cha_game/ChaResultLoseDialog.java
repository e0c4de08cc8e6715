/*
 * Builds the overlay layer, drawn with the wiyun engine, that appears when a challenge is lost.
 * The constructor stacks a dim background, title, message label and buttons, then reports the
 * loss. The report runs on the current activity's UI thread, reads the match settings saved before
 * the game, and sends a request whose reply is ignored. It then marks the opponent as challenged
 * and posts the formatted message to the GL thread. showDialog attaches the layer to a scene and
 * pauses it; OK and back return to the mode scene.
 */
package com.soltarel.cha_game;

import android.app.Activity;
import android.content.Context;

import com.soltarel.demo.CONFIG_DATA;
import com.soltarel.demo.CSndManager;
import com.soltarel.demo.GameActivity;
import com.soltarel.game.BaseGameScene;
import com.soltarel.game.ButtonEx;
import com.soltarel.linker.R;
import com.soltarel.social.CSocial;
import com.obmerel.core.common.CPluginManager;
import com.obmerel.core.common.CUtility;
import com.obmerel.core.common.MyLog;
import com.obmerel.core.idl.IHttpService;
import com.obmerel.facade.CMainApp;
import com.wiyun.engine.nodes.ColorLayer;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.Layer;
import com.wiyun.engine.nodes.NinePatchSprite;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYColor3B;
import com.wiyun.engine.types.WYColor4B;
import com.wiyun.engine.types.WYRect;

public class ChaResultLoseDialog extends Layer implements ButtonEx.IOnClickListener {
	public static final String TAG = "ResultLoseDialog";
	/**
	 * Overwritten by every make_2 call and only ever written in this class.
	 */
	private static ChaResultLoseDialog mInstance = null;
	private int mWidth = 256;
	private int mHeight = 240;

	private ButtonEx mBtnOk = null;
	private Label mBtnOkLabel = null;

    private ButtonEx mBtnShop = null;
	
	private Label mTvMsg = null;
	
	private BaseGameScene mParent = null;

	/**
	 * Same as make_2 but typed as a plain Layer.
	 */
	public static Layer make() {
		return make_2();
	}
	
	public static ChaResultLoseDialog make_2() {
		mInstance =  new ChaResultLoseDialog();
		mInstance.autoRelease(true);
		return mInstance;
	}
	
	protected ChaResultLoseDialog() {
		loadBackground();
		loadTitle();
		loadContent();
		loadButtons();
		tryReportResult();

		setKeyEnabled(true);
		setGestureEnabled(true);
	}
	
	private void loadContent() {
		float rcWidth = CONFIG_DATA.GAME_WIDTH;
		float rcHeight = CONFIG_DATA.GAME_HEIGHT;
		int posx = (int) (rcWidth * 0.5f);
		// Elements are placed around the screen center using fractions of mHeight; with 240 the
		// message sits 24 above center, the shop button 48 below, OK 120 below and the title 96
		// above.
		int posy = (int) (rcHeight * 0.5f + mHeight * 0.1f);
		mTvMsg = Label.make("", 18.f);
		mTvMsg.setPosition(posx, posy);
		mTvMsg.setColor(WYColor3B.make(255, 255, 255));
		mTvMsg.setAlignment(1);
		mTvMsg.setLineWidth(180.f);
		
		addChild(mTvMsg);
	}
	
	private void loadButtons() {
		Context context = CPluginManager.getInstance().getMainContext();

		float rcWidth = CONFIG_DATA.GAME_WIDTH;
		float rcHeight = CONFIG_DATA.GAME_HEIGHT;
		int posx = (int) (rcWidth * 0.5f);
		int posy1 = (int) (rcHeight * 0.5f - mHeight * 0.2f);
		int posy2 = (int) (rcHeight * 0.5f - mHeight * 0.5f);
		
		Texture2D t2d;

		Sprite sn = Sprite.make(Texture2D.make("textures/dz_title_btn_n.png"));
		sn.setContentSize(122.0f, 40.0f);
		sn.setAutoFit(true);
		Sprite ss = Sprite.make(Texture2D.make("textures/dz_title_btn_s.png"));
		ss.setContentSize(122.0f, 40.0f);
		ss.setAutoFit(true);

        mBtnShop = ButtonEx.make(sn, ss, null, null, this);
        mBtnShop.setPosition(posx, posy1);
        addChild(mBtnShop);

        Label label = Label.make(Director.getInstance().getContext().getString(
                R.string.title_item_box), 16.0f);
        label.setColor(WYColor3B.make(0x60, 0x38, 0x13));
        label.setPosition(mBtnShop.getWidth() / 2.0f, mBtnShop.getHeight() / 2.0f);
        mBtnShop.addChild(label);

		t2d = Texture2D.make("textures/dz_btn_n.png");
		NinePatchSprite sn1 = NinePatchSprite.make(t2d,
				WYRect.make(t2d.getWidth() / 2, t2d.getHeight() / 2, 1, 1));
		t2d = Texture2D.make("textures/dz_btn_s.png");
		NinePatchSprite ss1 = NinePatchSprite.make(t2d,
				WYRect.make(t2d.getWidth() / 2, t2d.getHeight() / 2, 1, 1));

		sn1.setContentSize(220, 56);
		ss1.setContentSize(220, 56);
		
		mBtnOk = ButtonEx.make(sn1, ss1, null, null, this);
		mBtnOk.setPosition(posx, posy2);
		addChild(mBtnOk);
		
		mBtnOkLabel = Label.make(context.getString(android.R.string.ok), 20);
		mBtnOkLabel.setColor(new WYColor3B(0x60, 0x38, 0x13));
		// The label is added to the layer rather than the button, and it takes the button's
		// position so it is centered on it.
		mBtnOkLabel.setPosition(mBtnOk.getPositionX(), mBtnOk.getPositionY());
		addChild(mBtnOkLabel);
		mBtnOkLabel.autoRelease();
	}
	
	private void loadBackground() {
		float rcWidth = CONFIG_DATA.GAME_WIDTH;
		float rcHeight = CONFIG_DATA.GAME_HEIGHT;
		// Half-transparent black over the whole game area, under the 256 by 144 panel.
		ColorLayer cl = ColorLayer.make(WYColor4B.make(0, 0, 0, 128));
		cl.setContentSize(rcWidth, rcHeight);
		cl.setPosition(0, 0);
		addChild(cl);
		
		Texture2D t2d = Texture2D.make("textures/dz_effect_menu2_bg.png");
		NinePatchSprite bg = NinePatchSprite.make(t2d,
				WYRect.make(t2d.getWidth() / 2, t2d.getHeight() / 2, 1, 1));
		bg.autoRelease();
		bg.setContentSize(mWidth, mHeight * 0.6f);
		bg.setPosition(rcWidth * 0.5f, rcHeight * 0.5f);
		addChild(bg);

	}
	
	private void loadTitle() {
		Label title = Label.make("Lose", 24, "dz_font.ttf", false);
		title.setColor(WYColor3B.make(255, 255, 255));
		title.autoRelease();
		float rcWidth = CONFIG_DATA.GAME_WIDTH;
		float rcHeight = CONFIG_DATA.GAME_HEIGHT;
		title.setPosition(rcWidth * 0.5f, rcHeight * 0.5f + mHeight * 0.4f);
		addChild(title);
	}

	@Override
	public void onClick(long clickId) {
		CSndManager.make().gotoPlaySound("sounds/snd_choose_main_level.ogg");
		// Every click plays a sound first; mBtnShop is null-checked, but mBtnOk is assumed to
		// exist.
		if (clickId == mBtnOk.getClickId()) {
			GameActivity.gotoModeScene();
		} else if (mBtnShop != null && clickId == mBtnShop.getClickId()) {
            CSocial.getInstance().showItemBox("110413");
        }
	}

	@Override
	protected boolean onBackButton() {
		// Returning true consumes the back key after leaving for the mode scene.
		GameActivity.gotoModeScene();
		return true;
	}

	public void showDialog(BaseGameScene scene) {
		GameActivity.gotoShowAdview();
		// With a null scene, only the ad and the fail sound happen; nothing is attached or paused.
		if (scene != null) {
			mParent = scene;
			mParent.setClickable(false);
			mParent.setPauseFlag(true);
			mParent.addChild(this);
			CSndManager.make().gotoStopMusic();
		}
		CSndManager.make().gotoPlaySound("sounds/snd_failed.ogg");
	}
	
	private void tryReportResult() {
		Activity act = CMainApp.getCurActivity();
		// Posts the report to the current activity's UI thread; updateContent later moves the
		// label change back to the GL thread.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tryReportResultCha(act);
			}
		});
	}
	
	private void tryReportResultCha(Context context) {
		if (!CSocial.getInstance().isLogin()) {
			MyLog.e(TAG, "tryReportResultNormal but not login yet!!!");
			return ;
		}
		String userId = CSocial.getInstance().getUserId();
		String userPass = CSocial.getInstance().getUserPass();
		int curLevel = CMainApp.mSetting.getValueInt("K_CUR_CHA_LEVEL", 1);
		String hisEmail = CMainApp.mSetting.getValueStr("K_CUR_CHA_HIS_EMAIL", "");
		// The reported own time is always the opponent's time plus one, for example 101 with the
		// default of 100.
		int hisTick = CMainApp.mSetting.getValueInt("K_CUR_CHA_HIS_TICK", 100);
		int myTick = hisTick + 1;
		
		String deviceId = CMainApp.getIMEI();
		IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();
		ihr.addFixedParam("email", userId);
		ihr.addFixedParam("imei", deviceId);
		ihr.addFixedParam("gameid", CSocial.GAME_ID);
		ihr.addFixedParam("b", userPass);
		ihr.addFixedParam("level", String.valueOf(curLevel));
		ihr.addFixedParam("time", String.valueOf(myTick));
		ihr.addFixedParam("oe", hisEmail);
		ihr.addFixedParam("ot", String.valueOf(hisTick));
		ihr.addFixedParam("vrf",
				CUtility.getMD5(deviceId + "+" + userId + "+reportResult"));
		
		String urlApi = CMainApp.getRemoteConfigUrl(1008);
		urlApi += "competition/reportResult.php";
		ihr.requestUrl(urlApi, "", 0, null);	// 直接发就可以了，不用理会返回结果……
		
		// 记录已经挑战过该用户
		ChaChooseUserDlg.updateCachedDataUserNodes(false, hisEmail);
		
		// 更新消息
		int nChipNum = CMainApp.mSetting.getValueInt("K_CUR_CHA_CHIP_NUM", 0);
		// The loss text is formatted with the stored chip count, which defaults to 0.
		final String strMsg = context.getString(R.string.msg_cha_lose);
		updateContent(String.format(strMsg, nChipNum));
	}
	
	private void updateContent(final String strMsg) {
		// Engine nodes are changed on the GL thread, so the text update is queued there instead of
		// running on the UI thread.
		Director.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				mTvMsg.setText(strMsg);
			}
		});
	}

}
