/*
 * Builds a modal settings panel laid over a scene: a dimming layer, a nine-patch frame, a title, a
 * version label, a feedback button and paired on/off buttons for music and for sound. Each pair
 * shares one position, and updateButtonStates shows only the member that matches the current
 * CSndManager flag. onClick finds the pressed button by its click id, flips the matching flag or
 * opens feedback, then refreshes the pairs. showDialog attaches the panel to a scene and makes
 * that scene unclickable; the back key calls hideDialog, which undoes both.
 */
package com.soltarel.game;

import com.soltarel.demo.CONFIG_DATA;
import com.soltarel.demo.CSndManager;
import com.soltarel.linker.R;
import com.soltarel.social.CSocial;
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

public class SettingDialog extends Layer implements ButtonEx.IOnClickListener
{
    public static final String TAG = "PauseDialog"; //$NON-NLS-1$
    
    /**
     * Panel size: the frame uses half of mHeight, while the title and feedback button are placed
     * 0.4 of mHeight above and below y 240.
     */
    private int mWidth = 256;
    private int mHeight = 240;
    
    private static SettingDialog mInstance = null;
    
    private ButtonEx mBtnMusicOn = null;
    private ButtonEx mBtnMusicOff = null;
    private ButtonEx mBtnSoundOn = null;
    private ButtonEx mBtnSoundOff = null;
    private ButtonEx mBtnFeedback = null;
    
	private BaseGameScene mParent = null;
    
    public static Layer make()
    {
        return make_2();
    }

    public static SettingDialog make_2()
    {
        // Each call replaces the static mInstance with the new dialog.
        mInstance = new SettingDialog();
        mInstance.autoRelease(true);
        
        return mInstance;
    }

    protected SettingDialog()
    {    	
    	// The background is built first so it is drawn under the rest, and loadContent creates all
    	// four toggle buttons before updateButtonStates reads them.
    	loadBackground();
    	loadTitle();
    	loadContent();
    	
    	setKeyEnabled(true);    
        setGestureEnabled(true);
    }
  
    private void loadContent()
    {
    	int posx1 = 110;
    	// 320 - 110 gives 210, so the sound pair mirrors the music pair about x 160.
    	int posx2 = 320 - posx1;
    	int posy = 240;
    	
    	//Music on
    	Sprite s = Sprite.make(Texture2D.make("textures/dz_music_on.png"));
        s.setContentSize(56, 56);
        s.setAutoFit(true);
    	mBtnMusicOn = ButtonEx.make(s, null, null, null, this);
    	mBtnMusicOn.setPosition(posx1, posy);
    	
    	//Music off
    	s = Sprite.make(Texture2D.make("textures/dz_music_off.png"));
        s.setContentSize(56, 56);
        s.setAutoFit(true);
    	mBtnMusicOff = ButtonEx.make(s, null, null, null, this);
    	// Shares the music-on position; only one of the two is visible at a time.
    	mBtnMusicOff.setPosition(posx1, posy);
    	
    	//Sound on
    	s = Sprite.make(Texture2D.make("textures/dz_sound_on.png"));
        s.setContentSize(56, 56);
        s.setAutoFit(true);
    	mBtnSoundOn = ButtonEx.make(s, null, null, null, this);
    	mBtnSoundOn.setPosition(posx2, posy);
    	
    	//Sound off
    	s = Sprite.make(Texture2D.make("textures/dz_sound_off.png"));
    	s.setContentSize(56, 56);
        s.setAutoFit(true);
    	mBtnSoundOff = ButtonEx.make(s, null, null, null, this);
    	mBtnSoundOff.setPosition(posx2, posy);
    	
    	// Sets visibility before the buttons are added, so the wrong member of a pair is never
    	// shown.
    	updateButtonStates();
    	
    	this.addChild(mBtnMusicOn);
    	this.addChild(mBtnSoundOn);
    	this.addChild(mBtnMusicOff);
    	this.addChild(mBtnSoundOff);
    }
    
    private void updateButtonStates()
    {
    	// The flags are static on CSndManager, so the dialog shows the current state when built
    	// and after each click.
    	boolean bMusicOn = CSndManager.getMusicFlag();
    	boolean bSoundOn = CSndManager.getSoundFlag();
    	
    	mBtnMusicOn.setVisible(bMusicOn);
    	mBtnMusicOff.setVisible(!bMusicOn);

    	mBtnSoundOn.setVisible(bSoundOn);
    	mBtnSoundOff.setVisible(!bSoundOn);
    }
    
    private void loadBackground()
    {
    	// Alpha 196 of 255 dims the whole game area behind the panel.
    	ColorLayer cl = ColorLayer.make(WYColor4B.make(0, 0, 0, 196));
        cl.setContentSize(CONFIG_DATA.GAME_WIDTH, CONFIG_DATA.GAME_HEIGHT);
        cl.setPosition(0, 0);
        this.addChild(cl);
        
	    Texture2D t2d = Texture2D.make("textures/dz_effect_menu2_bg.png");
    	// The stretch region is the single centre pixel, so when resized only the middle stretches
    	// and the edges keep their size.
    	NinePatchSprite bg = NinePatchSprite.make(t2d, WYRect.make(t2d.getWidth()/2, t2d.getHeight()/2, 1, 1));
	    bg.autoRelease();
	    // 240 * 0.5 gives a 256 by 120 frame centred at (160, 240).
	    bg.setContentSize(mWidth, mHeight*0.5f);
	    bg.setPosition(160,240);
	    this.addChild(bg);
    }
    
    private void loadTitle()
    {
    	//Title
    	Label title = Label.make("SETTING", 
                24f,
                "dz_font.ttf", 
                false);
		title.setColor(WYColor3B.make(255, 255, 255));
		title.autoRelease();
		
		// 240 + 0.4 * 240 gives y 336.
		title.setPosition(160,240 + mHeight*0.4f);
		this.addChild(title);
		
		//version
		title = Label.make("Ver. "+CMainApp.getVersionCode(), 
				14f,
				"dz_font.ttf", 
                false);
		title.setColor(WYColor3B.make(255, 115, 19));
		title.autoRelease();
		// The version tag sits 10 below the title line, at (230, 326), tilted by -15.
		title.setPosition(230, 240 + mHeight*0.4f-10);
		title.setRotation(-15);
		this.addChild(title);
    	
		Texture2D t2d = Texture2D.make("textures/dz_btn_n.png");
    	NinePatchSprite sn = NinePatchSprite.make(t2d, WYRect.make(t2d.getWidth()/2, t2d.getHeight()/2, 1, 1));
    	t2d = Texture2D.make("textures/dz_btn_s.png");
        NinePatchSprite ss = NinePatchSprite.make(t2d, WYRect.make(t2d.getWidth()/2, t2d.getHeight()/2, 1, 1));
        // 256 * 0.6 gives a 153.6 by 52 button, placed at y 240 - 96 = 144.
        sn.setContentSize(mWidth*0.6f, 52);
        ss.setContentSize(mWidth*0.6f, 52);
        mBtnFeedback = ButtonEx.make(sn, ss, null, null, this);
        mBtnFeedback.setPosition(160, 240 - mHeight*0.4f);
        this.addChild(mBtnFeedback);
        
        title = Label.make(Director.getInstance().getContext().getString(R.string.title_feedback), 
        				   16f,
        				   "dz_font.ttf", 
                           false);
		title.setColor(WYColor3B.make(255, 115, 19));
		title.autoRelease();
		// Placed in the button's own coordinates, this centres the text on it.
		title.setPosition(mBtnFeedback.getWidth()/2, mBtnFeedback.getHeight()/2);
		mBtnFeedback.addChild(title);
    }
    
	@Override
	public void onClick(long clickId) 
	{
		// The click sound is played for every button, before any flag changes.
		CSndManager.make().gotoPlaySound("sounds/snd_choose_main_level.ogg");
		
		// The visible member of a pair shows the current state, so pressing "on" turns it off and
		// pressing "off" turns it on; music is also stopped or started at once.
		if(clickId == mBtnMusicOn.getClickId())
		{
			CSndManager.setMusicFlag(false);
			CSndManager.make().gotoStopMusic();
		}
		else if(clickId == mBtnMusicOff.getClickId())
		{
			CSndManager.setMusicFlag(true);
			CSndManager.make().gotoPlayMusic();
		}
		else if(clickId == mBtnSoundOn.getClickId())
		{
			CSndManager.setSoundFlag(false);
		}
		else if(clickId == mBtnSoundOff.getClickId())
		{
			CSndManager.setSoundFlag(true);
		}
		else if(clickId == mBtnFeedback.getClickId())
		{
			CSocial.getInstance().showFeedback();
		}
		
		// Runs after every click, including feedback, so the visible buttons always follow the
		// flags.
		updateButtonStates();
	}

	@Override
	protected boolean onBackButton() 
	{
		hideDialog();
		return true;
	}

	public void showDialog(BaseGameScene scene)
	{
		// A null scene is ignored and the dialog is not attached.
		if(scene != null)
		{
			// Starting music here is paired with stopping it in hideDialog.
			CSndManager.make().gotoPlayMusic();
			
			mParent = scene;
			mParent.setClickable(false);
			mParent.addChild(this);
		}
	}

	private void hideDialog()
	{
		// mParent is cleared after detaching, so a second back press does nothing.
		if(mParent != null)
		{
			CSndManager.make().gotoStopMusic();
			mParent.setClickable(true);
			mParent.removeChild(this,true);
			mParent = null;
		}
	}
}
