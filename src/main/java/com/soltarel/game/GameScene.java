/*
 * Runs one level of a tile-linking puzzle. The scene loads or rebuilds the level's GameState, and
 * its inner layer draws the board, buttons and clock, plays a ready sequence, then turns taps into
 * link attempts on the grid. Control runs from wyTouchesBegan into GameState.link and, on success,
 * through onLinked, which animates the path, counts the combo, adds score and time bonus, asks the
 * state whether it has won or died, and may apply a random item through mItemEventListener. A
 * scheduled update counts the level timer down in milliseconds and calls doGameLose when it runs
 * out. Refresh and tip counts live in CMainApp.mStats, while the current level and a precomputed
 * next GameState live in CMainApp.mSetting.
 */
package com.soltarel.game;

import android.graphics.Point;
import android.view.MotionEvent;

import com.soltarel.demo.CONFIG_DATA;
import com.soltarel.demo.CSndManager;
import com.soltarel.demo.GameActivity;
import com.soltarel.item.CItem;
import com.soltarel.item.CItemManager;
import com.soltarel.offer.CDianJinOffer;
import com.soltarel.social.CSocial;
import com.soltarel.social.DZSocialCommon;
import com.obmerel.core.common.MyLog;
import com.obmerel.facade.CMainApp;
import com.wiyun.engine.actions.Action;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.Blink;
import com.wiyun.engine.actions.DelayTime;
import com.wiyun.engine.actions.FadeOut;
import com.wiyun.engine.actions.IntervalAction;
import com.wiyun.engine.actions.MoveBy;
import com.wiyun.engine.actions.MoveByPath;
import com.wiyun.engine.actions.MoveTo;
import com.wiyun.engine.actions.RepeatForever;
import com.wiyun.engine.actions.ScaleTo;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.actions.Spawn;
import com.wiyun.engine.dialog.Dialog;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.AtlasLabel;
import com.wiyun.engine.nodes.CharMap;
import com.wiyun.engine.nodes.ColorLayer;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.INodeVirtualMethods;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.Layer;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.nodes.TiledSprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYColor3B;
import com.wiyun.engine.types.WYColor4B;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.utils.ResolutionIndependent;
import com.wiyun.engine.utils.TargetSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameScene extends BaseGameScene {
	private static final String TAG = "GameScene";

	public static final int S_ITEM_NUM = 1;

	/**
	 * Level backgrounds; LoadRandomBg picks one uniformly each time the layer is built.
	 */
	private static final String[] BG_RES = {
		"textures/main_bg1.jpg",
		"textures/main_bg2.jpg", 
		"textures/main_bg3.jpg", 
		"textures/main_bg4.jpg", 
		"textures/main_bg5.jpg"
	};
	
	private ButtonEx mBtnShop;
	private ButtonEx mBtnTip;
	
	private ButtonEx mBtnRefresh = null;	// Refresh
	private ButtonEx mBtnPause = null;		// Pause

	private MyLayer mLayer = null;
	/**
	 * Level state read by the scene and its layer; set only by initGameState.
	 */
	private GameState mGame = null;

	Sprite mSpriteBg = null;
	Sprite mSpriteMain = null;;
	Sprite mSpritePreview = null;
	Dialog mUntouchableDlg = null;
	Animation mAnimBaozha = null;;
	/**
	 * Level timer holding the remaining milliseconds; update counts it down.
	 */
	CVirtualProgress mProgress = null;
	/**
	 * Digit and colon atlas font shared by every number label.
	 */
	CharMap mCharMap = null;
	
	private Sprite mSpriteLevel = null;
	private Sprite mSpriteClock = null;
	private AtlasLabel mLabelClock = null;
	private AtlasLabel mLabelLevel = null;
	
	private AtlasLabel mLabelComboSum = null;
	
	private Sprite mSpriteFruitSelect = null;
	
	private AtlasLabel mLabelRefreshNum = null;
	private AtlasLabel mLabelTipsNum = null;
	
	/**
	 * Created on the first combo of 2 or more and reused afterwards.
	 */
	private Sprite mSpriteCombo = null;
	/**
	 * Length of the current clear chain; 0 after a failed link or a tip.
	 */
	private int mComboSum = 0;
	
	/**
	 * Window for chaining clears: a clear within 4000 ms of the previous one raises mComboSum, a
	 * later one restarts it at 1.
	 */
	private final long MS_COMBO_DELAY = 4000;
	
	/**
	 * Tiled link bars drawn along the current path by doLinkSpecial; the next finished explosion
	 * in doDisapperSpecial removes them all and empties the list.
	 */
	private ArrayList<TiledSprite> mTsMoves = new ArrayList<TiledSprite>();
	
	/**
	 * Reacts to a random item handed out by onLinked; only doApply acts. Refresh and help items
	 * show a toast and fly a bonus icon that adds one to the matching counter, a bonus item takes
	 * its first parameter as seconds of time bonus, and an untouchable item does nothing here.
	 */
	private CItem.IItemEvent mItemEventListener = new CItem.IItemEvent(){
		@Override
		public void beforeApply(CItem item) {
		}
		
		@Override
		public void doApply(CItem item) {
			if (item.getId().equalsIgnoreCase("item_refresh")){
				DZSocialCommon.showToast(item.getDesc());
				GameScene.this.applyItemRefresh();
			}
			else if (item.getId().equalsIgnoreCase("item_help")){
				DZSocialCommon.showToast(item.getDesc());
				GameScene.this.applyItemHelp();
			}
			else if (item.getId().equalsIgnoreCase("item_bonus")){
				// A bonus item with no parameters is ignored, without a toast.
				if (item.getParams() != null && item.getParams().length > 0){
					DZSocialCommon.showToast(item.getDesc());
					GameScene.this.applyItemBonus(item.getParams()[0]);
				}
			}
			else if (item.getId().equalsIgnoreCase("item_untouchable")){
				// nothing to do here
			}
		}
		
		@Override
		public void afterApply(CItem item) {
		}
	};
	
	/**
	 * Ready text; added and blinked by doReadyGo, then removed when the opening explosion starts.
	 */
	private Label mReadyBoard = null;

	/**
	 * Order matters: initGameState must run before createLayer, because the layer's constructor
	 * reads mGame for the board, the timer and the preview.
	 */
	public GameScene() {
		CSndManager.make().gotoPlayMusic();
		GameActivity.gotoClearAdview();

		initGameState();
		mLayer = createLayer();
		addChild(mLayer);
		setKeyEnabled(true);
		setTouchEnabled(true);

		GameActivity.gotoShowInterstitial();
	}

	protected MyLayer createLayer() {
		mLayer = new MyLayer();
		return mLayer;
	}

	/**
	 * Re-reads the level and the item counts from the stats store before the scene resumes.
	 */
	public void doBeforeResume() {
		mLayer.updateLabels();
	}

	/**
	 * Reuses the GameState saved under NEXT_GAME_STATE only when its level equals K_CUR_LEVEL
	 * (default 1); otherwise, or when nothing is saved, builds a fresh state for that level. After
	 * onClickContinue moves K_CUR_LEVEL from 4 to 5, the state saved for level 5 by doReadyGo is
	 * reused as is.
	 */
	public void initGameState() {
		MyLog.i(TAG, "initGameState");
		int nLevel = CMainApp.mSetting.getValueInt("K_CUR_LEVEL", 1);
		mGame = getNextGameState();
		if (mGame == null || mGame.mGameLevel != nLevel) {
			mGame = new GameState();
			mGame.resetLevel(nLevel);
		}
	}
	
	/**
	 * Converts dp to pixels, truncating toward zero.
	 */
	private int DP(float v){
		return (int)ResolutionIndependent.resolveDp(v);
	}
	
	private int SP(float v){
		return (int)ResolutionIndependent.resolveSp(v);
	}
	
	public long getTotalTime() {
		return 0;
	}

	public long getLeftTime() {
		return 0;
	}
	
	public int getScore(){
		return mGame.mScore;
	}
	
	/**
	 * Flies a tip icon from grid cell (5, 5) to the tips button; the counter rises by one when the
	 * icon's scale animation ends, not at once.
	 */
	public void applyItemHelp() {
		mLayer.doUpdateTipsSpecial(5, 5);
	}

	public void applyItemRefresh(){
		mLayer.doUpdateRefreshSpecial(5, 5);
	}
	
	/**
	 * Takes seconds and queues milliseconds: nSec = 10 adds 10000 ms on the next counted timer
	 * tick, and a negative value takes time away, with the alarm sound for zero or less.
	 */
	public void applyItemBonus(int nSec) {
		if (nSec > 0){
			CSndManager.make().gotoPlaySound("sounds/snd_item.ogg");
		}
		else{
			CSndManager.make().gotoPlaySound("sounds/snd_alarm.ogg");
		}
		mLayer.pushTimeBonus(nSec * 1000);
	}
	
	/**
	 * Shows the freeze overlay, which blocks board taps while it is up; a call while one is
	 * already showing does nothing.
	 */
	public void applyItemUntouchable(long msDelayTime) {
		mLayer.onPlayedItemFreeze();
	}
	
	/**
	 * Returns the GameState stored under NEXT_GAME_STATE, or null when nothing is stored there.
	 */
	private static GameState getNextGameState() {
		return (GameState) CMainApp.mSetting.getObject("NEXT_GAME_STATE", null);
	}

	private static void setNextGameState(GameState gs) {
		CMainApp.mSetting.setObject("NEXT_GAME_STATE", gs);
	}
	
	@Override
	protected void onClickReset() {
		GameActivity.gotoGamePageScene();
	}

	@Override
	protected void onClickRetry() {
		GameActivity.gotoGamePageScene();
	}

	/**
	 * Continuing costs 2 points from CDianJinOffer: with 2 or more they are spent, K_CUR_LEVEL
	 * moves past the current level and the game scene is rebuilt, which can pick up the saved next
	 * state; with fewer, the no-coins dialog asks for 2 and the game goes back to the mode scene.
	 */
	@Override
	protected void onClickContinue() {
		int nCoins = CDianJinOffer.getInstance().queryPoints();
		if (nCoins >= 2) {
			CDianJinOffer.getInstance().updatePoints(-2);
			CMainApp.mSetting.setValueInt("K_CUR_LEVEL", mGame.mGameLevel + 1);
			GameActivity.gotoGamePageScene();
		} else {
			GameActivity.ShowAdOfferNoCoinsDlg(2);
			GameActivity.gotoModeScene();
		}
	}

	/**
	 * Always consumes the back key, but opens the pause dialog only once the ready sequence has
	 * set mTouchable.
	 */
	@Override
	protected boolean onBackButton() {
		if (mLayer.mTouchable) {
			GameActivity.gotoShowPauseDlg();
		}
		return true;
	}

	/**
	 * Holds the whole play area: it builds sprites and buttons, runs the ready sequence, receives
	 * touches and clicks, and drives the timer through update, which the ready sequence schedules.
	 */
	class MyLayer extends Layer implements Action.Callback, INodeVirtualMethods,
			ButtonEx.IOnClickListener {

		/**
		 * False during the ready sequence; set true once the opening explosion ends and the blocks
		 * are on the board. Gates button clicks and the scene's back key.
		 */
		private boolean mTouchable = false;
		/**
		 * Milliseconds queued by pushTimeBonus and drained by the next counted update tick.
		 */
		private Long mTimeBonus = new Long(0);
		
		/**
		 * Starts at 0, so the first update sees a huge delta and only records the time.
		 */
		private long lastUpdateTick = 0;
		
		/**
		 * Grid column and row of the selected tile while mSelected is true.
		 */
		private int mPrevX = 0;
		private int mPrevY = 0;
		private boolean mSelected = false;

		/**
		 * Bounds that indexToScene clamps path x positions to.
		 */
		final float MIN_X = 17.5f;
		final float MAX_X = 302.5f;

		/**
		 * Time of the last counted clear, read by doComboSpecial for the combo window.
		 */
		private long mLastClearTick = 0;
		/**
		 * LoadSprites must come first: ResetLayout positions the labels and sprites it creates,
		 * and doReadyGo uses its mReadyBoard, mAnimBaozha, mSpritePreview and mSpriteMain.
		 */
		public MyLayer() {
			setGestureEnabled(true);
			setNoDraw(false);
			setJavaVirtualMethods(this);
			setTouchEnabled(true);

			LoadSprites();
			ResetLayout();
			doReadyGo();
		}

		/**
		 * Routes the back key through onClick as a pause-button press, so the touchable, pausing
		 * and result checks apply the same way.
		 */
		@Override
		protected boolean onBackButton() {
			if(mBtnPause != null){
				onClick(mBtnPause.getClickId());
			}
			return true;
		}
		
		/**
		 * Opening sequence: the Ready board blinks three times over three seconds, then an
		 * explosion replaces it while the current level's preview grows onto the main board. When
		 * the explosion ends the real blocks are loaded, buttons are enabled and a preview for the
		 * next level slides in.
		 */
		private void doReadyGo() {
			CSndManager.make().gotoPlaySound("sounds/snd_ready.ogg");

			IntervalAction a = (IntervalAction) Blink.make(3, 3)
					.autoRelease();
			// Buttons stay inert until the inner explosion callback sets this back to true.
			mTouchable = false;
			a.setCallback(new Action.Callback() {
				@Override
				public void onStart(int flag) {
				}

				@Override
				public void onStop(int flag) {
					// The timer starts here, at the end of the blink, not when the layer is built.
					schedule(new TargetSelector(MyLayer.this, "update(float)",
							new Object[] {
								Float.valueOf(0.0f)
							}
					));

					final Sprite sBaozha = Sprite.make(Texture2D
							.make("textures/baozha.png"));					
					IntervalAction anim = (IntervalAction) Animate
							.make(mAnimBaozha, false).autoRelease();
					sBaozha.runAction(anim);
					sBaozha.setPosition(mReadyBoard.getPositionX(),
							mReadyBoard.getPositionY());
					sBaozha.setContentSize(70, 70);
					sBaozha.setAutoFit(true);

					removeChild(mReadyBoard, true);
					addChild(sBaozha);

					CSndManager.make().gotoPlaySound("sounds/snd_disappear.ogg");
					anim.setCallback(new Action.Callback() {
						@Override
						public void onStart(int flag) {
						}

						@Override
						public void onStop(int flag) {
							// Blocks are loaded only now, so the grid shows no tiles during the
							// opening.
							loadBodyBlocks();
							removeChild(sBaozha, true);
							mTouchable = true;
							
							// Swaps in a preview for level mGameLevel + 1 and saves its state, so
							// a later scene for that level can reuse it through initGameState.
							removeChild(mSpritePreview, true);
							mSpritePreview = CPreviewArea.make(mGame.mGameLevel + 1);
							GameScene.setNextGameState(CPreviewArea
									.getGameState());

							// Slides the new preview up from below the screen, y = -60, to its
							// slot at (80, 60) in 0.2 s.
							IntervalAction a = (IntervalAction) MoveTo.make(
									0.2f, 80.0f, -60.0f, 80.0f, 60.0f)
									.autoRelease();
							mSpritePreview.runAction(a);

							addChild(mSpritePreview, -1);
						}

						@Override
						public void onUpdate(int flag, float t) {
						}

					});

					// Move and scale share the explosion's duration, so the preview reaches the
					// board at 3.2 times its size as the explosion finishes.
					IntervalAction a = (IntervalAction) MoveTo.make(
							mAnimBaozha.getDuration(),
							mSpritePreview.getPositionX(),
							mSpritePreview.getPositionY(),
							mSpriteMain.getPositionX(),
							mSpriteMain.getPositionY()).autoRelease();
					IntervalAction b = (IntervalAction) ScaleTo.make(
							mAnimBaozha.getDuration(), 1.0f, 3.2f)
							.autoRelease();
					IntervalAction c = Spawn.make(a, b);
					mSpritePreview.runAction(c);
				}

				@Override
				public void onUpdate(int flag, float t) {
				}
			});

			mReadyBoard.runAction(a);
			addChild(mReadyBoard);
		}

		/**
		 * Places the four buttons on a two-by-two grid, x 200 and 280 by y 90 and 30, with refresh
		 * and tips on the upper row and a count badge 16 units below and left of each. The labels
		 * and sprites it positions come from LoadSprites.
		 */
		private void ResetLayout() {
			int cont_len = 64;
			int btn_posx1 = 200, btn_posy1 = 90, btn_posx2 = 280, btn_posy2 = 30;

			Sprite sn = Sprite.make(Texture2D.make("textures/btn_refresh_n.png"));
			sn.setContentSize(cont_len, cont_len);
			sn.setAutoFit(true);
			Sprite ss = Sprite.make(Texture2D.make("textures/btn_refresh_s.png"));
			ss.setContentSize(cont_len, cont_len);
			ss.setAutoFit(true);
			mBtnRefresh = ButtonEx.make(sn, ss, null, null, this);
			mBtnRefresh.setPosition(btn_posx1, btn_posy1);
			addChild(mBtnRefresh);

			Sprite sItemNum = Sprite.make(Texture2D.make("textures/dz_item_num.png"));
			sItemNum.setContentSize(16, 16);
			sItemNum.setAutoFit(true);
			sItemNum.setPosition(btn_posx1 - 16, btn_posy1 - 16);
			addChild(sItemNum, 100);
			// The count text sits 16 units right of the button centre, level with the badge.
			mLabelRefreshNum.setPosition(btn_posx1 + 16, sItemNum.getPositionY());
			addChild(mLabelRefreshNum, 100);

			sn = Sprite.make(Texture2D.make("textures/btn_tips_n.png"));
			sn.setContentSize(cont_len, cont_len);
			sn.setAutoFit(true);
			ss = Sprite.make(Texture2D.make("textures/btn_tips_s.png"));
			ss.setContentSize(cont_len, cont_len);
			ss.setAutoFit(true);
			mBtnTip = ButtonEx.make(sn, ss, null, null, this);
			mBtnTip.setPosition(btn_posx2, btn_posy1);
			addChild(mBtnTip);
			
			sItemNum = Sprite.make(Texture2D.make("textures/dz_item_num.png"));
			sItemNum.setContentSize(16, 16);
			sItemNum.setAutoFit(true);
			sItemNum.setPosition(btn_posx2 - 16, btn_posy1 - 16);
			addChild(sItemNum, 100);
			mLabelTipsNum.setPosition(btn_posx2 + 16, sItemNum.getPositionY());
			addChild(mLabelTipsNum, 100);
			
			sn = Sprite.make(Texture2D.make("textures/pause_n.png"));
			sn.setContentSize(cont_len, cont_len);
			sn.setAutoFit(true);
			ss = Sprite.make(Texture2D.make("textures/pause_s.png"));
			ss.setContentSize(cont_len, cont_len);
			ss.setAutoFit(true);
			mBtnPause = ButtonEx.make(sn, ss, null, null, this);
			mBtnPause.setPosition(btn_posx1, btn_posy2);
			addChild(mBtnPause);

			sn = Sprite.make(Texture2D.make("textures/shop_n.png"));
			sn.setContentSize(cont_len, cont_len);
			sn.setAutoFit(true);
			ss = Sprite.make(Texture2D.make("textures/shop_s.png"));
			ss.setContentSize(cont_len, cont_len);
			ss.setAutoFit(true);
			mBtnShop = ButtonEx.make(sn, ss, null, null, this);
			mBtnShop.setPosition(btn_posx2, btn_posy2);
			addChild(mBtnShop);
			
			// Level title and clock share the top row at y = 464.
			float posy = 464.0f;
			mSpriteLevel.setPosition(80, posy);
			mSpriteLevel.addChild(mLabelLevel);
			mSpriteLevel.setScale(0.5f);
			addChild(mSpriteLevel);
			
			mSpriteClock.setPosition(220, posy);
			mSpriteClock.setScale(0.35f);
			addChild(mSpriteClock);
			
			mLabelClock.setPosition(280, posy);
			mLabelClock.setScale(0.35f);
			addChild(mLabelClock);
			
			// Must follow the button creation, since updateLabels resets their focus.
			updateLabels();
		}

		/**
		 * Creates a sprite for each grid cell whose value is from 1 to mBlocks.length, with
		 * texture mBlocks[val - 1], and stores it in the cell; a cell with any other value gets a
		 * null sprite, which wyTouchesBegan treats as not selectable.
		 */
		private void loadBodyBlocks() {

			for (int j = 0; j < mGame.mSprites.length; j++) {
				for (int i = 0; i < mGame.mSprites[j].length; i++) {
					if (mGame.mSprites[i][j] != null) {
						int val = mGame.mSprites[i][j].v;
						Sprite s = null;
						if (val > 0 && val <= mGame.mBlocks.length) {
							s = Sprite.make(Texture2D
									.make(mGame.mBlocks[val - 1]));
							s.setContentSize(CONFIG_DATA.BLOCK_LEN, CONFIG_DATA.BLOCK_LEN);
							s.setAutoFit(true);

							// Same mapping as indexToScene but without its x clamp: row 0 sits
							// GAME_MARGIN_Y below GAME_HEIGHT and each later row one BLOCK_LEN
							// lower.
							float posx = i * CONFIG_DATA.BLOCK_LEN;
							float posy = CONFIG_DATA.GAME_HEIGHT - (j * CONFIG_DATA.BLOCK_LEN + CONFIG_DATA.GAME_MARGIN_Y);
							s.setPosition(posx, posy);

							addChild(s);
						}
						mGame.mSprites[i][j].s = s;
					}
				}
			}
		}

		/**
		 * The level is padded to three digits after a space, so level 7 shows as a space then 007;
		 * refresh and tip counts read as 1 when the stats store has no value yet.
		 */
		private void updateLabels() {
			mLabelLevel.setText(String.format(" %03d", mGame.mGameLevel));
			mSpriteLevel.setVisible(true);
			
			mLabelRefreshNum.setText(""+CMainApp.mStats.getValueInt("K_RERFRESH_NUM", 1));
			mLabelTipsNum.setText(""+CMainApp.mStats.getValueInt("K_TIPS_NUM", 1));
			mBtnRefresh.setFocused(false);
			mBtnTip.setFocused(false);
		}

		/**
		 * Spends one tip: clears any selection, lowers K_TIPS_NUM, calls die() on the state, then
		 * onLinked(true), which animates whatever path the state then holds and resets the combo
		 * to 0, so the link scores nothing. With no tips left it only plays the alarm.
		 */
		public void onClickButtonTips() {
			if (mGame.getResult() != 0 || !mTouchable)
				return;

			int nTipsNum = CMainApp.mStats.getValueInt("K_TIPS_NUM", 1);
			if (nTipsNum <= 0) {
				CSndManager.make().gotoPlaySound("sounds/snd_alarm.ogg");
			} else {
				if (mSelected) {
					// Stops the endless blink doSelectedSpecial started on the chosen tile.
					if (mGame.mSprites[mPrevX][mPrevY].s != null) {
						mGame.mSprites[mPrevX][mPrevY].s.stopAllActions();
					}
					mSelected = false;
				}

				CSndManager.make().gotoPlaySound("sounds/snd_item.ogg");
				CMainApp.mStats.setValueInt("K_TIPS_NUM", nTipsNum - 1);
				mGame.die();
				onLinked(true);
				updateLabels();
			}
		}

		/**
		 * Spends one refresh on change(false) after clearing any selection; with none left it only
		 * plays the alarm.
		 */
		public void onClickButtonRefresh() {
			if (mGame.getResult() != 0 || !mTouchable)
				return;

			int nRefreshNum = CMainApp.mStats.getValueInt("K_RERFRESH_NUM", 1);
			if (nRefreshNum <= 0) {
				CSndManager.make().gotoPlaySound("sounds/snd_alarm.ogg");
			} else {
				if (mSelected) {
					if (mGame.mSprites[mPrevX][mPrevY].s != null) {
						mGame.mSprites[mPrevX][mPrevY].s.stopAllActions();
					}
					mSelected = false;
				}
				mGame.change(false);
				CMainApp.mStats.setValueInt("K_RERFRESH_NUM", nRefreshNum - 1);
				updateLabels();
			}
		}

		/**
		 * Ignored once the level is won or lost, when a result dialog has already been shown.
		 */
		public void onClickButtonPause() {
			if(mGame.getResult() != 0)
				return;
			GameActivity.gotoShowPauseDlg();
		}

		public void onClickButtonShop() {
			CSocial.getInstance().showItemBox("100002");
		}

		/**
		 * Called by item effects and by onLinked; the amount may be negative.
		 */
		private void pushTimeBonus(long bonus){
			synchronized (mTimeBonus) {
				mTimeBonus += bonus;
			}
		}
		
		/**
		 * Hands back the queued milliseconds and resets the queue to 0, so each bonus counts once.
		 */
		private long popTimeBonus(){
			synchronized (mTimeBonus) {
				long bonus = mTimeBonus;
				mTimeBonus = Long.valueOf(0);
				return bonus;
			}
		}
		
		/**
		 * Counts the timer down by real elapsed milliseconds. Ticks of 1 ms or less, or 100 ms or
		 * more, are skipped without draining the bonus, so the first call and any long stall take
		 * no time off. The clock shows whole seconds rounded up: 64984 ms gives 65 s, shown as
		 * 01:05.
		 */
		public synchronized void update(float delta) {
			if (GameScene.this.isPausing())
				return;
			
			if (mGame.getResult() != 0)
				return;

			long curTick = System.currentTimeMillis();
			long deltaTick = curTick - lastUpdateTick;
			lastUpdateTick = curTick;
			if (deltaTick <= 1 || deltaTick >= 100){
				return;
			}
			
			// A 16 ms tick with 2000 ms of bonus queued moves 30000 to 31984.
			float pValue = mProgress.getValue() - deltaTick + popTimeBonus();
			if (pValue > 0){
				mProgress.setValue((long) pValue);
				int sec = (int) ((pValue + 999) / 1000);
				int min = sec / 60;
				sec = sec % 60;
				mLabelClock.setText(String.format("%02d:%02d", min, sec));
			}
			else{
				// Reached only while the result is 0, since the check above returns otherwise.
				doGameLose();
			}
		}

		/**
		 * Sets the result to -1 only once, shows the lose dialog and turns off touches on the
		 * layer.
		 */
		private void doGameLose() {
			if (mGame.getResult() == 0){
				mLabelClock.setText("00:00");
				mGame.setResult(-1);
				GameActivity.gotoShowResultLoseDialog();
				setTouchEnabled(false);
			}
		}
		
		/**
		 * Marks the level won, stores its score and stars under per-level stats keys and shows the
		 * win dialog. Levels below 10 get 11000 extra points before rating. At least
		 * THREE_STAR_SCORE gives 3 stars, above TWO_STAR_SCORE 2, above ONE_STAR_SCORE 1, else 0,
		 * which still plays the one-star sound.
		 */
		private void doGameWin() {
			if (mGame.getResult() != 0)
				return;

			mGame.setResult(1);
			// The stored level score is saved before the bonus below is added, times the double
			// card's factor. The star rating is computed with the bonus included.
			CMainApp.mStats.setValueInt("K_LEVEL_SCORE_" + mGame.mGameLevel, mGame.mScore
					* CMainApp.mSetting.getValueInt(CONFIG_DATA.K_SOCIAL_ITEM_DOUBLE, CONFIG_DATA.V_SOCIAL_ITEM_DOUBLE_DEFAULT));

			int nLevelStar = 0;
			if(mGame.mGameLevel < 10){
				mGame.mScore += 11000;
			}

			if (mGame.mScore >= CONFIG_DATA.THREE_STAR_SCORE) {
				nLevelStar = 3;
				CSndManager.make().gotoPlaySound("sounds/snd_passed_star_3.ogg");
			} else if (mGame.mScore > CONFIG_DATA.TWO_STAR_SCORE) {
				nLevelStar = 2;
				CSndManager.make().gotoPlaySound("sounds/snd_passed_star_2.ogg");
			} else if (mGame.mScore > CONFIG_DATA.ONE_STAR_SCORE) {
				nLevelStar = 1;
				CSndManager.make().gotoPlaySound("sounds/snd_passed_star_1.ogg");
			} else {
				CSndManager.make().gotoPlaySound("sounds/snd_passed_star_1.ogg");
			}

			CMainApp.mStats.setValueInt("K_LEVEL_STAR_" + mGame.mGameLevel, nLevelStar);
			GameActivity.gotoShowResultWinDialog();
		}

		@Override
		public void jDraw() {
		}

		@Override
		public void jOnEnter() {
		}

		@Override
		public void jOnEnterTransitionDidFinish() {
		}

		@Override
		public void jOnExit() {
			mAnimBaozha.autoRelease();
		}

		@Override
		public void onStart(int flag) {
		}

		@Override
		public void onStop(int flag) {
		}

		@Override
		public void onUpdate(int flag, float t) {
		}

		/**
		 * Picks one of BG_RES uniformly with a fresh Random, anti-aliasing off.
		 */
		private Texture2D LoadRandomBg(){
			Random r = new Random();
			Texture2D t2d = Texture2D.make(BG_RES[r.nextInt(BG_RES.length)]);
			t2d.setAntiAlias(false);
			return t2d;
		}
		
		/**
		 * Builds everything the layer draws before any layout: background and border at z -2, main
		 * board and preview at z -1, the explosion animation, the timer, the digit font and its
		 * labels, the Ready board and the hidden selection frame. The timer starts full at
		 * mGame.mGameLevelTime.
		 */
		private void LoadSprites() {
			MyLog.i(TAG, "LoadSprites");

			Texture2D t2d = LoadRandomBg();
			mSpriteBg = Sprite.make(t2d);
			mSpriteBg.setPosition(160.0f, 240.0f);
			mSpriteBg.setContentSize(DP(320), DP(480));
			mSpriteBg.setAutoFit(true);
			addChild(mSpriteBg, -2);

			Sprite sBorder = Sprite.make(Texture2D.make("textures/main_border.png"));
			sBorder.setPosition(160.0f, 240.0f);
			sBorder.setContentSize(DP(320), DP(480));
			sBorder.setAutoFit(true);
			addChild(sBorder, -2);
			
			t2d = Texture2D.make("textures/bg.png");
			t2d.setAntiAlias(false);
			mSpriteMain = Sprite.make(t2d);
			mSpriteMain.setPosition(160.0f, 288.0f);
			mSpriteMain.setContentSize(DP(320), DP(320));
			mSpriteMain.setAutoFit(true);
			mSpriteMain.setTouchEnabled(false);
			addChild(mSpriteMain, -1);
			
			// for preview
			mSpritePreview = CPreviewArea.make(mGame);
			// Saves this preview's state as the next game state; doReadyGo replaces it with the
			// next level's preview.
			GameScene.setNextGameState(CPreviewArea.getGameState());
			mSpritePreview.setPosition(80.0f, 60.0f);
			addChild(mSpritePreview, -1);
			mSpritePreview.autoRelease();
			
			final float animDelLast = 0.10f;
			mAnimBaozha = new Animation(1, animDelLast,
					Texture2D.make("textures/baozha10.png"), 
					Texture2D.make("textures/baozha11.png"),
					Texture2D.make("textures/baozha12.png"), 
					Texture2D.make("textures/baozha13.png"),
					Texture2D.make("textures/baozha14.png"), 
					Texture2D.make("textures/baozha15.png"));

			// progress
			mProgress = new CVirtualProgress();
			mProgress.setMax(mGame.mGameLevelTime);
			mProgress.setValue(mGame.mGameLevelTime);

			// charmap
			CharMap map = CharMap.make();
			// Atlas cells are 35 by 33 dp: digit i starts at i * 35, so 7 is at 245, and the colon
			// follows the digits at 350.
			for (int i = 0; i < 10; i++) {
				map.mapChar(WYRect.make(DP(i * 35), 0, DP(35), DP(33)), String
						.valueOf(i).charAt(0));
			}
			map.mapChar(WYRect.make(DP(350), 0, DP(35), DP(33)), ':');
			mCharMap = map;
			mCharMap.autoRelease();
			
			Texture2D texture = Texture2D.make("textures/number.png");

			mLabelComboSum = AtlasLabel.make("", texture, mCharMap);
			mLabelComboSum.setPosition(DP(80), DP(15));
			
			mLabelLevel = AtlasLabel.make("", texture, mCharMap);
			mLabelLevel.setPosition(DP(180), DP(20));
			mSpriteLevel = Sprite.make(Texture2D.make("textures/level_title.png"));
			
			mSpriteClock = Sprite.make(Texture2D.make("textures/clock.png"));
			mLabelClock = AtlasLabel.make("00:00", texture, mCharMap);
			mLabelClock.setScale(0.45f);
			
			mLabelRefreshNum = AtlasLabel.make("", texture, mCharMap);
			mLabelRefreshNum.setScale(0.5f);
			
			mLabelTipsNum = AtlasLabel.make("", texture, mCharMap);
			mLabelTipsNum.setScale(0.5f);
			
			// ready, go!
			mReadyBoard = Label.make("Ready, Go!", 32.0f, "dz_font.ttf", false);
			mReadyBoard.setColor(WYColor3B.make(225, 255, 225));
			mReadyBoard.setPosition(160.0f, 288.0f);

			// select boder
			mSpriteFruitSelect = Sprite.make(Texture2D.make("textures/fruit_select.png"));
			mSpriteFruitSelect.setContentSize(CONFIG_DATA.BLOCK_LEN, CONFIG_DATA.BLOCK_LEN);
			mSpriteFruitSelect.setAutoFit(true);
			mSpriteFruitSelect.setVisible(false);
			addChild(mSpriteFruitSelect, 100);
		}

		/**
		 * Two-tap selection. The first valid tap selects a tile; a second valid tap tries
		 * GameState.link from the selected tile to the new one, and on failure the new tile
		 * becomes the selection and the combo drops to 0. A valid tile lies on the grid, has a
		 * sprite and a positive value, and is not in mStoneSet. Taps during a pause or freeze,
		 * after the result is set, or outside the band between y 128 and 448 change nothing.
		 */
		@Override
		public boolean wyTouchesBegan(MotionEvent event) {
			if (GameScene.this.isPausing())
				return super.wyTouchesBegan(event);
			
			if (isFreezing())
				return super.wyTouchesBegan(event);
			
			MyLog.i(TAG, "wyTouchesBegan");
			if (mGame.getResult() != 0)
				return super.wyTouchesBegan(event);

			float posx = event.getX();
			float posy = event.getY();
			// Screen coordinates are flipped into GL space, where y grows upward.
			WYPoint wyPos = Director.getInstance().convertToGL(posx, posy);
			if (wyPos.y >= 448.0f || wyPos.y <= 128.0f) {
				return super.wyTouchesBegan(event);
			}
			if(!mSelected){
				// Adding half a block rounds to the nearest column, the inverse of x = i *
				// BLOCK_LEN; rows count downward from y = 448 the same way. With a block length of
				// 32, x = 40 gives (40 + 16) / 32 = 1.
				mPrevX = (int) ((wyPos.x + CONFIG_DATA.BLOCK_LEN / 2.0f) / CONFIG_DATA.BLOCK_LEN);
				mPrevY = (int) ((448.0f - (wyPos.y - CONFIG_DATA.BLOCK_LEN / 2.0f)) / CONFIG_DATA.BLOCK_LEN);
				
				if (mPrevX < 0 || mPrevX >= GameState.xCount || mPrevY < 0 || mPrevY >= GameState.yCount 
						|| mGame.mSprites[mPrevX][mPrevY].s==null 
						|| mGame.mSprites[mPrevX][mPrevY].v <= 0 
						|| mGame.mStoneSet.contains(mGame.mSprites[mPrevX][mPrevY].v)){
					//ignore
				}
				else{
					mSelected = true;
					doSelectedSpecial(mGame.mSprites[mPrevX][mPrevY].s);
				}
			}
			else{
				int curX = (int) ((wyPos.x + CONFIG_DATA.BLOCK_LEN / 2.0f) / CONFIG_DATA.BLOCK_LEN);
				int curY = (int) ((448.0f - (wyPos.y - CONFIG_DATA.BLOCK_LEN / 2.0f)) / CONFIG_DATA.BLOCK_LEN);
				
				if (curX < 0 || curX >= GameState.xCount || curX < 0 || curX >= GameState.xCount 
						|| mGame.mSprites[curX][curY].s==null 
						|| mGame.mSprites[curX][curY].v <= 0 
						|| mGame.mStoneSet.contains(mGame.mSprites[curX][curY].v)){
					//ignore
				}
				else{
					// The old selection stops blinking and returns to normal scale before the link
					// attempt, whatever its result.
					mGame.mSprites[mPrevX][mPrevY].s.setScale(1.0f);
					mGame.mSprites[mPrevX][mPrevY].s.stopAllActions();
					
					if (mGame.link(new Point(mPrevX, mPrevY),
							new Point(curX, curY))) {
						onLinked(false);
					}
					else{
						mPrevX = curX;
						mPrevY = curY;
						
						doSelectedSpecial(mGame.mSprites[mPrevX][mPrevY].s);
						// A failed link breaks the combo chain.
						doComboSpecial(false);
					}
				}
			}

			return super.wyTouchesBegan(event);
		}

		/**
		 * Floats a score number up 70 units while it fades over 1.5 s, then removes it.
		 */
		private void doUpdateScoreSpecial(int score, float posx, float posy) {
			final AtlasLabel spriteScore = AtlasLabel.make("", Texture2D.make("textures/number.png"), mCharMap);
			spriteScore.setScale(0.4f);
			spriteScore.setPosition(posx, posy);
			spriteScore.setText(String.format(" %d ", score));

			spriteScore.setTouchEnabled(false);

			IntervalAction b = (IntervalAction) MoveBy.make(1.5f, 0, 70).autoRelease();;
			IntervalAction c = (IntervalAction) FadeOut.make(1.5f, true).autoRelease();
			IntervalAction spawn = (IntervalAction) Spawn.make(b, c).autoRelease();
			spriteScore.runAction(spawn);
			spawn.setCallback(new Action.Callback() {
				@Override
				public void onStart(int flag) {
				}

				@Override
				public void onStop(int flag) {
					removeChild(spriteScore, true);
				}

				@Override
				public void onUpdate(int flag, float t) {
				}
			});

			addChild(spriteScore);
			bringToFront(spriteScore);
		}

		/**
		 * Shrinks a small score from scale 0.5 to 0 over 1 s while moving it toward the origin; it
		 * is removed and the labels refreshed when the scale ends at 1 s, before the 1.5 s move
		 * and 2 s fade would finish.
		 */
		private void doUpdateScoreSpecial2(int score, float posx, float posy) {
			final AtlasLabel spriteScore = AtlasLabel.make("", Texture2D.make("textures/number.png"), mCharMap);
			spriteScore.setScale(0.25f);
			spriteScore.setText(String.format(" %d ", score));
			
			spriteScore.setTouchEnabled(false);

			IntervalAction a = (IntervalAction) ScaleTo.make(1.0f, 0.5f, 0.0f).autoRelease();
			IntervalAction b = (IntervalAction) MoveTo.make(1.5f, posx, posy, 0, 0).autoRelease();
			IntervalAction c = (IntervalAction) FadeOut.make(2.0f, true).autoRelease();
			IntervalAction spawn = (IntervalAction) Spawn.make(a, b).autoRelease();
			IntervalAction spawn2 = (IntervalAction) Spawn.make(spawn, c).autoRelease();
			spriteScore.runAction(spawn2);
			a.setCallback(new Action.Callback() {
				@Override
				public void onStart(int flag) {
				}

				@Override
				public void onStop(int flag) {
					removeChild(spriteScore, true);
					updateLabels();
					CSndManager.make().gotoPlaySound("sounds/snd_num_change.ogg");
				}

				@Override
				public void onUpdate(int flag, float t) {
				}
			});

			addChild(spriteScore);
			bringToFront(spriteScore);
		}

		/**
		 * Handles a completed link. The path animation is set up first, then the combo is counted
		 * (a tip resets it to 0), and the score grows by combo * BASE_SCORE * 2, twice the popup
		 * shown at each vanished tile, so combo 3 adds 6 * BASE_SCORE. Then the state's time bonus
		 * is queued, a win ends the level, a true die() leads to change(false), and one random
		 * item may be applied.
		 */
		private void onLinked(boolean isTips) {
			if (mGame.getResult() != 0)
				return;

			mSpriteFruitSelect.setVisible(false);
			doLinkSpecial();
			doComboSpecial(!isTips);
			
			mGame.mScore += mComboSum * CONFIG_DATA.BASE_SCORE * 2;
			pushTimeBonus(mGame.getTimeBonus());
			
			if (mGame.win()) {
				doGameWin();
			} else if (mGame.die()) {
				mGame.change(false);
			}
			
			CItem item = CItemManager.requestRandomItem();
			if(item != null){
				item.applyItem(mItemEventListener);
			}
		}

		/**
		 * Maps a grid cell to scene coordinates, clamping x to 17.5..302.5 so column 0 lands at
		 * 17.5 instead of 0; y drops by BLOCK_LEN per row from GAME_HEIGHT - GAME_MARGIN_Y.
		 */
		private WYPoint indexToScene(int x, int y) {

			float x1 = x * CONFIG_DATA.BLOCK_LEN;
			if (x1 < MIN_X)
				x1 = MIN_X;
			if (x1 > MAX_X)
				x1 = MAX_X;
			
			float y1 = CONFIG_DATA.GAME_HEIGHT - (CONFIG_DATA.BLOCK_LEN * y + CONFIG_DATA.GAME_MARGIN_Y);
			return WYPoint.make(x1, y1);
		}

		/**
		 * Clears within MS_COMBO_DELAY of the previous one extend the chain; since mLastClearTick
		 * moves on each clear, clears at 0 s, 3 s and 6.5 s give 1, 2 and 3, and one at 11 s
		 * restarts at 1. A non-clear call sets 0. From 2 up the combo sprite pops in at screen
		 * centre and fades out.
		 */
		private void doComboSpecial(boolean isClear) {
			
			if(isClear){
				long curTick = System.currentTimeMillis();
				if(curTick - mLastClearTick < MS_COMBO_DELAY){
					mComboSum += 1;
				}
				else{
					mComboSum = 1;
				}
				mLastClearTick = curTick;
			}
			else{
				mComboSum = 0;
			}
			tryPlayComboSound(mComboSum);
			
			if(mComboSum >= 2){
				if(mSpriteCombo == null){
					mSpriteCombo = Sprite.make(Texture2D.make("textures/combo.png"));
					addChild(mSpriteCombo);
				}
				mSpriteCombo.stopAllActions();
				// The shared combo label is detached here and re-added below on each show, so it
				// is never added twice.
				mSpriteCombo.removeAllChildren(true);
				mSpriteCombo.setTouchEnabled(false);
				
				mSpriteCombo.setPosition(160.0f, 240.0f);
				mLabelComboSum.setText(String.valueOf(mComboSum));
				mSpriteCombo.addChild(mLabelComboSum);
				IntervalAction a1 = (IntervalAction) ScaleTo.make(0.1f, 0.5f, 1.0f).autoRelease();
				IntervalAction a2 = (IntervalAction) FadeOut.make(0.6f, true).autoRelease();
				IntervalAction seq = (IntervalAction) Sequence.make(a1, a2).autoRelease();
				mSpriteCombo.runAction(seq);

				bringToFront(mSpriteCombo);
			}
		}
		
		/**
		 * Combo 2 plays the first combo sound; higher combos step through the list and stop at its
		 * last entry. With five sounds, combo 9 is capped at 6 and plays index 4.
		 */
		private void tryPlayComboSound(int combo){
			if(combo < 2)
				return;
			int i = combo > CSndManager.V_SND_COMBO.length + 1 ? CSndManager.V_SND_COMBO.length + 1 : combo;
			CSndManager.make().gotoPlaySound(CSndManager.V_SND_COMBO[i - 2]);
		}
		
		/**
		 * Called once through the scheduled selector from doLinkSpecial with the two linked
		 * sprites and the path move; removes both and plays an explosion and score popup where
		 * each stood.
		 */
		public void afterDoLinkSpecial(float delta, Object first, Object second,
				Object third) {
			Sprite s1 = (Sprite) first;
			Sprite s2 = (Sprite) second;
			MoveByPath move = (MoveByPath) third;

			removeChild(s1, true);
			doDisapperSpecial(WYPoint.make(s1.getPositionX(), s1.getPositionY()), null);

			removeChild(s2, true);
			doDisapperSpecial(WYPoint.make(s2.getPositionX(), s2.getPositionY()), move);
			
			CSndManager.make().gotoPlaySound("sounds/snd_disappear.ogg");
		}

		/**
		 * Turns mGame.mPath into visuals: each point joins a move path at 0.2 s per step, and each
		 * segment between consecutive points gets a tiled bar 8 units larger than the gap, centred
		 * 4 units past the midpoint. From (0, 100) to (64, 100) that is a 72 by 8 bar at (36,
		 * 104). Both end cells are then cleared, and a refresh or tip value on the end cell first
		 * flies a bonus icon.
		 */
		private void doLinkSpecial() {
			List<Point> path = mGame.mPath;
			// With fewer than two points nothing is drawn or cleared.
			if (path == null || path.size() < 2){
				return;
			}
			MoveByPath move = MoveByPath.make();
			move.setAutoRotate(true, 0.20f);
			for (int i = 0; i < path.size(); ++i) {
				Point ptPath = path.get(i);
				WYPoint pt = indexToScene(ptPath.x, ptPath.y);
				move.addPoint(pt.x, pt.y, 0.20f);
				if (i > 0) {
					TiledSprite ts = TiledSprite.make(Texture2D.make("textures/dz_link_item.png"));
					ts.setTileDirection(true, true);
					
					Point ptPrevPath = path.get(i - 1);
					WYPoint ptPrev = indexToScene(ptPrevPath.x, ptPrevPath.y);

					ts.setContentSize(Math.abs(pt.x - ptPrev.x) + 8, Math.abs(pt.y - ptPrev.y) + 8);
					float new_x = (pt.x + ptPrev.x + 8) / 2.0F, new_y = (pt.y + ptPrev.y + 8) / 2.0F;
					ts.setPosition(new_x, new_y);
					addChild(ts);
					mTsMoves.add(ts);
				}
			}
			final Point p = path.get(0);
			// The sprite is read before its cell is cleared so afterDoLinkSpecial can still remove
			// it.
			final Sprite s1 = mGame.mSprites[p.x][p.y].s;
			SpriteGrid.clearGrid(mGame.mSprites[p.x][p.y]);
			
			Point p1 = path.get(path.size() - 1);
			final Sprite s2 = mGame.mSprites[p1.x][p1.y].s;
			// Only the end cell of the path is checked for refresh and tip values, and before it
			// is cleared.
			if(mGame.mRefreshSet.contains(mGame.mSprites[p1.x][p1.y].v)){
				doUpdateRefreshSpecial(p1.x, p1.y);
			}
			if(mGame.mTipSet.contains(mGame.mSprites[p1.x][p1.y].v)){
				doUpdateTipsSpecial(p1.x, p1.y);
			}
			SpriteGrid.clearGrid(mGame.mSprites[p1.x][p1.y]);
			
			mSelected = false;
			// Empties the state's own list, since path is the same object as mGame.mPath.
			path.clear();
			
			// The two sprites are removed by a scheduled call rather than here.
			scheduleOnce(new TargetSelector(this,
					"afterDoLinkSpecial(float, Object, Object, Object)",
					new Object[] {
							Float.valueOf(0.0f), s1, s2, move
					}));

		}

		/**
		 * Flies a refresh icon from a grid cell to the refresh button, halving its scale over 1 s;
		 * when the scale ends it is removed and K_RERFRESH_NUM rises by one, so an unset count
		 * becomes 2.
		 */
		private void doUpdateRefreshSpecial(int x, int y) {
			final WYPoint pt = indexToScene(x, y);
			
			Sprite s = Sprite.make(Texture2D.make("textures/btn_refresh_n.png"));
			s.autoRelease();
			s.setContentSize(CONFIG_DATA.BLOCK_LEN, CONFIG_DATA.BLOCK_LEN);
			s.setAutoFit(true);
			s.setPosition(pt);

			IntervalAction a = (IntervalAction) ScaleTo.make(1.0f, 1.0f, 0.5f).autoRelease();
			IntervalAction b = (IntervalAction) MoveTo.make(1.0f, pt.x, pt.y, mBtnRefresh.getPositionX(), mBtnRefresh.getPositionY()).autoRelease();
			IntervalAction c = (IntervalAction) FadeOut.make(2.0f, true).autoRelease();
			IntervalAction spawn = (IntervalAction) Spawn.make(a, b).autoRelease();
			IntervalAction spawn2 = (IntervalAction) Spawn.make(spawn, c).autoRelease();
			s.runAction(spawn2);
			a.setCallback(new Action.Callback() {
				@Override
				public void onStart(int flag) {
				}

				@Override
				public void onStop(int flag) {
					removeChild(s, true);
					int nRefreshNum = CMainApp.mStats.getValueInt("K_RERFRESH_NUM", 1);
					CMainApp.mStats.setValueInt("K_RERFRESH_NUM", nRefreshNum + 1);
					updateLabels();
					CSndManager.make().gotoPlaySound("sounds/snd_item.ogg");
				}

				@Override
				public void onUpdate(int flag, float t) {
				}
			});

			addChild(s);
			bringToFront(s);
		}
		
		/**
		 * Same flight as doUpdateRefreshSpecial, toward the tips button, adding one to K_TIPS_NUM.
		 */
		private void doUpdateTipsSpecial(int x, int y){
			final WYPoint pt = indexToScene(x, y);
			
			Sprite s = Sprite.make(Texture2D.make("textures/btn_tips_n.png"));
			s.autoRelease();
			s.setContentSize(CONFIG_DATA.BLOCK_LEN, CONFIG_DATA.BLOCK_LEN);
			s.setAutoFit(true);
			s.setPosition(pt);
			
			IntervalAction a = (IntervalAction) ScaleTo.make(1.0f, 1.0f, 0.5f).autoRelease();
			IntervalAction b = (IntervalAction) MoveTo.make(1.0f, pt.x, pt.y, mBtnTip.getPositionX(), mBtnTip.getPositionY()).autoRelease();
			IntervalAction c = (IntervalAction) FadeOut.make(2.0f, true).autoRelease();
			IntervalAction spawn = (IntervalAction) Spawn.make(a, b).autoRelease();
			IntervalAction spawn2 = (IntervalAction) Spawn.make(spawn, c).autoRelease();
			s.runAction(spawn2);
			a.setCallback(new Action.Callback() {
				@Override
				public void onStart(int flag) {
				}

				@Override
				public void onStop(int flag) {
					removeChild(s, true);
					int nTipsNum = CMainApp.mStats.getValueInt("K_TIPS_NUM", 1);
					CMainApp.mStats.setValueInt("K_TIPS_NUM", nTipsNum + 1);
					updateLabels();
					CSndManager.make().gotoPlaySound("sounds/snd_item.ogg");
				}

				@Override
				public void onUpdate(int flag, float t) {
				}
			});

			addChild(s);
			bringToFront(s);
		}

		/**
		 * Plays the explosion at a vanished tile and a score popup of mComboSum * BASE_SCORE. When
		 * an explosion ends every tiled link bar is removed; with two explosions per link the
		 * first to finish clears them and the second finds the list empty.
		 */
		private void doDisapperSpecial(WYPoint pt, MoveByPath move) {
			final Sprite sBaozha = Sprite.make(Texture2D
					.make("textures/baozha.png"));

			IntervalAction anim = (IntervalAction) Animate.make(mAnimBaozha,
					false).autoRelease();
			sBaozha.runAction(anim);
			sBaozha.setPosition(pt.x, pt.y);
			sBaozha.setContentSize(CONFIG_DATA.BLOCK_LEN, CONFIG_DATA.BLOCK_LEN);
			sBaozha.setAutoFit(true);
			addChild(sBaozha);

			anim.setCallback(new Action.Callback() {
				@Override
				public void onStart(int flag) {
				}

				@Override
				public void onStop(int flag) {
					removeChild(sBaozha, true);

					if (!mTsMoves.isEmpty()) {
						for (int i = 0; i < mTsMoves.size(); ++i) {
							removeChild(mTsMoves.get(i), true);
						}
						mTsMoves.clear();
					}
				}

				@Override
				public void onUpdate(int flag, float t) {
				}
			});

			doUpdateScoreSpecial(mComboSum * CONFIG_DATA.BASE_SCORE, pt.x, pt.y);
		}

		/**
		 * Marks a tile as selected: it blinks twice every 1.5 s until its actions are stopped, and
		 * the selection frame jumps to it and shrinks from 1.5 to 1.0 in 0.2 s, turning visible as
		 * that starts. A null sprite only plays the sound.
		 */
		private void doSelectedSpecial(Sprite sprite) {
		 	CSndManager.make().gotoPlaySound("sounds/snd_choose.ogg");
		 	
			if (sprite != null) {
				sprite.stopAllActions();
				
				IntervalAction a = (IntervalAction) Blink.make(1.5f, 2).autoRelease();
				Action repeat = (Action) RepeatForever.make(a).autoRelease();
				sprite.runAction(repeat);

				mSpriteFruitSelect.setPosition(sprite.getPositionX(), sprite.getPositionY());
				IntervalAction a1 = (IntervalAction) ScaleTo.make(0.2f, 1.5f, 1.0f).autoRelease();
				a1.setCallback(new Action.Callback(){

					@Override
					public void onStart(int flag) {
						mSpriteFruitSelect.setVisible(true);
					}
					
					@Override
					public void onStop(int flag) {
					}
					@Override
					public void onUpdate(int flag, float t) {
					}
					
				});
				mSpriteFruitSelect.runAction(a1);
			}
		}
		
		/**
		 * Start time of the freeze overlay, 0 while none is showing.
		 */
		private long mFreezeTick = 0;
		/**
		 * Shows a half-transparent black layer over the game area and an icon for about 5 s (0.1 s
		 * scale-in plus 4.9 s delay) with a ticking sound. While mFreezeTick is set, further calls
		 * do nothing and isFreezing blocks board taps; the sequence's callback removes both nodes,
		 * resets the tick and stops the sound.
		 */
		public void onPlayedItemFreeze(){
			if(mFreezeTick <= 0){
				final int gw = CONFIG_DATA.GAME_WIDTH, gh = CONFIG_DATA.GAME_HEIGHT;
				final ColorLayer cl = ColorLayer.make(WYColor4B.make(0x00, 0x00, 0x00, 0x80));
				cl.setContentSize(gw, gh);
				cl.setPosition(0.0F, 0.0F);
				final Sprite sFreeze = Sprite.make(Texture2D.make("textures/dz_icon.png"));
				sFreeze.setContentSize(320, 230);
				sFreeze.setPosition(gw / 2, gh / 2);
				sFreeze.setAutoFit(true);
				IntervalAction a1 = (IntervalAction) ScaleTo.make(0.1f, 0.5f, 1.0f).autoRelease();
				IntervalAction a2 = (IntervalAction) DelayTime.make(4.9f).autoRelease();
				IntervalAction seq = (IntervalAction) Sequence.make(a1, a2).autoRelease();
				seq.setCallback(new Action.Callback(){
					@Override
					public void onStart(int flag) {
					}

					@Override
					public void onStop(int flag) {
						MyLayer.this.removeChild(sFreeze, true);
						MyLayer.this.removeChild(cl, true);
						MyLayer.this.mFreezeTick = 0;
			 			CSndManager.make().gotoStopSound("sounds/snd_tickcount.ogg");
					}
					@Override
					public void onUpdate(int flag, float t) {
					}
				});
				sFreeze.runAction(seq);
				mFreezeTick = System.currentTimeMillis();
				MyLayer.this.addChild(cl);
				MyLayer.this.bringToFront(cl);
				MyLayer.this.addChild(sFreeze);
				MyLayer.this.bringToFront(sFreeze);
				CSndManager.make().gotoPlaySound("sounds/snd_tickcount.ogg");
			}
		}
		
		public boolean isFreezing(){
			return mFreezeTick > 0;
		}
		
		@Override
		public void onClick(long clickId) {
			// Buttons do nothing until the ready sequence has finished and set mTouchable, nor
			// while a dialog over the scene pauses it.
			if (!mTouchable || GameScene.this.isPausing())
				return;
			
			// Each id is compared only against a button ResetLayout has already built.
			if (mBtnRefresh != null && clickId == mBtnRefresh.getClickId()) {
				onClickButtonRefresh();
			} else if (mBtnTip != null && clickId == mBtnTip.getClickId()) {
				onClickButtonTips();
			} else if (mBtnPause != null && clickId == mBtnPause.getClickId()) {
				onClickButtonPause();
			} else if (mBtnShop != null && clickId == mBtnShop.getClickId()) {
				onClickButtonShop();
			}
		}
	}
}
