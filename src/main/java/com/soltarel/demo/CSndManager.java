/*
 * Plays the game's sound effects and background music through a single instance that make()
 * creates on first use. The constructor preloads a fixed list of effect files into a map keyed by
 * their path strings and reads the music and sound switches from CMainApp.mStats. The switches are
 * static, so the setters change them for every caller and write them back under the same keys the
 * constructor reads. gotoPlaySound plays a cached effect, creating and caching it first when the
 * path was not preloaded, while gotoStopSound stops an effect already in the cache; music goes
 * through RokonMusic with no cache.
 */
package com.soltarel.demo;

import com.obmerel.core.common.RokonAudio;
import com.obmerel.core.common.RokonMusic;
import com.obmerel.core.common.SoundFile;
import com.obmerel.facade.CMainApp;

import java.util.HashMap;

public class CSndManager {
	public static final String TAG = "CSndManager" ;
	/**
	 * Set on the first make() call and returned on each later one.
	 */
	private static CSndManager mInstance = null;

	
	// 音乐
	public static final String V_MUSIC_BG = "sounds/music_bg.ogg";

	// 音效
	private static final String V_SND_DIR = "sounds/";

	public static final String V_SND_CLICKED = "sounds/snd_clicked.ogg"; //点击

	/**
	 * Holds the same path as V_SND_PASSED_STAR_1, so both names share one cache entry and play the
	 * same file.
	 */
	public static final String V_SND_PASSED_STAR_0 = "sounds/snd_passed_star_1.ogg"; // 过关星级
	
	public static final String V_SND_PASSED_STAR_1 = "sounds/snd_passed_star_1.ogg"; // 过关星级
	public static final String V_SND_PASSED_STAR_2 = "sounds/snd_passed_star_2.ogg"; // 过关星级
	public static final String V_SND_PASSED_STAR_3 = "sounds/snd_passed_star_3.ogg"; // 过关星级

	public static final String V_SND_FAILED = "sounds/snd_failed.ogg"; // 过关失败

	public static final String V_SND_REFRESH = "sounds/snd_refresh.ogg"; // 刷新

	public static final String V_SND_LEVEL_CHANGE = "sounds/snd_level_change.ogg"; // 两关更换
	
	public static final String V_SND_TICKCOUNT = "sounds/snd_tickcount.ogg";
	public static final String V_SND_EXCHANGE = "sounds/snd_exchange.ogg";
	public static final String V_CHOOSE_MAIN_LEVEL = "sounds/snd_choose_main_level.ogg";

	public static final String V_SND_CHOOSE = "sounds/snd_choose.ogg";
	public static final String V_SND_DISAPPEAR = "sounds/snd_disappear.ogg";
	public static final String V_SND_ITEM = "sounds/snd_item.ogg";
	public static final String V_SND_ALARM = "sounds/snd_alarm.ogg";

	public static final String V_SND_MOVE_BRICKS = "sounds/snd_move_bricks.ogg";
	public static final String V_SND_BLOCK = "sounds/snd_block.ogg";
	/**
	 * Indexes 0 to 4 are valid; loadSoundFile preloads all five, and any higher index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String[] V_SND_COMBO = {
		"sounds/snd_combo1.ogg",
		"sounds/snd_combo2.ogg",
		"sounds/snd_combo3.ogg",
		"sounds/snd_combo4.ogg",
		"sounds/snd_combo5.ogg"
	};
	
	public static final String V_SND_READY = "sounds/snd_ready.ogg";
	public static final String V_SND_NUM_CHANGE = "sounds/snd_num_change.ogg";
	public static final String V_SND_HORN = "sounds/snd_horn.ogg";
	/**
	 * loadSoundFile does not preload this path, nor V_SND_LEVEL_CHANGE, V_CHOOSE_MAIN_LEVEL,
	 * V_SND_MOVE_BRICKS or V_SND_BLOCK; each is created on its first gotoPlaySound call.
	 */
	public static final String V_SND_PAUSE = "sounds/snd_pause.mp3";
	public static final String V_SND_SCENE_MOVE = "sounds/snd_scene_move.ogg";
	
	/**
	 * Starts true and is replaced from mStats in the constructor, so until make() has run it reads
	 * true whatever setting is stored.
	 */
	private static boolean mMusicOn = true;

	
	private static boolean mSoundOn = true;

	private RokonAudio mAudio = new RokonAudio();

	/**
	 * Keys are the exact path strings, so a caller must pass the same string that was cached, or a
	 * second SoundFile is created.
	 */
	private HashMap<String, SoundFile> mSounds = new HashMap<String, SoundFile>();

	public static CSndManager make() {
		if (mInstance == null) {
			mInstance = new CSndManager();
		}
		return mInstance;
	}

	/**
	 * 背景音乐设置开关
	 * 
	 * @param flag
	 */
	public static void setMusicFlag(boolean flag) {
		mMusicOn = flag;
		// Stores the flag under the key the constructor reads; music already playing keeps playing
		// until gotoStopMusic is called.
		CMainApp.mStats.setValueBool(CONFIG_DATA.K_SETTING_MUSIC, flag);
	}

	public static boolean getMusicFlag() {
		return mMusicOn;
	}

	/**
	 * 音效设置开关
	 * 
	 * @param flag
	 */
	public static void setSoundFlag(boolean flag) {
		mSoundOn = flag;
		// Turning sound off blocks later gotoPlaySound calls only; effects already playing go on.
		CMainApp.mStats.setValueBool(CONFIG_DATA.K_SETTING_SOUND, flag);
	}

	public static boolean getSoundFlag() {
		return mSoundOn;
	}

	/**
	 * 初始化各种信息
	 */
	private CSndManager() {
		// The field initializer has already created an empty map, so on a new instance this branch
		// always loads.
		if (mSounds == null || mSounds.isEmpty()) {
			loadSoundFile();
		} // if

		mMusicOn = CMainApp.mStats.getValueBool(
				CONFIG_DATA.K_SETTING_MUSIC, CONFIG_DATA.V_SETTING_MUSIC_DEFAULT);
		
		mSoundOn = CMainApp.mStats.getValueBool(
				CONFIG_DATA.K_SETTING_SOUND, CONFIG_DATA.V_SETTING_SOUND_DEFAULT);

	}

	/**
	 * 加载各种音乐背景和音效文件
	 */
	private void loadSoundFile() {
		if(mSounds == null) {
			mSounds = new HashMap<String, SoundFile>() ;
		}
		
		// Clearing first means a reload replaces every entry rather than adding to the old ones.
		mSounds.clear() ;
		
		SoundFile sf = null;

		sf = mAudio.createSoundFile(V_SND_CLICKED);
		mSounds.put(V_SND_CLICKED, sf);

		sf = mAudio.createSoundFile(V_SND_PASSED_STAR_1);
		mSounds.put(V_SND_PASSED_STAR_1, sf);
		sf = mAudio.createSoundFile(V_SND_PASSED_STAR_2);
		mSounds.put(V_SND_PASSED_STAR_2, sf);
		sf = mAudio.createSoundFile(V_SND_PASSED_STAR_3);
		mSounds.put(V_SND_PASSED_STAR_3, sf);
		sf = mAudio.createSoundFile(V_SND_FAILED);
		mSounds.put(V_SND_FAILED, sf);
		sf = mAudio.createSoundFile(V_SND_REFRESH);
		mSounds.put(V_SND_REFRESH, sf);
		sf = mAudio.createSoundFile(V_SND_EXCHANGE);
		mSounds.put(V_SND_EXCHANGE, sf);
		
		sf = mAudio.createSoundFile(V_SND_TICKCOUNT);
		mSounds.put(V_SND_TICKCOUNT, sf);
		
		sf = mAudio.createSoundFile(V_SND_CHOOSE);
		mSounds.put(V_SND_CHOOSE, sf);
		
		sf = mAudio.createSoundFile(V_SND_DISAPPEAR);
		mSounds.put(V_SND_DISAPPEAR, sf);
		
		sf = mAudio.createSoundFile(V_SND_ITEM);
		mSounds.put(V_SND_ITEM, sf);
		
		sf = mAudio.createSoundFile(V_SND_ALARM);
		mSounds.put(V_SND_ALARM, sf);
		
		sf = mAudio.createSoundFile(V_SND_NUM_CHANGE);
		mSounds.put(V_SND_NUM_CHANGE, sf);
		
		// Preloads all five combo paths in array order.
		for(int i=0; i<V_SND_COMBO.length; i++) {
			sf = mAudio.createSoundFile(V_SND_COMBO[i]);
			mSounds.put(V_SND_COMBO[i], sf);
		}
		
		
		sf = mAudio.createSoundFile(V_SND_READY);
		mSounds.put(V_SND_READY, sf);
		
		sf = mAudio.createSoundFile(V_SND_HORN);
		mSounds.put(V_SND_HORN, sf);
		
		sf = mAudio.createSoundFile(V_SND_SCENE_MOVE);
		mSounds.put(V_SND_SCENE_MOVE, sf);
		
	}

	/**
	 * 背景音乐播放
	 */
	public void gotoPlayMusic() {
		// With music off this does nothing, and it also leaves a track that is already playing
		// untouched.
		if (mMusicOn)
			RokonMusic.play(V_MUSIC_BG, true);
	}// fn

	/**
	 * 背景音乐停止
	 */
	public void gotoStopMusic() {
		RokonMusic.stop();
	}// fn

	/**
	 * 音效播放
	 * 
	 * @param snd
	 */
	public void gotoPlaySound(String snd) {
		if (mSoundOn == true) {
			SoundFile sf = null;
			String sndFile = snd;
			// An uncached path is created and stored now so later calls reuse it; if
			// createSoundFile returns null, the null stays stored, containsKey stays true, and the
			// check below skips playing.
			if (mSounds != null && mSounds.containsKey(sndFile) == false) {
				sf = mAudio.createSoundFile(sndFile);
				mSounds.put(sndFile, sf);
			} // if

			if (mSounds != null && mSounds.get(sndFile) != null) {
				sf = mSounds.get(sndFile);
				sf.play();
			} // if
		} // if
	}// fn

	/**
	 * 停止音效
	 * 
	 * @param snd
	 */
	public void gotoStopSound(String snd) {
		SoundFile sf = null;
		String sndFile = snd;
		// Only cached paths can be stopped; an unknown path is ignored rather than created, and
		// mSoundOn is not checked.
		if (mSounds != null && mSounds.containsKey(sndFile) == true) {
			sf = mSounds.get(sndFile);
			if (sf != null) {
				// Stops through the sound pool by the stream's id; a file with no audio stream is
				// left alone.
				if (sf.getAudioStream() != null)
					mAudio.getSoundPool().stop(sf.getAudioStream().getId());
			} // if
		} // if

	}// fn

}// C
