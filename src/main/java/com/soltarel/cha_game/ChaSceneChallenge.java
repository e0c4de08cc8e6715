/*
 * Runs a timed single-player challenge against a replayed opponent: the player clears pairs of
 * blocks on a board held in a GameState, while a second GameState for the same level clears itself
 * on a computed schedule inside a small preview. The scene constructor loads the level into mGame
 * first, because MyLayer builds its sprites, progress bar and preview from it. A blinking "Ready,
 * Go!" board and an explosion animation then start the per-frame clock, show the real blocks,
 * create mGameOther and start the opponent schedule. Taps go through GameState.link, and every
 * finished link on either side checks win and die. doGameWin and doGameLose each set both results
 * once and open the matching result dialog. Stored item counts live in CMainApp.mStats, and
 * per-level allowances live in fields of this scene.
 */
package com.soltarel.cha_game;

import android.graphics.Point;
import android.view.MotionEvent;

import com.soltarel.demo.CONFIG_DATA;
import com.soltarel.demo.CSndManager;
import com.soltarel.demo.GameActivity;
import com.soltarel.game.BaseGameScene;
import com.soltarel.game.ButtonEx;
import com.soltarel.game.CPreviewArea;
import com.soltarel.game.CVirtualProgress;
import com.soltarel.game.GameState;
import com.soltarel.game.SpriteGrid;
import com.soltarel.item.CItem;
import com.soltarel.item.CItemManager;
import com.soltarel.social.CSocial;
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

public class ChaSceneChallenge extends BaseGameScene {	
	public static final int S_ITEM_NUM = 1;
	/**
	 * Bounds for item counts: the minimums are floors written back to storage in initGameState,
	 * and the maximums are the per-level allowances restored each time a level starts.
	 */
	private static final int S_MAX_FREEZE_NUM = 9;
	private static final int S_MIN_FREEZE_NUM = 0;
	private static final int S_MAX_REFRESH_NUM = 9;
	private static final int S_MIN_REFRESH_NUM = 2;
	private static final int S_MAX_TIPS_NUM = 9;
	private static final int S_MIN_TIPS_NUM = 2;
	private ButtonEx mBtnRefresh = null, mBtnTip, mBtnFreeze, mBtnShop;
	private MyLayer mLayer = null;
	private GameState mGame = null;
	private GameState mGameOther = null;
	private static final String TAG = "ChaGameSceneChallenge";
	
	Sprite mSpriteBg = null, mSpriteMain = null, mSpritePreview = null;
	Dialog mUntouchableDlg = null, mBackDlg = null;
	Animation mAnimBaozha = null;
	
	CVirtualProgress mProgress = null;
	CharMap mCharMap = null;
	private Sprite mSpriteLevel = null, mSpriteClock = null;
	private AtlasLabel mLabelClock = null, mLabelLevel = null, mLabelComboSum = null;
	private Sprite mSpriteFruitSelect = null;
	
	// Item部分
	private AtlasLabel mLabelRefreshNum = null, mLabelTipsNum = null, mLabelFreezeNum = null;
	private AtlasLabel mLabelLevelRefreshNum = null, mLabelLevelTipsNum = null, mLabelLevelFreezeNum = null;
	/**
	 * Per-level allowances, separate from the stored counts; a button works only while both its
	 * stored count and its allowance are above zero.
	 */
	private int mLevelRefreshNum = S_MAX_REFRESH_NUM, mLevelTipsNum = S_MAX_TIPS_NUM, mLevelFreezeNum = S_MAX_FREEZE_NUM;

	private static final String[] BG_RES = { "textures/main_bg1.jpg",
			"textures/main_bg2.jpg", "textures/main_bg3.jpg",
			"textures/main_bg4.jpg", "textures/main_bg5.jpg", };
	// 过关特效
	private Sprite mSpriteCombo = null;
	private int mComboSum = 0;
	/**
	 * Largest gap, in milliseconds, between two clears that still extends the combo.
	 */
	private final long MS_COMBO_DELAY = 4000;
	private Label mReadyBoard = null, mSpriteHisNick = null;

	/**
	 * The order matters here: initGameState must run before createLayer, because MyLayer's
	 * constructor reads mGame for the preview, the level time and the level label.
	 */
	public ChaSceneChallenge() {
		// 加载背景音乐
		CSndManager.make().gotoPlayMusic();
		GameActivity.gotoClearAdview();
		initGameState();

		mLayer = createLayer();
		addChild(mLayer);
		setKeyEnabled(true); // 响应后退按钮事件

		GameActivity.gotoShowInterstitial();
	}

	/**
	 * Stores the new layer in mLayer as well as returning it, so mLayer is already set while the
	 * constructor is still assigning the result.
	 */
	protected MyLayer createLayer() {
		mLayer = new MyLayer();
		return mLayer;
	}

	/**
	 * Re-reads the stored item counts and the per-level allowances into the labels.
	 */
	public void doBeforeResume() {
		mLayer.updateLabels();
	}

	/**
	 * Returning true marks the key as handled; nothing ends here, and the loss is recorded only if
	 * the player confirms, through onClickCancel.
	 */
	@Override
	protected boolean onBackButton() {
		//二次确认
		GameActivity.showCancelChaDlg();
		return true;
	}

	/**
	 * Reads the current level, raises each stored item count to its minimum, resets the per-level
	 * allowances to their maximums and builds mGame for that level.
	 */
	public void initGameState() {
		MyLog.i(TAG, "initGameState");
		
		int nLevel = CMainApp.mSetting.getValueInt("K_CUR_CHA_LEVEL", 1);		
		int nRefreshNum = CMainApp.mStats.getValueInt("K_RERFRESH_NUM", 1);
		// A stored value below the floor is overwritten: for example, 0 refreshes becomes 2.
		// Because the freeze floor is 0, only a negative freeze count is changed.
		if (nRefreshNum < S_MIN_REFRESH_NUM)
		{
			CMainApp.mStats.setValueInt("K_RERFRESH_NUM", S_MIN_REFRESH_NUM);
		}
		
		int nTipsNum = CMainApp.mStats.getValueInt("K_TIPS_NUM", 1);
		if (nTipsNum < S_MIN_TIPS_NUM)
		{
			CMainApp.mStats.setValueInt("K_TIPS_NUM", S_MIN_TIPS_NUM);
		}
		
		int nFreezeNum = CMainApp.mStats.getValueInt("K_FREEZE_NUM", 1);
		if (nFreezeNum < S_MIN_FREEZE_NUM)
		{
			CMainApp.mStats.setValueInt("K_FREEZE_NUM", S_MIN_FREEZE_NUM);
		}
		
		mLevelRefreshNum = S_MAX_REFRESH_NUM;
		mLevelTipsNum = S_MAX_TIPS_NUM;
		mLevelFreezeNum = S_MAX_FREEZE_NUM;
		
		// mGameOther is not created here; it is created only after the opening animation ends, so
		// code that runs earlier must not depend on it.
		mGame = new GameState();
		mGame.resetChaLevel(nLevel);
	}

	private int DP(float dip) {
		return (int) ResolutionIndependent.resolveDp(dip);
	}

	private int SP(float sp) {
		return (int) ResolutionIndependent.resolveSp(sp);
	}

	//无局时间限制
	public long getTotalTime()
	{
		return 0;
	}
	
	public long getLeftTime()
	{
		return 0;
	}
	
	public int getScore()
	{
		return mGame.mScore;
	}
	
	/**
	 * Reacts to random items rolled in onLinked; only an item whose id equals "item_untouchable",
	 * ignoring case, has any effect, and the before and after hooks do nothing.
	 */
	private CItem.IItemEvent mItemEventListener = new CItem.IItemEvent(){
		@Override
		public void beforeApply(CItem item) {
		}
		@Override
		public void afterApply(CItem item) {
		}
		@Override
		public void doApply(CItem item) {
			if (item.getId().equalsIgnoreCase("item_untouchable"))
			{
				applyItemUntouchable(5000);
			}
		}
	};
	
	private void applyItemUntouchable(int msDelay)
	{
		// Does nothing while either side is frozen, so this freeze can never overlap a freeze the
		// player placed on the opponent.
		if (mLayer.isFreezingOther() || mLayer.isFreezing())
		{
			return;
		}
		
		//道具必须是本人作用
		mLayer.onPlayedItemFreeze();
	}
	
	@Override
	public void onClickCancel() {
		// The loss is recorded before the base class handles the cancel.
		doGameLose();
		super.onClickCancel();
	}
	
	private void doGameLose() {		
		// A result other than 0 means the game is already decided, so a timeout, an opponent win
		// and a cancel can together produce only one result and one dialog.
		if (mGame == null || mGame.getResult() != 0)
		{
			return;
		}
		
		//结算页面
		mLabelClock.setText("00:00");
		
		// The results are kept opposite: -1 for the player and 1 for the opponent, which may not
		// exist yet if the loss happens during the opening animation.
		mGame.setResult(-1);
		if (mGameOther != null)
		{
			mGameOther.setResult(1);
		}
		
		GameActivity.gotoShowChaResultLoseDialog();
	}

	private void doGameWin() {
		//进入结算页面
		if (mGame == null || mGame.getResult() != 0)
		{
			return;
		}
		
		// Stores the elapsed milliseconds, the maximum minus the time left: a maximum of 120000
		// with 45000 left stores 75000.
		mGame.setResult(1);
		mGameOther.setResult(-1);
		CMainApp.mSetting.setValueInt("K_CUR_CHA_MY_TICK", (int) (mProgress.getMax() - mProgress.getValue()));
		GameActivity.gotoShowChaResultWinDialog();
	}
	
	/**
	 * Holds the board, the buttons, the preview and the labels, handles taps and clicks, and
	 * drives the clock, the opponent schedule and both freezes.
	 */
	class MyLayer extends Layer implements Action.Callback, INodeVirtualMethods, ButtonEx.IOnClickListener {
		/**
		 * Stays false until the opening explosion ends; button clicks and tips and refreshes are
		 * refused until then.
		 */
		private boolean mTouchable = false;

		/**
		 * Delays in seconds between simulated opponent links, consumed from the front; all the
		 * delays together add up to about the opponent's recorded time.
		 */
		private ArrayList<Float> mAutoLinkOtherTicks = new ArrayList<Float>();
		/**
		 * Set by generaterFunc and read by generaterFuncReverse, so the forward function must run
		 * first for each schedule.
		 */
		private double mSeedX = 0;
		private double mSeedY = 0;
		/**
		 * Wall-clock time when the opponent was frozen, or 0; any value above zero pauses the
		 * opponent schedule.
		 */
		private long mFreezeOtherTick = 0;
		/**
		 * Link-line segments of the last player link, removed together when an explosion animation
		 * ends.
		 */
		private ArrayList<TiledSprite> mTsMoves = new ArrayList<TiledSprite>();
		/**
		 * Time of the previous clock update; it starts at 0, so the first delta is huge and is
		 * thrown away by the filter in update.
		 */
		private long lastUpdateTick = 0;
		/**
		 * Column and row of the block selected by the first tap, valid only while mSelected is
		 * true.
		 */
		private int mPrevX = 0, mPrevY = 0;
		private boolean mSelected = false;
		/**
		 * Half a block; used to round tap positions to the nearest block centre and to clamp path
		 * x values in indexToScene.
		 */
		final float MIN_X = CONFIG_DATA.BLOCK_LEN / 2;
		final float MAX_X = CONFIG_DATA.GAME_WIDTH - CONFIG_DATA.BLOCK_LEN / 2;
		
		public MyLayer() {
			setGestureEnabled(true);
			setNoDraw(false);
			setJavaVirtualMethods(this);
			setTouchEnabled(true);

			// LoadSprites must run before ResetLayout, because ResetLayout positions labels and
			// sprites that LoadSprites creates.
			LoadSprites(); // 加载小图
			ResetLayout(); //设置控制区界面布局

			//增加准备好
			doReadyGo();
		}

		private void doReadyGo() {
			CSndManager.make().gotoPlaySound("sounds/snd_ready.ogg");
			// Blinks the board 3 times over 3 seconds; the whole start sequence hangs off this
			// action's onStop.
			IntervalAction a1 = (IntervalAction) Blink.make(3, 3).autoRelease();//多闪3下
			mTouchable = false;
			a1.setCallback(new Action.Callback() {
				@Override
				public void onUpdate(int arg0, float arg1) {
				}
				
				// When the blinking stops: starts the per-frame clock, removes the ready board,
				// explodes at its spot and at the same time flies the player's own preview into
				// the main area.
				@Override
				public void onStop(int arg0) {
					//开始倒数计时
					schedule(new TargetSelector(MyLayer.this, "update(float)",
							new Object[] { 0f }));
					
					//播放爆炸特效
					final Sprite sBaozha = Sprite.make(Texture2D.make("textures/baozha.png"));
					IntervalAction bombAction = (IntervalAction) Animate.make(mAnimBaozha, false).autoRelease();
					sBaozha.runAction(bombAction);
					sBaozha.setPosition(mReadyBoard.getPositionX(), mReadyBoard.getPositionY());
					sBaozha.setContentSize(70f, 70f);
					sBaozha.setAutoFit(true);
					
					//隐藏倒数计时板，播放预览动画
					removeChild(mReadyBoard, true);
					addChild(sBaozha);
					CSndManager.make().gotoPlaySound("sounds/snd_disappear.ogg");
					
					bombAction.setCallback(new Action.Callback(){
						@Override
						public void onStart(int arg0) {
						}

						@Override
						public void onUpdate(int arg0, float arg1) {
						}
						
						// Runs when the explosion ends: shows the real blocks, enables input,
						// swaps the preview for the opponent's and starts the opponent schedule.
						@Override
						public void onStop(int arg0) {
							//加载正式砖块
							loadBodyBlocks();
							removeChild(sBaozha, true);
							mTouchable = true;		
							
							//加入对方最高关卡标识
							addChild(mSpriteHisNick);
							
							//删除旧版对方区域
							removeChild(mSpritePreview, true);
							
							// The opponent plays the same level as the player, read from the same
							// setting as initGameState.
							int nLevel = CMainApp.mSetting.getValueInt("K_CUR_CHA_LEVEL", 1);
							mGameOther = new GameState();
							mGameOther.resetChaLevel(nLevel);
							
							//给出预览
							trigerAutoLinkOther();			
							// mGameOther must exist before trigerAutoLinkOther, because
							// generateAutoLinkOtherTicks returns with an empty schedule when it is
							// null.
							mSpritePreview = CPreviewArea
									.make(mGameOther);

							// Starts below the screen edge at y -60 and slides up to y 60 in 0.2
							// seconds, behind the board at z -1.
							mSpritePreview.setPosition(80, -60);
							IntervalAction a = (IntervalAction) MoveTo.make(0.2f, 80, -60, 80, 60).autoRelease();//正式出场
							mSpritePreview.runAction(a);
							addChild(mSpritePreview,-1);
						}
					});
					
					// Moves the preview built from mGame and scales it from 1 to 3.2 over the
					// explosion's length, so it appears to grow into the board just as the real
					// blocks appear.
					IntervalAction a2 = (IntervalAction)MoveTo.make(mAnimBaozha.getDuration(), 
							mSpritePreview.getPositionX(), mSpritePreview.getPositionY(), 
							mSpriteMain.getPositionX(), mSpriteMain.getPositionY()).autoRelease();//与爆炸动画同步飞入场景
					IntervalAction a3 = (IntervalAction)ScaleTo.make(mAnimBaozha.getDuration(), 1, 3.2f).autoRelease();//与爆炸动画同步缩放
					IntervalAction a4 = Spawn.make(a2,a3);//动作合并
					mSpritePreview.runAction(a4);	
				}

				@Override
				public void onStart(int arg0) {
				}
			});
			
			mReadyBoard.runAction(a1);
			addChild(mReadyBoard);
		}

		/**
		 * Lays out four buttons in a 2 by 2 grid: refresh (200,90), tips (280,90), freeze (200,30)
		 * and shop (280,30). The first three get a badge, a stored-count label and a faded
		 * per-level label.
		 */
		private void ResetLayout()
		{
			//生成冰冻、刷新、提示按钮
			final int cont_len = 64;
			int btn_posx1 = 200, btn_posy1 = 90;
			int btn_posx2 = 280, btn_posy2 = 30;
			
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
			
			// The stored count sits 32 to the right of the badge; the per-level count sits 48 to
			// the right and 32 higher. Both are at z 100, above the buttons.
			mLabelRefreshNum.setPosition(sItemNum.getPositionX() + 32, sItemNum.getPositionY());
			addChild(mLabelRefreshNum, 100);
			
			mLabelLevelRefreshNum.setPosition(sItemNum.getPositionX() + 48, sItemNum.getPositionY() + 32);
			addChild(mLabelLevelRefreshNum, 100);
			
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
			
			mLabelTipsNum.setPosition(sItemNum.getPositionX() + 32, sItemNum.getPositionY());
			addChild(mLabelTipsNum, 100);
			
			mLabelLevelTipsNum.setPosition(sItemNum.getPositionX() + 48, sItemNum.getPositionY() + 32);
			addChild(mLabelLevelTipsNum, 100);
			
			sn = Sprite.make(Texture2D.make("textures/freeze_n.png"));
			sn.setContentSize(cont_len, cont_len);
			sn.setAutoFit(true);
			ss = Sprite.make(Texture2D.make("textures/freeze_s.png"));
			ss.setContentSize(cont_len, cont_len);
			ss.setAutoFit(true);
			mBtnFreeze = ButtonEx.make(sn, ss, null, null, this);
			mBtnFreeze.setPosition(btn_posx1, btn_posy2);
			addChild(mBtnFreeze);
			
			sItemNum = Sprite.make(Texture2D.make("textures/dz_item_num.png"));
			sItemNum.setContentSize(16, 16);
			sItemNum.setAutoFit(true);
			sItemNum.setPosition(btn_posx1 - 16, btn_posy2 - 16);
			addChild(sItemNum, 100);
			
			mLabelFreezeNum.setPosition(sItemNum.getPositionX() + 32, sItemNum.getPositionY());
			addChild(mLabelFreezeNum, 100);
			
			mLabelLevelFreezeNum.setPosition(sItemNum.getPositionX() + 48, sItemNum.getPositionY() + 32);
			addChild(mLabelLevelFreezeNum, 100);
			
			sn = Sprite.make(Texture2D.make("textures/shop_n.png"));
			sn.setContentSize(cont_len, cont_len);
			sn.setAutoFit(true);
			ss = Sprite.make(Texture2D.make("textures/shop_s.png"));
			ss.setContentSize(cont_len, cont_len);
			ss.setAutoFit(true);
			mBtnShop = ButtonEx.make(sn, ss, null, null, this);
			mBtnShop.setPosition(btn_posx2, btn_posy2);
			addChild(mBtnShop);
			
			//初始化当前关以及剩余时间
			float posy = 320 + (480 - 320 - 16);
			// posy is 320 + 144 = 464, which puts the level and the clock in the top band of a
			// 480-high layout.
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
			
			updateLabels();
		}
		
		/**
		 * Builds the delay list and schedules the first simulated link after the first delay; an
		 * empty list means the opponent never moves.
		 */
		private void trigerAutoLinkOther()
		{
			//生成自动连接表
			generateAutoLinkOtherTicks();			

			if (mAutoLinkOtherTicks.size() > 0)
			{
				scheduleOnce(new TargetSelector(MyLayer.this,
						"doAutoLinkOther(float)",
						new Object[] { 0.0f }), mAutoLinkOtherTicks.get(0));
			}
		}
		
		/**
		 * Each call spends the delay at the head of the list, makes one opponent link and
		 * schedules itself again after the next delay. When the list runs out, it keeps linking
		 * until the opponent's game has a result.
		 */
		public void doAutoLinkOther(float fv)
		{
			if (mGame == null || mGame.getResult() != 0)
			{
				return;
			}
						
			if (mAutoLinkOtherTicks.size() > 0)
			{
				// While the opponent is frozen, no delay is spent: the same head delay is kept and
				// the check repeats every 5 seconds until the freeze ends.
				if (mFreezeOtherTick > 0)
				{
					//如果是冰冻期间，则停止不算时间流逝
					scheduleOnce(new TargetSelector(MyLayer.this,
							"doAutoLinkOther(float)",
							new Object[] { 0.0f }), 5f);
					return;
				}
				
				mAutoLinkOtherTicks.remove(0);
			}
			else
			{
				return;
			}
			
			//模拟连接
			onLinkedOther();
			
			//下一次连接
			if (mAutoLinkOtherTicks.size() > 0)
			{
				scheduleOnce(new TargetSelector(MyLayer.this,
						"doAutoLinkOther(float)",
						new Object[] { 0.0f }), mAutoLinkOtherTicks.get(0));
			}
			else
			{
				//所有块消灭完
				while (mGameOther.getResult() == 0)
				{
					// This loop ends only when onLinkedOther leads mGameOther to a win or a loss.
					onLinkedOther();
				}
			}
		}
		
		/**
		 * Spreads the opponent's recorded time over one delay per link, using a cubic curve so
		 * that links come quickly at the start and the end and slowly in the middle, and then
		 * evens out a randomly chosen middle part.
		 */
		private void generateAutoLinkOtherTicks()
		{
			mAutoLinkOtherTicks.clear();
			
			//从存储中读取对手挑战历史用时
			int otherTick = CMainApp.mSetting.getValueInt("K_CUR_CHA_HIS_TICK", 0);
			// With no recorded time, no opponent game or no links to make, the list stays empty
			// and the opponent stays idle.
			if (otherTick <= 0 || mGameOther == null)
			{
				return;
			}
			
			int otherCnt = mGameOther.getLevelClearCnt();
			if (otherCnt <= 0)
			{
				return;
			}
			
			if (otherTick >= GameState.MS_MAX)
			{
				otherTick = GameState.MS_MAX - 1;
			}
			
			// Example: 60000 ms gives 60 seconds; generaterFunc sets mSeedX to 30 and mSeedY to
			// 27000 and returns 30^3 + 27000 = 54000, and 10 links give a valStep of 5400.
			float tickTotal = otherTick / 1000.0f;
			float valTotal = generaterFunc(tickTotal);//(tick - seedX)^3 + seedX^3;
			float valStep = valTotal / otherCnt;
			
			ArrayList<Float> genTicks = new ArrayList<Float>();
			int i = 0;
			// Makes otherCnt + 1 cumulative times. In the example, i = 0 gives cbrt(-27000) + 30 =
			// 0, i = 1 about 2.15, i = 4 about 12.46, i = 5 30 and i = 10 60, because Math.cbrt
			// keeps the sign of negative values.
			for (i = 0; i <= otherCnt; i++)
			{
				genTicks.add(generaterFuncReverse(i * valStep));//(val - seedY)^(1/3) + seedX;
			}
			
			Random rd = new Random();
			//对基准之外进行修复
			int phBegin = (rd.nextInt(4) + 3), phEnd = otherCnt - (rd.nextInt(4) + 3);//在3~6步内的连消快手
			// phBegin is 3 to 6 and phEnd is otherCnt minus 3 to 6. With 10 links, 3 and 7 replace
			// times 7.9 to 52.1 with even steps of about 11.05. When phEnd is not above phBegin,
			// for example with 8 links, nothing is evened out.
			if (phEnd > phBegin)
			{
				float phStep = (genTicks.get(phEnd) - genTicks.get(phBegin)) / (phEnd - phBegin);
				float fBegin = genTicks.get(phBegin);
				MyLog.i(TAG, "phEnd: " + phEnd + ", phBegin: " + phBegin);
				MyLog.i(TAG, "phStep: " + phStep + ", fBegin: " + fBegin);
				for (i = phBegin; i <= phEnd; i++)
				{
					genTicks.set(i, (i - phBegin) * phStep + fBegin);
				}
			}
			
			//数据提取
			for (i = 1; i <= otherCnt; i++)
			{
				// Turns cumulative times into otherCnt gaps, which is the form scheduleOnce takes
				// as its delay in doAutoLinkOther.
				mAutoLinkOtherTicks.add(genTicks.get(i) - genTicks.get(i-1));				
			}
			
			MyLog.i(TAG, "valTotal: " + valTotal);
			MyLog.i(TAG, "valStep: " + valStep);
			for (i = 0; i < mAutoLinkOtherTicks.size(); i++)
			{
				MyLog.i(TAG, i + ": " + mAutoLinkOtherTicks.get(i));
			}
		}
		
		/**
		 * Computes (tick - tick/2)^3 + (tick/2)^3, which is 2·(tick/2)^3, and keeps both seeds for
		 * the inverse.
		 */
		private float generaterFunc(float tick)
		{
			mSeedX = tick / 2.0;
			mSeedY = Math.pow(mSeedX, 3.0);
			return (float)(Math.pow(tick - mSeedX, 3.0) + mSeedY);
		}
		
		/**
		 * Inverse of generaterFunc for the seeds set last: it maps 0 to 0 and generaterFunc(t)
		 * back to t.
		 */
		private float generaterFuncReverse(float val)
		{
			return (float)(Math.cbrt(val - mSeedY) + mSeedX);
		}
		
		/**
		 * Creates one sprite for each cell whose value indexes mBlocks (value v uses mBlocks[v -
		 * 1]). It stores the sprite, or null for other values, back in the cell, so taps and links
		 * can find it later.
		 */
		private void loadBodyBlocks() {
			float posx = 0, posy = 0;
			Sprite s = null;
			int val = 0;
			for (int j = 0; j < mGame.mSprites.length; j++) {
				for (int i = 0; i < mGame.mSprites[j].length; i++) {
					if (mGame.mSprites[i][j] != null) {
						s = null;
						val = mGame.mSprites[i][j].v;
						if (val > 0 && val <= mGame.mBlocks.length) {
							s = Sprite.make(Texture2D
									.make(mGame.mBlocks[val - 1]));
							s.setContentSize(CONFIG_DATA.BLOCK_LEN, CONFIG_DATA.BLOCK_LEN);
							s.setAutoFit(true);
							// Column i is centred at BLOCK_LEN·i, and rows go down from
							// GAME_HEIGHT minus GAME_MARGIN_Y, one block per row.
							posx = CONFIG_DATA.BLOCK_LEN * i;
							posy = CONFIG_DATA.GAME_HEIGHT - (CONFIG_DATA.GAME_MARGIN_Y + j * CONFIG_DATA.BLOCK_LEN);
							s.setPosition(posx, posy);
							addChild(s);
						}
						mGame.mSprites[i][j].s = s;
					}
				}
			}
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
			// Releases the explosion animation shared by every explosion sprite in this layer.
			mAnimBaozha.autoRelease();
		}

		@Override
		public void onStart(int arg0) {
		}

		@Override
		public void onStop(int arg0) {
		}

		@Override
		public void onUpdate(int arg0, float arg1) {
		}

		/**
		 * Picks one of the five backgrounds at random each time the scene is built.
		 */
		private Texture2D LoadRandomBg() {
			Texture2D t2d = null;
			Random r = new Random();
			t2d = Texture2D.make( BG_RES[r.nextInt(BG_RES.length)] );
			t2d.setAntiAlias(false);
			return t2d;
		}

		private void LoadSprites() {
			MyLog.i(TAG, "LoadSprites");
			
			Texture2D t2d = LoadRandomBg();
			mSpriteBg = Sprite.make(t2d);
			mSpriteBg.setPosition(160, 240);
			mSpriteBg.setContentSize(DP(320), DP(480));
			mSpriteBg.setAutoFit(true);
			addChild(mSpriteBg, -2);
			
			Sprite sBorder = Sprite.make( Texture2D.make("textures/main_border.png") );
			sBorder.setPosition(160, 240);
			sBorder.setContentSize(DP(320), DP(480));
			sBorder.setAutoFit(true);
			addChild(sBorder, -2);
			
			t2d = Texture2D.make("textures/bg.png");
			t2d.setAntiAlias(false);
			mSpriteMain = Sprite.make(t2d);
			mSpriteMain.setPosition(160, 288);
			mSpriteMain.setContentSize(DP(320), DP(320));
			mSpriteMain.setAutoFit(true);
			mSpriteMain.setTouchEnabled(false);
			addChild(mSpriteMain, -1);

			// This first preview shows the player's own board; the opening sequence flies it into
			// the main area and then replaces it with the opponent's.
			mSpritePreview = CPreviewArea.make(mGame);
			mSpritePreview.setPosition(80, 60);
			addChild(mSpritePreview,-1);
			mSpritePreview.autoRelease();

			final float animDelLast = 0.1f;//间隔动画切割时间
			// Six frames 0.1 seconds apart, shared by every explosion in this layer, including
			// those inside the preview.
			mAnimBaozha = new Animation(1, animDelLast, Texture2D
					.make("textures/baozha10.png"),
					Texture2D.make("textures/baozha11.png"),
					Texture2D.make("textures/baozha12.png"),
					Texture2D.make("textures/baozha13.png"),
					Texture2D.make("textures/baozha14.png"),
					Texture2D.make("textures/baozha15.png"));

			// The progress bar counts the level time down in milliseconds: max and value both
			// start at mGameLevelTime, and update subtracts the elapsed time.
			mProgress = new CVirtualProgress();
			mProgress.setMax(mGame.mGameLevelTime);
			mProgress.setValue(mGame.mGameLevelTime);
	
			CharMap map = CharMap.make();
			// Maps glyphs 35 by 33 dp wide in number.png: the digits 0 to 9 in order, then ':' in
			// the eleventh slot, so the clock text "01:02" can be drawn.
			for (int i = 0; i < 10; i++) {
				map.mapChar(WYRect.make(DP(i * 35), 0,
						DP(35), DP(33)), String.valueOf(i).charAt(0));
			}
			map.mapChar(WYRect.make(DP(35 * 10), 0,
					DP(35), DP(33)), ':');
			mCharMap = map;
			mCharMap.autoRelease();

			Texture2D texture = Texture2D.make("textures/number.png");
			mLabelComboSum = AtlasLabel.make("", texture, mCharMap);
			mLabelComboSum.setPosition(DP(80), DP(15));

			// 关卡
			mLabelLevel = AtlasLabel.make("", texture, mCharMap);
			mLabelLevel.setPosition(DP(180), DP(20));

			mSpriteLevel = Sprite.make(Texture2D
					.make("textures/level_title.png"));

			mSpriteClock = Sprite.make(Texture2D.make("textures/clock.png"));
			mLabelClock = AtlasLabel.make("00:00", texture, mCharMap);
			mLabelClock.setScale(0.45f);
			
			//冰冻、刷新、提示按钮剩余数目显示
			mLabelRefreshNum = AtlasLabel.make("000", texture, mCharMap);
			mLabelRefreshNum.setScale(0.5f);
			mLabelLevelRefreshNum = AtlasLabel.make("5", texture, mCharMap);
			mLabelLevelRefreshNum.setScale(0.5f);
			mLabelLevelRefreshNum.setAlpha(128);		
			
			mLabelTipsNum = AtlasLabel.make("000", texture, mCharMap);
			mLabelTipsNum.setScale(0.5f);
			mLabelLevelTipsNum = AtlasLabel.make("5", texture, mCharMap);
			mLabelLevelTipsNum.setScale(0.5f);	
			mLabelLevelTipsNum.setAlpha(128);
			
			mLabelFreezeNum = AtlasLabel.make("000", texture, mCharMap);
			mLabelFreezeNum.setScale(0.5f);
			mLabelLevelFreezeNum = AtlasLabel.make("5", texture, mCharMap);
			mLabelLevelFreezeNum.setScale(0.5f);
			mLabelLevelFreezeNum.setAlpha(128);				

			// 准备好，倒计时动画
			mReadyBoard = Label.make("Ready, Go!", 32f, "dz_font.ttf", false);
			// Made here but added by doReadyGo, which removes it again once the blinking ends.
			mReadyBoard.setColor(WYColor3B.make(225, 255, 225));
			mReadyBoard.setPosition(160, 288);
			
			// 预览选中
			mSpriteFruitSelect = Sprite.make(Texture2D
					.make("textures/fruit_select.png"));
			mSpriteFruitSelect.setContentSize(CONFIG_DATA.BLOCK_LEN, CONFIG_DATA.BLOCK_LEN);
			mSpriteFruitSelect.setAutoFit(true);
			mSpriteFruitSelect.setVisible(false);
			addChild(mSpriteFruitSelect, 100);
			
			//对方挑战历史昵称
			String hisNick = CMainApp.mSetting.getValueStr("K_CUR_CHA_HIS_NICK", "DouDou");
			// Shows the stored opponent nickname under the preview; it is added only after the
			// opening explosion.
			mSpriteHisNick = Label.make(hisNick, 16f);
			mSpriteHisNick.setColor(WYColor3B.make(255, 255, 255));
			mSpriteHisNick.setPosition(80, 320 - 205);		
		}

		/**
		 * The event is always passed on to the base class; it is handled here only while the
		 * player is not frozen and the game is still open.
		 */
		@Override
		public boolean wyTouchesBegan(MotionEvent e) {
			if (isFreezing()) {
				return super.wyTouchesBegan(e);
			}
			MyLog.i(TAG, "wyTouchesBegan");
			if (mGame.getResult() != 0) {
				return super.wyTouchesBegan(e);
			}

			float posx = e.getX();
			float posy = e.getY();
			// Converts to the GL convention, with y growing upward, so the band check and the row
			// formula work in scene coordinates.
			WYPoint wyPos = Director.getInstance().convertToGL(posx, posy);

			// Taps at y 448 or above, or at 128 or below, are outside the board and do not change
			// the selection.
			if (wyPos.y >= 320 + 128 || wyPos.y <= 80 + 48) {
				return super.wyTouchesBegan(e);
			}

			if (!mSelected) {
				// Adding half a block rounds to the nearest block centre. With a block length of
				// 32, x = 40 gives (40 + 16) / 32 = 1, column 1, and y = 400 gives (448 - 384) /
				// 32 = 2, row 2.
				mPrevX = (int) ((wyPos.x + MIN_X) / CONFIG_DATA.BLOCK_LEN);
				mPrevY = (int) ((480 - 32 - (wyPos.y - MIN_X)) / CONFIG_DATA.BLOCK_LEN);

				if (mPrevX >= 0 && mPrevX < GameState.xCount && mPrevY >= 0 && mPrevY < GameState.yCount) {
					if (mGame.mSprites[mPrevX][mPrevY].s != null
							&& mGame.mSprites[mPrevX][mPrevY].v > 0) {
						if (!mGame.mStoneSet.contains(mGame.mSprites[mPrevX][mPrevY].v)) {
							mSelected = true;
							// 选中动画
							doSelectedSpecial(mGame.mSprites[mPrevX][mPrevY].s);
						}
					}
				}
			} else {
				// Second tap: the stored selection is the first end of the link.
				int curX = (int) ((wyPos.x + MIN_X) / CONFIG_DATA.BLOCK_LEN);
				int curY = (int) ((480 - 32 - (wyPos.y - MIN_X)) / CONFIG_DATA.BLOCK_LEN);

				if (curX >= 0 && curX < GameState.xCount && curX >= 0 && curX < GameState.xCount) {
					if (mGame.mSprites[curX][curY].s != null
							&& mGame.mSprites[curX][curY].v > 0) {
						if (!mGame.mStoneSet.contains(mGame.mSprites[curX][curY].v)) {
							mGame.mSprites[mPrevX][mPrevY].s
									.setScale(1.0f);
							mGame.mSprites[mPrevX][mPrevY].s
									.stopAllActions();

							// The old selection's blinking and scale are reset first. On success
							// onLinked removes both blocks; on failure the tapped block becomes
							// the new selection.
							if (mGame.link(new Point(mPrevX, mPrevY), new Point(
									curX, curY))) {
								onLinked(false);
							} else {
								mPrevX = curX;
								mPrevY = curY;
								doSelectedSpecial(mGame.mSprites[mPrevX][mPrevY].s);
								// A failed link breaks the combo: mComboSum goes back to 0.
								doComboSpecial(false);
							}
						}
					}
				}
			}

			return super.wyTouchesBegan(e);
		}

		/**
		 * Finishes a link made by a tap, or by a tip when isTips is true: it animates the removal
		 * and updates the combo, then checks win first and reshuffles with change(false) if no
		 * move is left.
		 */
		private void onLinked(boolean isTips) {
			if (mGame == null || mGame.getResult() != 0)
			{
				return;
			}
			mSpriteFruitSelect.setVisible(false);
			doLinkSpecial();
			// A link made by a tip resets the combo instead of extending it.
			doComboSpecial(!isTips);
			
			// 连接完成, 判断输赢
			if (mGame.win()) {
				doGameWin();
			} else if (mGame.die()) {
				mGame.change(false);
			}
			
			//道具随机生成
			final CItem item = CItemManager.requestRandomItem();
			// A random item may be rolled after every link, even a winning one.
			if (item != null)
			{
				item.applyItem(mItemEventListener);
			}
		}

		/**
		 * The opponent's counterpart of onLinked: an opponent win means a player loss, a stuck
		 * opponent board is reshuffled with change(true), and there is no combo or item.
		 */
		private void onLinkedOther() {
			if (mGameOther == null || mGameOther.getResult() != 0)
			{
				return;
			}
			
			doLinkSpecialOther();
			// 连接完成, 判断输赢
			if (mGameOther.win()) {
				doGameLose();
			} else if (mGameOther.die()) {
				mGameOther.change(true);
			}
		}

		/**
		 * Converts a grid index to scene coordinates, limiting x to between MIN_X and MAX_X, so
		 * column 0 and negative columns are drawn at MIN_X instead of at x 0 or beyond.
		 */
		private WYPoint indexToScene(int xCoor, int yCoor) {
			float x = CONFIG_DATA.BLOCK_LEN * xCoor;
			if (x < MIN_X)
			{
				x = MIN_X;
			}
			else if (x > MAX_X)
			{
				x = MAX_X;
			}
			
			float y = CONFIG_DATA.GAME_HEIGHT - (CONFIG_DATA.GAME_MARGIN_Y + yCoor * CONFIG_DATA.BLOCK_LEN);
			return WYPoint.make(x, y);
		}

		/**
		 * Time of the last clear that counted toward the combo.
		 */
		private long mLastClearTick = 0;

		/**
		 * Only a real clear extends the combo; a failed link or a tip sets it to 0. Clears at 0 s,
		 * 3 s and 9 s give combos of 1, 2 and then 1, because 6 seconds is above the 4000 ms
		 * limit.
		 */
		private void doComboSpecial(boolean isClear) {
			long curTick = System.currentTimeMillis();

			if (isClear) {
				if (curTick - mLastClearTick < MS_COMBO_DELAY) {
					mComboSum++;
				} else {
					mComboSum = 1;
				}

				mLastClearTick = curTick;
			}
			else
			{
				mComboSum = 0;
			}
			
			//播放连消语音
			tryPlayComboSound(mComboSum);			
		}
		
		private void tryPlayComboSound(int combo)
		{
			if (combo >= 2)
			{
				// A combo of n plays sound n - 2, capped at the last sound: with 5 sounds, a combo
				// of 2 plays index 0 and a combo of 9 plays index 4.
				int i = combo > CSndManager.V_SND_COMBO.length + 1 ? (CSndManager.V_SND_COMBO.length + 1) : combo;
				CSndManager.make().gotoPlaySound(CSndManager.V_SND_COMBO[i - 2]);
			}
		}

		/**
		 * Runs on a later tick through scheduleOnce: it removes both linked sprites from the
		 * preview and plays a small explosion where each one was.
		 */
		public void afterDoLinkSpecialOther(float fv, Object first, Object second, Object third)
		{
			Sprite s1 = (Sprite) first;
			Sprite s2 = (Sprite) second;
			MoveByPath move = (MoveByPath) third;

			// The sprites belong to the preview, not to this layer, so they are removed from
			// mSpritePreview.
			mSpritePreview.removeChild(s1, true);
			doDisapperSpecialOther(WYPoint.make(s1.getPositionX(), s1
					.getPositionY()), null);
			mSpritePreview.removeChild(s2, true);
			doDisapperSpecialOther(WYPoint.make(s2.getPositionX(), s2
					.getPositionY()), move);
			CSndManager.make().gotoPlaySound("sounds/snd_disappear.ogg");
		}
		
		/**
		 * Reads the two path ends from mGameOther.mPath, takes their sprites out, clears both
		 * cells and empties the path. At least two points are needed.
		 */
		private void doLinkSpecialOther() {
			List<Point> path = mGameOther.mPath;
			if (path == null || path.size() < 2) {
				return;
			}

			// 生成最终连接动画
			MoveByPath move = MoveByPath.make();
			move.setAutoRotate(true, 0.2f);
			for (int i = 0; i < path.size(); i++) {
				Point ptPath = path.get(i);
				WYPoint pt = indexToScene(ptPath.x, ptPath.y);
				move.addPoint(pt.x, pt.y, 0.2f);
			}

			// The sprites are taken before clearGrid, so the deferred callback can still remove
			// them from the screen.
			Point p = path.get(0);
			Sprite s1 = mGameOther.mSprites[p.x][p.y].s;
			SpriteGrid.clearGrid(mGameOther.mSprites[p.x][p.y]);

			p = path.get(path.size() - 1);
			Sprite s2 = mGameOther.mSprites[p.x][p.y].s;
			SpriteGrid.clearGrid(mGameOther.mSprites[p.x][p.y]);

			path.clear();

			// Without a delay argument, the removal runs after the current call has returned.
			scheduleOnce(new TargetSelector(MyLayer.this,
					"afterDoLinkSpecialOther(float, Object, Object, Object)",
					new Object[] { 0f, s1, s2, move }));

		}

		/**
		 * Removes both linked blocks from this layer and plays a full-size explosion, with a score
		 * popup, at each block's position.
		 */
		public void afterDoLinkSpecial(float fv, Object first, Object second, Object third)
		{
			Sprite s1 = (Sprite) first;
			Sprite s2 = (Sprite) second;
			MoveByPath move = (MoveByPath) third;

			removeChild(s1, true);
			doDisapperSpecial(WYPoint.make(s1.getPositionX(), s1
					.getPositionY()), null);
			removeChild(s2, true);
			doDisapperSpecial(WYPoint.make(s2.getPositionX(), s2
					.getPositionY()), move);
			CSndManager.make().gotoPlaySound("sounds/snd_disappear.ogg");
		}
		
		/**
		 * Draws a line along the player's path, takes out both end sprites, gives a bonus if the
		 * end cell is a refresh or tip block, clears both cells and resets the selection.
		 */
		private void doLinkSpecial() {
			List<Point> path = mGame.mPath;
			if (path == null || path.size() < 2) {
				return;
			}

			// 生成最终连接动画
			MoveByPath move = MoveByPath.make();
			move.setAutoRotate(true, 0.2f);
			for (int i = 0; i < path.size(); i++) {
				Point ptPath = path.get(i);
				WYPoint pt = indexToScene(ptPath.x, ptPath.y);
				move.addPoint(pt.x, pt.y, 0.2f);
				// Each segment between points i-1 and i is a tiled strip |dx| + 8 by |dy| + 8, so
				// a flat segment is still 8 thick. Its centre is moved 4 past the midpoint on both
				// axes.
				if (i > 0) {
					final TiledSprite ts = TiledSprite.make(Texture2D
							.make("textures/dz_link_item.png"));
					ts.setTileDirection(true, true);
					Point ptPrevPath = path.get(i - 1);
					WYPoint ptPrev = indexToScene(ptPrevPath.x, ptPrevPath.y);
					ts.setContentSize(Math.abs(ptPrev.x - pt.x) + 8, Math
							.abs(ptPrev.y - pt.y) + 8);
					ts.setPosition((pt.x + ptPrev.x + 8) / 2, (pt.y + ptPrev.y +8) / 2);
					addChild(ts);
					mTsMoves.add(ts);
				}
			}

			Point p = path.get(0);
			Sprite s1 = mGame.mSprites[p.x][p.y].s;
			SpriteGrid.clearGrid(mGame.mSprites[p.x][p.y]);

			p = path.get(path.size() - 1);
			Sprite s2 = mGame.mSprites[p.x][p.y].s;
			// The bonus sets are checked against the last path point's value before clearGrid
			// wipes it; the first point's value is never checked.
			if (mGame.mRefreshSet.contains(mGame.mSprites[p.x][p.y].v))
			{
				//刷新
				doUpdateRefreshSpecial(p.x, p.y);
			}
			if (mGame.mTipSet.contains(mGame.mSprites[p.x][p.y].v))
			{
				//提示
				doUpdateTipsSpecial(p.x, p.y);
			}
			SpriteGrid.clearGrid(mGame.mSprites[p.x][p.y]);
			
			mSelected = false;
			path.clear();

			// Both sprites are passed to the deferred call because their cells are already
			// cleared.
			scheduleOnce(new TargetSelector(MyLayer.this,
					"afterDoLinkSpecial(float, Object, Object, Object)",
					new Object[] { 0f, s1, s2, move }));

		}

		/**
		 * Flies a refresh icon from the cleared cell to the refresh button and adds one stored
		 * refresh.
		 */
		private void doUpdateRefreshSpecial(int x, int y) { 
			final WYPoint pt = indexToScene(x, y);
			final Sprite s = Sprite.make(Texture2D
					.make("textures/btn_refresh_n.png"));
			s.autoRelease();
			s.setContentSize(CONFIG_DATA.BLOCK_LEN, CONFIG_DATA.BLOCK_LEN);
			s.setAutoFit(true);
			s.setPosition(pt);
			// It shrinks to half size and moves to the button over 1 second while fading over 2
			// seconds, all running together.
			IntervalAction a = (IntervalAction) ScaleTo.make(1, 1.0f, 0.5f).autoRelease();
			IntervalAction b = (IntervalAction) MoveTo.make(1,
					pt.x, pt.y, 
					mBtnRefresh.getPositionX(), mBtnRefresh.getPositionY()).autoRelease();
			IntervalAction c = (IntervalAction) FadeOut.make(2f, true).autoRelease();
			IntervalAction d = (IntervalAction) Spawn.make(a, b).autoRelease();
			IntervalAction e = (IntervalAction) Spawn.make(d, c).autoRelease();

			s.runAction(e);			
			// The reward is granted in the scale action's onStop, which also removes the icon, so
			// the count and label change only when that callback runs, not when the link is made.
			a.setCallback(new Action.Callback() {
				@Override
				public void onStart(int arg0) {
				}

				@Override
				public void onUpdate(int arg0, float arg1) {
				}

				public void onStop(int arg0) {
					removeChild(s, true);
					
					int nRefreshNum = CMainApp.mStats.getValueInt("K_RERFRESH_NUM", 1);
					CMainApp.mStats.setValueInt("K_RERFRESH_NUM", nRefreshNum + 1);
					updateLabels();
					CSndManager.make().gotoPlaySound("sounds/snd_item.ogg");
				}
			});
			addChild(s);
			bringToFront(s);
		}
		
		/**
		 * Same flight and reward as doUpdateRefreshSpecial, but it heads to the tips button and
		 * adds one stored tip.
		 */
		private void doUpdateTipsSpecial(int x, int y) { 
			final WYPoint pt = indexToScene(x, y);
			final Sprite s = Sprite.make(Texture2D
					.make("textures/btn_tips_n.png"));
			s.autoRelease();
			s.setContentSize(CONFIG_DATA.BLOCK_LEN, CONFIG_DATA.BLOCK_LEN);
			s.setAutoFit(true);
			s.setPosition(pt);
			IntervalAction a = (IntervalAction) ScaleTo.make(1, 1.0f, 0.5f).autoRelease();
			IntervalAction b = (IntervalAction) MoveTo.make(1,
					pt.x, pt.y, 
					mBtnTip.getPositionX(), mBtnTip.getPositionY()).autoRelease();
			IntervalAction c = (IntervalAction) FadeOut.make(2f, true).autoRelease();
			IntervalAction d = (IntervalAction) Spawn.make(a, b).autoRelease();
			IntervalAction e = (IntervalAction) Spawn.make(d, c).autoRelease();

			s.runAction(e);			
			a.setCallback(new Action.Callback() {
				@Override
				public void onStart(int arg0) {
				}

				@Override
				public void onUpdate(int arg0, float arg1) {
				}

				public void onStop(int arg0) {
					removeChild(s, true);
					
					int nTipsNum = CMainApp.mStats.getValueInt("K_TIPS_NUM", 1);
					CMainApp.mStats.setValueInt("K_TIPS_NUM", nTipsNum + 1);
					updateLabels();
					CSndManager.make().gotoPlaySound("sounds/snd_item.ogg");
				}
			});
			addChild(s);
			bringToFront(s);
		}
		
		/**
		 * Explosion for an opponent link, drawn inside the preview at 11 by 11 and removed from it
		 * when the animation stops.
		 */
		private void doDisapperSpecialOther(WYPoint pt, MoveByPath move) {
			final Sprite sBaozha = Sprite.make(Texture2D
					.make("textures/baozha.png"));
			IntervalAction a = (IntervalAction) Animate.make(mAnimBaozha, false).autoRelease();
			sBaozha.runAction(a);			
			sBaozha.setPosition(pt.x, pt.y);
			sBaozha.setContentSize(11, 11);
			sBaozha.setAutoFit(true);
			mSpritePreview.addChild(sBaozha);

			a.setCallback(new Action.Callback() {
				@Override
				public void onStart(int arg0) {
				}

				@Override
				public void onUpdate(int arg0, float arg1) {
				}

				public void onStop(int arg0) {
					mSpritePreview.removeChild(sBaozha, true);
				}
			});
		}

		/**
		 * Full-size explosion for a player link; when it stops, it also removes all link-line
		 * segments, so the first of the two explosions to finish removes the line.
		 */
		private void doDisapperSpecial(WYPoint pt, MoveByPath move) {
			final Sprite sBaozha = Sprite.make(Texture2D
					.make("textures/baozha.png"));
			IntervalAction a = (IntervalAction) Animate.make(mAnimBaozha, false).autoRelease();
			sBaozha.runAction(a);			
			sBaozha.setPosition(pt.x, pt.y);
			sBaozha.setContentSize(CONFIG_DATA.BLOCK_LEN, CONFIG_DATA.BLOCK_LEN);
			sBaozha.setAutoFit(true);
			addChild(sBaozha);

			a.setCallback(new Action.Callback() {
				@Override
				public void onStart(int arg0) {
				}

				@Override
				public void onUpdate(int arg0, float arg1) {
				}

				public void onStop(int arg0) {
					removeChild(sBaozha, true);
					if (!mTsMoves.isEmpty()) {
						for (int i = 0; i < mTsMoves.size(); i++) {
							removeChild(mTsMoves.get(i), true);
						}
						mTsMoves.clear();
					}
				}
			});
			
			// Each link calls this twice, so it shows two score popups.
			doUpdateScoreSpecial(mComboSum, pt.x, pt.y);
		}

		private void doUpdateScoreSpecial(int comboSum, float posx, float posy) {
			// Shows the combo count, or 1 when there is no combo, as a label that rises 70 and
			// fades over 1.5 seconds.
			final int score = (comboSum >= 1) ? comboSum : 1;
			final AtlasLabel spriteScore = AtlasLabel.make("", Texture2D
					.make("textures/number.png"), mCharMap);
			spriteScore.setScale(0.4f);
			spriteScore.setPosition(posx, posy);
			spriteScore.setText(String.format(" %d ", score));
			spriteScore.setTouchEnabled(false);
			IntervalAction b = (IntervalAction) MoveBy.make(1.5f, 0f, 70f).autoRelease();
			IntervalAction c = (IntervalAction) FadeOut.make(1.5f, true).autoRelease();
			IntervalAction d = (IntervalAction) Spawn.make(b, c).autoRelease();
			spriteScore.runAction(d);
			d.setCallback(new Action.Callback() {
				@Override
				public void onStart(int arg0) {
				}

				@Override
				public void onUpdate(int arg0, float arg1) {
				}

				public void onStop(int arg0) {
					removeChild(spriteScore, true);
				}
			});
			addChild(spriteScore);
			bringToFront(spriteScore);
		}

		/**
		 * Marks a block as selected: it plays the sound, replaces any running action with endless
		 * blinking, and pops the shared highlight from 1.5 to 1.0 scale over the block.
		 */
		private void doSelectedSpecial(Sprite sprite) {
			CSndManager.make().gotoPlaySound("sounds/snd_choose.ogg");
			if (sprite != null) {
				sprite.stopAllActions();
				IntervalAction a = (IntervalAction) Blink.make(1.5f, 2)
						.autoRelease();
				// The blinking runs until the block's actions are stopped by a second tap, a tip
				// or a refresh.
				Action repeat = (Action) RepeatForever.make(a).autoRelease();
				sprite.runAction(repeat);
				mSpriteFruitSelect.setPosition(sprite.getPositionX(), sprite
						.getPositionY());

				IntervalAction a1 = (IntervalAction) ScaleTo.make(0.2f, 1.5f, 1.0f)
						.autoRelease();
				a1.setCallback(new Action.Callback() {
					@Override
					public void onStart(int arg0) {
						// The highlight becomes visible only when the pop starts; it is hidden
						// again in onLinked.
						mSpriteFruitSelect.setVisible(true);

					}

					@Override
					public void onUpdate(int arg0, float arg1) {
					}

					public void onStop(int arg0) {
					}
				});

				mSpriteFruitSelect.runAction(a1);
			}
		}

		/**
		 * Refreshes every count label from storage and from the per-level fields, and shows the
		 * level number.
		 */
		private void updateLabels() {
			// Shown as a space and three digits: a level 7 above V_TOTAL_LEVEL reads " 007".
			mLabelLevel.setText(String.format(" %03d", mGame.mGameLevel - CONFIG_DATA.V_TOTAL_LEVEL));
			mSpriteLevel.setVisible(true);

			mLabelRefreshNum.setText("" + CMainApp.mStats.getValueInt("K_RERFRESH_NUM", 1));
			mLabelTipsNum.setText("" + CMainApp.mStats.getValueInt("K_TIPS_NUM", 1));
			mLabelFreezeNum.setText("" + CMainApp.mStats.getValueInt("K_FREEZE_NUM", 1));
			mLabelLevelRefreshNum.setText("" + mLevelRefreshNum);
			mLabelLevelTipsNum.setText("" + mLevelTipsNum);
			mLabelLevelFreezeNum.setText("" + mLevelFreezeNum);
			
			//清除焦点状态以免不更新
			mBtnRefresh.setFocused(false);
			mBtnTip.setFocused(false);
		}
		
		/**
		 * Uses one tip, taken from both the stored count and the level allowance, to let the game
		 * make a link itself. It does nothing before the board is live or after the game is
		 * decided.
		 */
		public void onClickButtonTips() {
			if (mGame.getResult() != 0 || !mTouchable)
			{
				return;
			}
			
			int nTipsNum = CMainApp.mStats.getValueInt("K_TIPS_NUM", 1);
			if (nTipsNum > 0 && mLevelTipsNum > 0)
			{			
				//取消选择
				if (mSelected)
				{
					// A pending selection is dropped first, so its blinking does not stay on a
					// block that the tip may remove.
					if (mGame.mSprites[mPrevX][mPrevY].s != null)
					{
						mGame.mSprites[mPrevX][mPrevY].s.stopAllActions();
					}
					mSelected = false;
				}
								
				CSndManager.make().gotoPlaySound("sounds/snd_item.ogg");
				CMainApp.mStats.setValueInt("K_TIPS_NUM", nTipsNum-1);
				mLevelTipsNum--;
				
				// mGame.die() runs for its effect before onLinked(true) uses mGame.mPath; it is
				// not used here as a test.
				mGame.die();
				onLinked(true);
				
				updateLabels();
			}
			else
			{
				CSndManager.make().gotoPlaySound("sounds/snd_alarm.ogg");
			}
		}

		/**
		 * Uses one refresh, taken from both counters, to reshuffle the player's board with
		 * change(false), after dropping any selection. With either counter at zero it only plays
		 * the alarm.
		 */
		public void onClickButtonRefresh() {
			if (mGame.getResult() != 0 || !mTouchable)
			{
				return;
			}
			
			int nRefreshNum = CMainApp.mStats.getValueInt("K_RERFRESH_NUM", 1);
			if (nRefreshNum > 0 && mLevelRefreshNum > 0)
			{
				//取消选择
				if (mSelected)
				{
					if (mGame.mSprites[mPrevX][mPrevY].s != null)
					{
						mGame.mSprites[mPrevX][mPrevY].s.stopAllActions();
					}
					mSelected = false;
				}
				
				mGame.change(false);
				CMainApp.mStats.setValueInt("K_RERFRESH_NUM", nRefreshNum-1);
				mLevelRefreshNum--;
				updateLabels();
			}
			else
			{
				CSndManager.make().gotoPlaySound("sounds/snd_alarm.ogg");
			}
		}
		
		public boolean isFreezingOther() {
			return mFreezeOtherTick > 0;
		}
		
		/**
		 * Freezing the opponent costs one stored freeze and one per-level freeze. It is refused
		 * while a freeze is already running, because mFreezeOtherTick is non-zero.
		 */
		public void onClickButtonFreeze() {
			// mTouchable must be true first, and it becomes true in the same callback that creates
			// mGameOther.
			if (mGameOther.getResult() != 0 || !mTouchable)
			{
				return;
			}
			
			if (mFreezeOtherTick > 0)
			{
				//太频繁
				return;
			}
			
			int nFreezeNum = CMainApp.mStats.getValueInt("K_FREEZE_NUM", 1);
			if (nFreezeNum > 0 && mLevelFreezeNum > 0)
			{
				CMainApp.mStats.setValueInt("K_FREEZE_NUM", nFreezeNum-1);
				mLevelFreezeNum--;
				doFreezeOther();
				updateLabels();
			}
			else
			{
				CSndManager.make().gotoPlaySound("sounds/snd_alarm.ogg");
			}
		}

		/**
		 * Pauses the opponent's schedule for 0.1 + 4.9 = 5 s. The icon sits on the preview, and
		 * mFreezeOtherTick is cleared only in the sequence's onStop.
		 */
		private void doFreezeOther() {
			final Sprite sFreeze = Sprite.make(Texture2D.make("textures/dz_icon.png"));
			sFreeze.setContentSize(96, 69);
			sFreeze.setPosition(50, 50);
			sFreeze.setAutoFit(true);
			
			IntervalAction a1 = (IntervalAction) ScaleTo.make(0.1f, 0.5f, 1.0f).autoRelease();
			IntervalAction a2 = (IntervalAction) DelayTime.make(4.9f).autoRelease();
			IntervalAction seq = (IntervalAction) Sequence.make(a1, a2).autoRelease();			
			seq.setCallback(new Action.Callback(){
				@Override
				public void onUpdate(int arg0, float arg1) {					
				}
				
				@Override
				public void onStop(int arg0) {
					//移植在预览界面上
					if (mSpritePreview != null)
					{
						mSpritePreview.removeChild(sFreeze, true);
					}
					mFreezeOtherTick = 0;
				}
				
				@Override
				public void onStart(int arg0) {
				}
			});			
			sFreeze.runAction(seq);
			
			// This stamp is what doAutoLinkOther checks; until onStop sets it back to 0, the
			// opponent's next link waits in 5-second steps.
			mFreezeOtherTick = System.currentTimeMillis();
						
			//移植在预览界面上
			if (mSpritePreview != null)
			{
				mSpritePreview.addChild(sFreeze);
				CSndManager.make().gotoPlaySound("sounds/snd_tickcount.ogg");//播放滴答倒数
			}
		}
		
		public void onClickButtonShop() {
			// Opens the item shop with a fixed item id; unlike the other buttons, it spends
			// nothing.
			CSocial.getInstance().showItemBox("100002");
		}
		
		/**
		 * Counts the level time down by the real time elapsed and loses the game at zero. It
		 * starts only when the opening blink ends.
		 */
		public synchronized void update(float delta) {
			if (mGame.getResult() != 0)
			{
				return;
			}
			
			long curTick = System.currentTimeMillis();
			//为了防止游戏放置后台，再回来呈现出时间成倍流逝的情况，需要过滤掉大于等于特定长的间隔
			long deltaTick = curTick - lastUpdateTick;			
			lastUpdateTick = curTick;	
			
			// Intervals of 1 ms or less, or of 100 ms or more, are not counted. This throws away
			// the first call after lastUpdateTick is 0, and also time spent in the background, so
			// the clock does not jump.
			if (deltaTick <= 1 || deltaTick >= 100)
			{
				return;
			}

			float pValue = mProgress.getValue();
			pValue -= deltaTick;

			if (pValue <= 0) {
				doGameLose();
				return;
			}

			mProgress.setValue((long) pValue);
			// Rounds up to whole seconds: 61500 ms gives (61500 + 999) / 1000 = 62, shown as
			// "01:02", and any value from 1 to 1000 ms still shows "00:01".
			int sec = (int) ((pValue + 999) / 1000);
			int min = sec / 60;
			sec = sec % 60;
			mLabelClock.setText(String.format("%02d:%02d", min, sec));
		}

		@Override
		public void onClick(long clickId) {			
			// Every button, shop included, is ignored before the board is live and while the
			// player is frozen.
			if (!mTouchable || isFreezing())
			{
				return;
			}
			
			if (mBtnRefresh != null && clickId == mBtnRefresh.getClickId()) {
				onClickButtonRefresh();
			}
			else if (mBtnTip != null && clickId == mBtnTip.getClickId()) {
				onClickButtonTips();
			}
			else if (mBtnFreeze != null && clickId == mBtnFreeze.getClickId()) {
				onClickButtonFreeze();
			}
			else if (mBtnShop != null && clickId == mBtnShop.getClickId()) {
				onClickButtonShop();
			}
				
		}

		/**
		 * Freezes this player for 5 s behind a half-transparent black overlay. While mFreezeTick
		 * is non-zero, touches and buttons are ignored.
		 */
		public void onPlayedItemFreeze()
		{
			if (mFreezeTick > 0)
			{
				//太频繁
				return;
			}
			
			int gw = CONFIG_DATA.GAME_WIDTH;
			int gh = CONFIG_DATA.GAME_HEIGHT;
			
			// A half-transparent black layer the size of the game area, drawn above everything
			// together with the large icon.
			final ColorLayer cl = ColorLayer.make(WYColor4B.make(0, 0, 0, 128));
			cl.setContentSize(gw, gh);
			cl.setPosition(0, 0);
			
			final Sprite sFreeze = Sprite.make(Texture2D.make("textures/dz_icon.png"));
			sFreeze.setContentSize(320, 230);
			sFreeze.setPosition(gw/2, gh/2);
			sFreeze.setAutoFit(true);
			
			IntervalAction a1 = (IntervalAction) ScaleTo.make(0.1f, 0.5f, 1.0f).autoRelease();
			IntervalAction a2 = (IntervalAction) DelayTime.make(4.9f).autoRelease();
			IntervalAction seq = (IntervalAction) Sequence.make(a1, a2).autoRelease();			
			seq.setCallback(new Action.Callback(){
				@Override
				public void onUpdate(int arg0, float arg1) {					
				}
				
				@Override
				public void onStop(int arg0) {
					removeChild(sFreeze, true);
					removeChild(cl, true);					
					mFreezeTick = 0;
					
					CSndManager.make().gotoStopSound("sounds/snd_tickcount.ogg");
				}
				
				@Override
				public void onStart(int arg0) {
				}
			});
			
			sFreeze.runAction(seq);
			
			// The stamp makes isFreezing true, which blocks taps, buttons and a second freeze
			// until the sequence's onStop sets it back to 0.
			mFreezeTick = System.currentTimeMillis();
						
			//移植在层上
			addChild(cl);
			bringToFront(cl);
			addChild(sFreeze);
			bringToFront(sFreeze);
			
			//播放滴答倒数
			CSndManager.make().gotoPlaySound("sounds/snd_tickcount.ogg");
		}
		
		/**
		 * Wall-clock time when the player was frozen, or 0; it is declared here but used by the
		 * methods above.
		 */
		private long mFreezeTick = 0;
		public boolean isFreezing()
		{
			return mFreezeTick > 0;
		}
	}
}
