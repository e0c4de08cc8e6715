/*
 * Shows a challenge-win result as a modal overlay and reports that result to a server. The
 * constructor builds a dimmed backdrop, a panel, a title, a message label and two buttons, then
 * starts the report at once. The report hops to the Android UI thread, reads the stored challenge
 * values from settings and sends an HTTP request. Its callbacks set mFlag and push new label text
 * to the GL thread through updateContent. mFlag then decides what the OK button and the back key
 * do. showDialog attaches the layer to a scene and pauses that scene.
 */
package com.soltarel.cha_game;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.soltarel.demo.CONFIG_DATA;
import com.soltarel.demo.CSndManager;
import com.soltarel.demo.GameActivity;
import com.soltarel.game.BaseGameScene;
import com.soltarel.game.ButtonEx;
import com.soltarel.linker.R;
import com.soltarel.offer.CDianJinOffer;
import com.soltarel.social.CSocial;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ChaResultWinDialog extends Layer implements
		ButtonEx.IOnClickListener {
	public final static String TAG = "ResultWinDialog";

	/**
	 * Report state shared by the HTTP callbacks, onClick and onBackButton. It stays F_NULL while
	 * no reply has arrived, so OK does nothing until a callback sets SUCC or FAIL.
	 */
	private final static int F_NULL = 0;
	private final static int F_CHA_REPORT_SUCC = 103;
	private final static int F_CHA_REPORT_FAIL = 104;

	/**
	 * Each call to make_2 overwrites this with the newest dialog.
	 */
	private static ChaResultWinDialog mInstance = null;

	private int mFlag = F_NULL;
	/**
	 * Vertical positions are offsets from the centre y of 240 scaled by mHeight; for example the
	 * title sits at 240 + 240 * 0.4 = 336.
	 */
	private int mWidth = 256;
	private int mHeight = 240;

	private Label mTvMsg = null;
	private ButtonEx mBtnOk = null;
	private Label mBtnOkLabel = null;
	private ButtonEx mBtnShop = null;
	private BaseGameScene mParent = null;

	public static Layer make() {
		return make_2();
	}

	/**
	 * The labels must exist before tryReportResult, because the report callbacks write to mTvMsg
	 * and mBtnOkLabel.
	 */
	protected ChaResultWinDialog() {
		loadBackground();
		loadTitle();
		loadContent();
		loadButtons();

		tryReportResult();

		setKeyEnabled(true);
		setGestureEnabled(true);
	}

	public static ChaResultWinDialog make_2() {
		mInstance = new ChaResultWinDialog();
		mInstance.autoRelease(true);
		return mInstance;
	}

	private void loadContent() {
		int posx = 160;
		// With mHeight 240 this gives 240 + 24 = 264.
		int posy = (int) (240 + mHeight * 0.1f);

		Context ctx = Director.getInstance().getContext();
		mTvMsg = Label.make(ctx.getString(R.string.msg_connecting_server), 18);
		mTvMsg.setPosition(posx, posy);
		mTvMsg.setColor(WYColor3B.make(255, 255, 255));
		mTvMsg.setAlignment(1);
		mTvMsg.setLineWidth(180);
		addChild(mTvMsg);
	}

	private void loadButtons() {
		int posx = 160;
		// With mHeight 240, the shop button lands at 192 and the OK button at 120.
		int posy1 = (int) (240 - mHeight * 0.2f);
		int posy2 = (int) (240 - mHeight * 0.5f);
		Sprite sn = Sprite.make(Texture2D.make("textures/dz_title_btn_n.png"));
		sn.setContentSize(122, 40);
		sn.setAutoFit(true);

		Sprite ss = Sprite.make(Texture2D.make("textures/dz_title_btn_s.png"));
		ss.setContentSize(122, 40);
		ss.setAutoFit(true);

		mBtnShop = ButtonEx.make(sn, ss, null, null, this);
		mBtnShop.setPosition(posx, posy1);
		addChild(mBtnShop);

		Context ctx = Director.getInstance().getContext();
		Label label = Label.make(ctx.getString(R.string.title_item_box), 16);
		label.setColor(WYColor3B.make(96, 56, 19));
		label.setPosition(mBtnShop.getWidth() / 2, mBtnShop.getHeight() / 2);
		mBtnShop.addChild(label);

		Texture2D t2d = Texture2D.make("textures/dz_btn_n.png");
		// The stretch rect is the single centre pixel of the texture, so only that pixel grows
		// when the sprite is sized to 220x56.
		NinePatchSprite sn1 = NinePatchSprite.make(t2d,
				WYRect.make(t2d.getWidth() / 2.0f, t2d.getHeight() / 2.0f, 1, 1));

		t2d = Texture2D.make("textures/dz_btn_s.png");
		NinePatchSprite ss1 = NinePatchSprite.make(t2d,
				WYRect.make(t2d.getWidth() / 2.0f, t2d.getHeight() / 2.0f, 1, 1));

		sn1.setContentSize(220, 56);
		ss1.setContentSize(220, 56);
		mBtnOk = ButtonEx.make(sn1, ss1, null, null, this);
		mBtnOk.setPosition(posx, posy2);
		addChild(mBtnOk);

		// The label starts with the connecting text and is later replaced by OK or retry text. It
		// is a child of the layer, not the button, so it uses the button's layer position.
		mBtnOkLabel = Label.make(ctx.getString(R.string.msg_connecting_server),
				20);
		mBtnOkLabel.setColor(new WYColor3B(96, 56, 19));
		mBtnOkLabel.setPosition(mBtnOk.getPositionX(), mBtnOk.getPositionY());
		addChild(mBtnOkLabel);
		mBtnOkLabel.autoRelease();
	}

	private void loadBackground() {
		// A half-transparent black layer over the whole game area dims the scene underneath.
		ColorLayer cl = ColorLayer.make(WYColor4B.make(0, 0, 0, 128));
		cl.setContentSize(CONFIG_DATA.GAME_WIDTH, CONFIG_DATA.GAME_HEIGHT);
		cl.setPosition(0, 0);
		addChild(cl);

		Texture2D t2d = Texture2D.make("textures/dz_effect_menu2_bg.png");
		NinePatchSprite bg = NinePatchSprite.make(t2d,
				WYRect.make(t2d.getWidth() / 2.0f, t2d.getHeight() / 2.0f, 1, 1));
		bg.autoRelease();
		// The panel is 240 * 0.6 = 144 high and centred at (160, 240).
		bg.setContentSize(mWidth, mHeight * 0.6f);
		bg.setPosition(160, 240);
		addChild(bg);
	}

	private void loadTitle() {
		Label title = Label.make("Win", 24, "dz_font.ttf", false);

		title.setColor(WYColor3B.make(255, 255, 255));
		title.autoRelease();
		title.setPosition(160, 240 + mHeight * 0.4f);
		addChild(title);
	}

	@Override
	public void onClick(long clickId) {
		// Every click plays the sound, whichever button was pressed.
		CSndManager.make()
				.gotoPlaySound("sounds/snd_choose_main_level.ogg");

		// On success OK leaves to the mode scene; on failure it resends the report; while pending
		// it is ignored.
		if (clickId == mBtnOk.getClickId()) {
			if (mFlag == F_CHA_REPORT_SUCC) {
				GameActivity.gotoModeScene();
			} else if (mFlag == F_CHA_REPORT_FAIL) {
				tryReportResult();
			}
		} else if (mBtnShop != null && clickId == mBtnShop.getClickId()) {
			CSocial.getInstance().showItemBox("110413");
		}
	}

	@Override
	protected boolean onBackButton() {
		// Back resends only when the report has not succeeded. It then leaves at once, without
		// waiting for that reply.
		if (mFlag != F_CHA_REPORT_SUCC) {
			tryReportResult();
		}
		GameActivity.gotoModeScene();
		return true;
	}

	public void showDialog(BaseGameScene scene) {
		// The ad view is shown even when scene is null. In that case the dialog is never attached,
		// but the sound still plays.
		GameActivity.gotoShowAdview();
		if (scene != null) {
			mParent = scene;
			// The parent stays unclickable and paused until hideDialog restores both.
			mParent.setClickable(false);
			mParent.setPauseFlag(true);
			mParent.addChild(this);

			CSndManager.make().gotoStopMusic();
		}

		CSndManager.make()
				.gotoPlaySound("sounds/snd_passed_star_3.ogg");
	}

	@SuppressWarnings("unused")
	private void hideDialog() {
		if (mParent != null) {
			mParent.setClickable(true);
			mParent.setPauseFlag(false);
			mParent.removeChild(this, true);
			mParent.resumeAllActions(true);
			mParent = null;
		}
	}

	/**
	 * Shared by the constructor, the retry button and the back key. The request is built on the
	 * current activity's UI thread.
	 */
	private void tryReportResult() {
		final Activity act = CMainApp.getCurActivity();

		act.runOnUiThread(new Runnable() {
			public void run() {
				tryReportResultCha(act);
			}
		});
	}

	private void tryReportResultCha(final Context context) {
		// When not logged in, mFlag stays unchanged, so the connecting text remains and OK has no
		// effect.
		if (!CSocial.getInstance().isLogin()) {
			MyLog.e(TAG, "tryReportResultNormal but not login yet!!!");
			return;
		}

		String userId = CSocial.getInstance().getUserId();
		String userPass = CSocial.getInstance().getUserPass();
		final Resources res = context.getResources();

		mTvMsg.setText(res.getString(R.string.msg_connecting_server));

		// Defaults are level 1, opponent time 100 and chips 0. The own time falls back to hisTick
		// - 1 (99 when both are unset), so a missing own time counts as the faster win.
		int curLevel = CMainApp.mSetting.getValueInt("K_CUR_CHA_LEVEL", 1);
		final String hisEmail = CMainApp.mSetting.getValueStr(
				"K_CUR_CHA_HIS_EMAIL", "");

		final int hisTick = CMainApp.mSetting
				.getValueInt("K_CUR_CHA_HIS_TICK", 100);
		final int myTick = CMainApp.mSetting.getValueInt("K_CUR_CHA_MY_TICK",
				hisTick - 1);
		final int nChipNum = CMainApp.mSetting
				.getValueInt("K_CUR_CHA_CHIP_NUM", 0);

		String deviceId = CMainApp.getIMEI();
		IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();
		ihr.addFixedParam("email", userId);
		ihr.addFixedParam("imei", deviceId);

		ihr.addFixedParam("gameid", CSocial.GAME_ID);
		ihr.addFixedParam("b", userPass);

		ihr.addFixedParam("level", String.valueOf(curLevel));
		ihr.addFixedParam("time", String.valueOf(myTick));
		ihr.addFixedParam("chip", String.valueOf(nChipNum));
		ihr.addFixedParam("oe", hisEmail);
		ihr.addFixedParam("ot", hisTick + "");

		// The vrf value is an MD5 of device id, user id and a fixed suffix joined by "+".
		ihr.addFixedParam("vrf",
				CUtility.getMD5(deviceId + "+" + userId + "+reportResult"));

		// The script path is appended to a base URL taken from remote config.
		String urlApi = CMainApp.getRemoteConfigUrl(1008);
		urlApi += "competition/reportResult.php";
		ihr.requestUrl(urlApi, "", 0,
				new IHttpService.IHttpRequestEvent() {
					@Override
					public void onHttpRequestSucc(String response) {
						try {
							JSONObject js = new JSONObject(response);
							String rtn = js.optString("rtn", "");
							// Only an rtn of "0" counts as success; a missing rtn becomes "" and
							// takes the failure branch.
							if (rtn.equalsIgnoreCase("0")) {
								mFlag = F_CHA_REPORT_SUCC;
								float winBonus = CMainApp.mSetting
										.getValueInt("K_CUR_CHA_WIN_BONUS", 0);
								int nWinCoins = nChipNum * 2;
								int nBonus = (int) (nChipNum * (winBonus / 100.0f));

								String strMsg = context.getResources()
										.getString(R.string.msg_cha_win);
								// The win message holds one format placeholder, which receives the
								// chip count.
								strMsg = String.format(strMsg, nChipNum);

								String strMsg2 = context
										.getString(R.string.msg_cha_win_bonus);
								strMsg2 = String.format(strMsg2, nBonus);

								// a faster win than the opponent earns the bonus
								if (myTick < hisTick) {
									nWinCoins += nBonus;
									strMsg += strMsg2;
								}

								// Label changes go through updateContent because this callback is
								// not known to run on the GL thread.
								updateContent(mTvMsg, strMsg);
								updateContent(mBtnOkLabel,
										context.getString(android.R.string.ok));

								// Coins are credited only here. After success OK leaves the
								// dialog, so the button cannot trigger a second report.
								CDianJinOffer.getInstance().updatePoints(
										nWinCoins);

								// Refreshes the cached user nodes for the beaten opponent's email.
								ChaChooseUserDlg.updateCachedDataUserNodes(
										true, hisEmail);
							} else {
								mFlag = F_CHA_REPORT_FAIL;
								updateContent(mTvMsg, context
										.getString(R.string.msg_error_network));
								updateContent(mBtnOkLabel, context.getResources()
										.getString(R.string.title_report_retry));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mFlag = F_CHA_REPORT_FAIL;
							updateContent(mTvMsg, context
									.getString(R.string.msg_error_network));
							updateContent(mBtnOkLabel, context.getResources()
									.getString(R.string.title_report_retry));
						}
					}

					@Override
					public void onHttpRequestFail(int errorCode) {
						// A transport failure gets the same error text and retry label as a
						// rejected report.
						mFlag = F_CHA_REPORT_FAIL;
						updateContent(mTvMsg,
								context.getString(R.string.msg_error_network));
						updateContent(mBtnOkLabel, res
								.getString(R.string.title_report_retry));
					}
				});
	}

	/**
	 * Posts setText to the engine's GL thread, so network callbacks never touch the label
	 * directly.
	 */
	private void updateContent(final Label label, final String msg) {
		Director.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				label.setText(msg);
			}
		});
	}
}
