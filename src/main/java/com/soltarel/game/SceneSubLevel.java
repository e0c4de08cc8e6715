/*
 * Builds the sub-level selection screen for the current main level: a background, a vertically
 * scrolling grid of level buttons, a back button and a present that drops in and becomes an
 * item-box button. Level progress comes from CMainApp.mStats: levels up to K_PASSED_LEVEL show
 * their star image, the next one shows as unlocked and later ones as locked. Clicking a playable
 * level spends 2 points, stores the level under K_CUR_LEVEL and switches to the game page scene.
 * The back button and the back key both return to the main level scene.
 */
package com.soltarel.game;

import android.content.Context;

import com.soltarel.demo.CONFIG_DATA;
import com.soltarel.demo.CSndManager;
import com.soltarel.demo.GameActivity;
import com.soltarel.linker.R;
import com.soltarel.offer.CDianJinOffer;
import com.soltarel.social.CSocial;
import com.obmerel.facade.CMainApp;
import com.wiyun.engine.actions.Action;
import com.wiyun.engine.actions.IntervalAction;
import com.wiyun.engine.actions.MoveBy;
import com.wiyun.engine.actions.ScaleTo;
import com.wiyun.engine.actions.ease.EaseBounceIn;
import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.Layer;
import com.wiyun.engine.nodes.ScrollableLayer;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYColor3B;
import com.wiyun.engine.types.WYColor4B;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.utils.TargetSelector;

public class SceneSubLevel extends BaseGameScene
{
	protected MyLayer createLayer()
	{
        return new MyLayer();
	}
	
    public SceneSubLevel() 
    {
    	CSndManager.make().gotoStopMusic();
    	
    	// Children are added in this order, so the background, added first, is drawn under
    	// everything added after it at the same z order.
    	loadBackground();
    	loadMyLayer();
    	loadBackButton();
    	loadBigPresent();
    	
    	// Enables key events for the scene; the back key is handled by onBackButton below.
    	this.setKeyEnabled(true);
    }

    private void loadBigPresent() 
    {
		Sprite sPresent = Sprite.make(Texture2D.make("textures/dz_big_present.png"));
		sPresent.setContentSize(48, 48);
		sPresent.setAutoFit(true);
		sPresent.setPosition(240,480);
		// The present starts at y 480 and falls 408 over one second, landing at y 72, the same
		// point where the item-box button is placed in onStop.
		IntervalAction moveAction = (IntervalAction) MoveBy.make(1, 0, -408).autoRelease();
		IntervalAction bounceAction = (IntervalAction) EaseBounceIn.make(moveAction).autoRelease();
		bounceAction.setCallback(new Action.Callback() 
		{
			@Override
			public void onStart(int arg0) {
				
			}
			
			@Override
			public void onStop(int arg0) {
				Sprite itemSprite = Sprite.make(Texture2D.make("textures/dz_item_box.png"));
				itemSprite.setContentSize(64, 64);
				itemSprite.setAutoFit(true);
				// The same sprite serves as the normal and pressed image, and onClickItemBox is
				// looked up by name, so that method must stay public and keep its name.
				Button button = Button.make(itemSprite, itemSprite, null, null, SceneSubLevel.this, "onClickItemBox");
				button.setPosition(240, 72);
				button.setScale(0.1f);
				SceneSubLevel.this.addChild(button);
				
				// The present is removed only once its fall ends, so the button replaces it at the
				// spot where it landed.
				SceneSubLevel.this.removeChild(sPresent, true);
				
				// Grows the button from the 0.1 scale set above to full size in 0.2 seconds, so
				// the box seems to pop out of the present.
				IntervalAction scaleAction = (IntervalAction) ScaleTo.make(0.2f, 0.1f, 1).autoRelease();
				button.runAction(scaleAction);
				
				CSndManager.make().gotoPlaySound("sounds/snd_clicked.ogg");
			}
			
			@Override
			public void onUpdate(int arg0, float arg1) {
				
			}
		});
		sPresent.runAction(bounceAction);
		this.addChild(sPresent);
	}

	public void onClickItemBox()
    {
    	CSndManager.make().gotoPlaySound("sounds/snd_clicked.ogg");
    	CSocial.getInstance().showItemBox("100002");
    }
    
	private void loadBackButton() 
	{
		Sprite sBackN = Sprite.make(Texture2D.make("textures/nback_n-hd.png"));
		sBackN.setContentSize(CONFIG_DATA.V_BACK_KEY_W, CONFIG_DATA.V_BACK_KEY_H);
		sBackN.setAutoFit(true);
		Sprite sBackS = Sprite.make(Texture2D.make("textures/nback_s-hd.png"));
		sBackS.setContentSize(CONFIG_DATA.V_BACK_KEY_W, CONFIG_DATA.V_BACK_KEY_H);
		sBackS.setAutoFit(true);
		
		// onClickBack is resolved by name, as with the item box button.
		Button button = Button.make(sBackN, sBackS, sBackN, sBackN, this, "onClickBack");
		button.setPosition(CONFIG_DATA.V_BACK_KEY_X, CONFIG_DATA.V_BACK_KEY_Y);
		button.setContentSize(CONFIG_DATA.V_BACK_KEY_W, CONFIG_DATA.V_BACK_KEY_H);
		this.addChild(button);
	}

	public void onClickBack()
    {
    	// Unlike onBackButton, this path plays a sound before it leaves the scene.
    	CSndManager.make().gotoPlaySound("sounds/snd_choose_main_level.ogg");
    	GameActivity.gotoMainLevelScene();
    }

	private void loadMyLayer() 
	{
		// createLayer is protected, so a subclass that overrides it changes the layer added here.
		this.mLayer = createLayer();
		this.addChild(this.mLayer);
	}

	private void loadBackground() 
	{
		int gw = CONFIG_DATA.GAME_WIDTH;
    	int gh = CONFIG_DATA.GAME_HEIGHT;
    	
    	Sprite sRealBg = Sprite.make(Texture2D.make("textures/main_bg.png"));
    	sRealBg.setContentSize(gw, gh);
		sRealBg.setAutoFit(true);
		sRealBg.setPosition(gw/2,gh/2);
		this.addChild(sRealBg);
	}
	
	private MyLayer mLayer = null;
	@Override
	protected boolean onBackButton() 
	{
		GameActivity.gotoMainLevelScene();
		return true;		
	}
	
	class MyLayer extends Layer implements ScrollableLayer.IScrollableLayerCallback
	{
		private ScrollableLayer 		mScrollLayer = null;
		/**
		 * One button per level on the page; slot i-1 holds the button for the page's i-th level.
		 */
		private Button mSubLevels[] = new Button[CONFIG_DATA.V_PAGE_LEVEL];
		
		public MyLayer()
		{
			// A fully transparent colour, so only the scrollable children are seen; the 250 by 290
			// view is centred at (160, 240) and scrolls vertically.
			mScrollLayer = ScrollableLayer.make(WYColor4B.make(0, 0, 0, 0)); 
            mScrollLayer.setContentSize(250,290); 
            mScrollLayer.setRelativeAnchorPoint(true); 
            mScrollLayer.setPosition(160,240); 
            mScrollLayer.setVertical(true); 
            mScrollLayer.setCallback(this);
            
            this.addChild(this.mScrollLayer);
            
			loadLevelStat();
		}
		
		/**
	     * Returns the frame at column x, row y of a grid of cells nx wide and ny high.
	     */
	    private WYRect frameAt(final int x, final int y, float nx, float ny)
	    {
	        // With nx = ny = h and x = 2 the rect starts at (2h, 0) and is h square, so the
	        // texture is read as a row of square frames indexed by x.
	        return WYRect.make(x * nx, y * ny, nx, ny);
	    }

		private void loadLevelStat() 
		{
			int nCurMainLevel = CMainApp.mStats.getValueInt("K_MAIN_LEVEL",0);
			// Levels are numbered from 1 within each page: main level 2 with a page of 12 would
			// give buttons for levels 25 to 36.
			int nBaseLevel = nCurMainLevel * CONFIG_DATA.V_PAGE_LEVEL;
			
			int nPassedLevel = CMainApp.mStats.getValueInt("K_PASSED_LEVEL",0);
			
			Texture2D t2dButtonBg = Texture2D.make("textures/subLevelButtonBg-hd.png");
			Texture2D t2dLock = Texture2D.make("textures/subLevelLocked-hd.png");
			Texture2D t2dUnlock = Texture2D.make("textures/subLevelUnlocked-hd.png");
			Texture2D t2dStars = Texture2D.make("textures/subLevel-hd.png");
			
			int nLevel;
			Sprite sprite;
			Label labelLevel;
			for(int i=1;i<=CONFIG_DATA.V_PAGE_LEVEL;i++)
			{
				nLevel = nBaseLevel + i;
				
				labelLevel = Label.make(String.valueOf(nLevel), 
	                     24f,
	                     "dz_font.ttf", 
	                     false);
				labelLevel.setColor(WYColor3B.make(255, 255, 255));
				
				// Four columns 64 apart: i = 1 to 4 give x 64, 128, 192 and 256, and i = 5 starts
				// a new row at x 64.
				int posx = ((i-1)%4+1) * 64;
				// Each row is 90 lower: i = 1 gives 480 - (90 + 60) = 330, and i = 5 gives 480 -
				// (180 + 60) = 240.
				int posy = 480 - (((i-1)/4+1) * 90 + 60);
				
				// Three states: passed levels show stars, the level right after the last passed
				// one is unlocked, and all later ones are locked.
				if(nLevel > nPassedLevel)
				{
					if(nLevel == nPassedLevel+1)
						sprite = Sprite.make(t2dUnlock);
					else
						sprite = Sprite.make(t2dLock);
					
					sprite.setContentSize(60, 60);
					sprite.setAutoFit(true);
					
					// Locked buttons still get a handler that passes their level number;
					// onClickLevel ignores levels that cannot be played.
					mSubLevels[i-1] = Button.make(sprite, 
										null,
							            null,
							            null,
							            null,
							            new TargetSelector(this, "onClickLevel(int)", new Object[]{nLevel}));
					mSubLevels[i-1].setPosition(posx, posy);
				}
				else
				{
					// The saved star count picks the frame from the strip, using the texture
					// height as the frame size; with no saved value frame 0 is used.
					int nStar = CMainApp.mStats.getValueInt("K_LEVEL_STAR_"+nLevel,0);
	                sprite = Sprite.make(t2dStars,
	                                                             frameAt(nStar, 0,
	                                                            		 t2dStars.getHeight(), 
	                                                            		 t2dStars.getHeight()));
					sprite.setContentSize(60, 60);
					sprite.setAutoFit(true);
					
					mSubLevels[i-1] = Button.make(sprite, 
										null,
							            null,
							            null,
							            null,
							            new TargetSelector(this, "onClickLevel(int)", new Object[]{nLevel}));
					mSubLevels[i-1].setPosition(posx, posy);
				}
				
				// The plate, the label and the button are added in that order at the same point,
				// so the plate is drawn under the number and the button.
				sprite = Sprite.make(t2dButtonBg);
                sprite.setContentSize(60, 60);
                sprite.setAutoFit(true);
                sprite.setPosition(posx,posy);
                this.mScrollLayer.addScrollableChild(sprite);
                
				labelLevel.setPosition(posx, posy);
				this.mScrollLayer.addScrollableChild(labelLevel);
				this.mScrollLayer.addScrollableChild(mSubLevels[i-1]);
			}
			
			Context context = CMainApp.getCurActivity();
			// The title is chosen by main level from a string array, so K_MAIN_LEVEL must be a
			// valid index into sa_level_dif or this line throws.
			String[] saLevelDif = context.getResources().getStringArray(R.array.sa_level_dif);
			String title = saLevelDif[nCurMainLevel];
			float posx = 160;
			float posy = 427;
			float offset = 1;
			
			Label labelBg = Label.make(title, 
                     32f,
                     "dz_font.ttf", 
                     false);
			labelBg.setFontStyle(1);
    		labelBg.setColor(WYColor3B.make(0, 0, 0));
    		// In labelDesc's own coordinates this centres the shadow on it, shifted one unit left
    		// and down, at half opacity; z -1 on addChild puts it behind its parent.
    		labelBg.setPosition(labelBg.getWidth()/2-offset, labelBg.getHeight()/2-offset);
    		labelBg.setAlpha(128);
    		
    		Label labelDesc = Label.make(title, 
                     32f,
                     "dz_font.ttf", 
                     false);
			labelDesc.setColor(WYColor3B.make(150, 210, 70));
			labelDesc.setPosition(posx,posy);
			labelDesc.addChild(labelBg,-1);
	        this.addChild(labelDesc);
		}

		public void onClickLevel(int nLevel)
		{
			// The passed level is read again at click time instead of being kept from
			// loadLevelStat.
			int nPassedLevel = CMainApp.mStats.getValueInt("K_PASSED_LEVEL",0);
			// Levels beyond passed+1 do nothing on click, with no sound or message.
			if(nLevel <= nPassedLevel+1)
			{
				int nCoins = CDianJinOffer.getInstance().queryPoints();
				if(nCoins >= 2)
				{
					// Entering a level costs 2 points, taken before the level is saved and the
					// scene changes.
					CDianJinOffer.getInstance().updatePoints(-2);
					// The chosen level goes to mSetting, not to mStats, where the progress keys
					// are read.
					CMainApp.mSetting.setValueInt("K_CUR_LEVEL", nLevel);
					CSndManager.make().gotoPlaySound("sounds/snd_choose_main_level.ogg");
					GameActivity.gotoGamePageScene();
				}
				else
				{
					// With fewer than 2 points no level is stored and the dialog is shown, given
					// the same cost of 2.
					GameActivity.ShowAdOfferNoCoinsDlg(2);
				}
			}
		}
		/**
		 * The scroll callbacks below are required by IScrollableLayerCallback and do nothing.
		 */
		@Override
		public void onEndFling(int arg0) 
		{
			
		}
		@Override
		public void onScrollOffsetChanged(int arg0) 
		{
			
		}
		@Override
		public void onScrollableChildNotVisible(int arg0, int arg1) 
		{
			
		}
		@Override
		public void onStartFling(int arg0) 
		{
			
		}
	}
}
