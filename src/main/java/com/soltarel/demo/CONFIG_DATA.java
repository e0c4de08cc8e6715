/*
 * Gathers the game's fixed settings in one class: screen and layout sizes, level counts, score
 * thresholds, costs and bonuses, a font asset name, and many string keys (K_ prefix) paired by
 * name with default values (V_ prefix). CSndManager, for one, passes K_SETTING_MUSIC with
 * V_SETTING_MUSIC_DEFAULT to CMainApp.mStats.getValueBool. Every member is public static final
 * with a constant initializer, so each is a compile-time constant that Java copies into the
 * classes using it, and those classes must be recompiled after a change. Changing a key's string
 * changes which stored entry is looked up, so values saved under the old string are no longer
 * found.
 */
package com.soltarel.demo;

//配置文件
public class CONFIG_DATA {
	//游戏分辨率
	public static final int   GAME_WIDTH                        = 320;
	/**
	 * Together with GAME_WIDTH this gives a 320 by 480 resolution, a width-to-height ratio of 2 to
	 * 3.
	 */
	public static final int   GAME_HEIGHT                       = 480;

	public static final float GAME_MARGIN_Y                     = 32;
	public static final float GAME_MARGIN_X                     = 0;

	
	public static final int   PREVIEW_AREA_LEN                  = 100;
	/**
	 * Eight blocks of 35 span 280, which leaves 40 of the 320 width; the value is a float, so
	 * products with it are float.
	 */
	public static final float BLOCK_LEN                         = 35 ;
	public static final int   BLOCK_NUM                         = 8 ;
	/**
	 * Eight preview blocks of 11 span 88, which fits inside PREVIEW_AREA_LEN of 100.
	 */
	public static final int   PREVIEW_BLOCK_LEN                 = 11 ;
	
	public static final int   REFRESH_TIMES                     = 3  ;
	
	public static final int   TIME_BONUS_CLEAR                  = 350;

	public static final int   TIME_BONUS_AD                     = 1500;

	
	public static final int   V_COST_PASS_CARD                  = 65 ;

	public static final int   BEGIN_SND_TICKCOUNT               = 10000 ;
	
	public static final int   V_COINS_CHA_BONUS                 = 30 ;
	public static final int   V_COINS_MONKEY_BONUS              = 200 ;

	public static final int   V_COST_PER_LEVEL                  = 2 ;
	public static final int   V_COST_PER_CHA_LEVEL              = 0 ;

	/**
	 * A file name rather than a key; it is held as a String, like the sound paths in CSndManager.
	 */
	public static final String   V_DZ_TYPEFACE                  = "samplefont.ttf";
	
	public static final int   V_TOTAL_LEVEL                     = 400 ;
	
	public static final int BASE_SCORE                  		= 100 ;
	/**
	 * The three star thresholds rise from 6000 to 11000 to 15600, so any score at or above a
	 * higher threshold is also above every lower one.
	 */
	public static final int ONE_STAR_SCORE                 		= 6000 ;
	public static final int TWO_STAR_SCORE                 		= 11000 ;
	public static final int THREE_STAR_SCORE                 	= 15600 ;
	
	/**
	 * V_TOTAL_LEVEL of 400 is an exact multiple of this 100, giving four full groups of 100;
	 * V_CHA_PAGE_LEVEL's 56 does not divide 400.
	 */
	public static final int V_PAGE_LEVEL                        = 100 ;
	public static final int V_CHA_PAGE_LEVEL                    = 56 ;
	

	
	/**
	 * The back key's width, height and both coordinates are all 50, as floats.
	 */
	public static final float V_BACK_KEY_W                      = 50 ;
	public static final float V_BACK_KEY_H                      = 50 ;
	
	public static final float V_BACK_KEY_X                      = 50 ;
	public static final float V_BACK_KEY_Y                      = 50 ;
	
	public static final String K_SCORE                          = "K_SCORE";
	public static final String K_TOTAL_SCORE                    = "K_TOTAL_SCORE";
	/**
	 * Unlike the name, the value has no BASE part and ends in an underscore, so it reads as a
	 * prefix to extend rather than a full key; K_LEVEL_SCORE_BASE and K_IS_CHA_FINISHED_BASE
	 * follow the same pattern.
	 */
	public static final String K_LEVEL_STAR_BASE                = "K_LEVEL_STAR_";
	public static final String K_LEVEL_SCORE_BASE               = "K_LEVEL_SCORE_";
	
	public static final String K_CUR_LEVEL                      = "K_CUR_LEVEL";
	public static final String K_MAIN_LEVEL                     = "K_MAIN_LEVEL";

	
	public static final String K_CUR_ACTIVITY                   = "K_CUR_ACTIVITY";
	
	/**
	 * The stored key is "K_SOUND_ON", not the constant's name; CSndManager reads and writes the
	 * sound switch under this string, so editing it loses the saved setting.
	 */
	public static final String K_SETTING_SOUND                  = "K_SOUND_ON";
	public static final String K_SETTING_MUSIC                  = "K_SETTING_MUSIC";

	
	public static final String K_CUR_CHA_LEVEL                  = "K_CUR_CHA_LEVEL";

	public static final String K_CUR_CHA_HIS_NICK               = "K_CUR_CHA_HIS_NICK";
	public static final String K_CUR_CHA_HIS_EMAIL              = "K_CUR_CHA_HIS_EMAIL";
	public static final String K_CUR_CHA_HIS_TICK               = "K_CUR_CHA_HIS_TICK";
	public static final int V_CUR_CHA_HIS_TICK_DEFAULT          = 0 ;

	public static final String K_CUR_CHA_CHIP_NUM               = "K_CUR_CHA_CHIP_NUM";

	public static final int V_CUR_CHA_CHIP_NUM_DEFAULT          = 0 ;

	public static final String K_CHA_LEVEL_COST_TICK            = "K_CHA_LEVEL_COST_TICK";

	public static final String K_CHA_MY_RANK                    = "K_CHA_MY_RANK";
	public static final int V_CHA_MY_RANK_DEFAULT               = 0 ;
	public static final String K_CUR_CHA_WIN_BONUS              = "K_CUR_CHA_WIN_BONUS";
	public static final String K_CUR_CHA_MY_TICK                = "K_CUR_CHA_MY_TICK";

	public static final String K_PASSED_LEVEL                   = "K_PASSED_LEVEL";

	public static final String K_TIPS_NUM                       = "K_TIPS_NUM";

	public static final String K_FREEZE_NUM                     = "K_FREEZE_NUM";

	public static final String K_RERFRESH_NUM                   = "K_RERFRESH_NUM";

	public static final String K_IS_CHA                         = "K_IS_CHA";
	/**
	 * Also a prefix ending in an underscore, with V_IS_CHA_ENABLE_DEFAULT below as its paired
	 * default.
	 */
	public static final String K_IS_CHA_ENABLE_BASE             = "K_IS_CHA_ENABLE_BASE_";
	public static final String K_IS_CHA_FINISHED_BASE           = "K_IS_CHA_FINISHED_";

	public static final String K_IS_MONKEY                      = "K_IS_MONKEY" ;
	
	/**
	 * Both audio switches default to on; CSndManager uses these only when no value is stored under
	 * K_SETTING_SOUND or K_SETTING_MUSIC.
	 */
	public static final boolean V_SETTING_SOUND_DEFAULT         = true ;
	public static final boolean V_SETTING_MUSIC_DEFAULT         = true ;

	
	public static final int V_MAIN_LEVEL_DEFAULT                = 1 ;
	
	public static final int V_CUR_LEVEL_DEFAULT                 = 1 ;
	public static final boolean V_IS_CHA_DEFAULT                = false ;
	public static final boolean V_IS_CHA_ENABLE_DEFAULT         = false ;

	public static final boolean V_IS_MONKEY_DEFAULT             = true ;

	public static final int V_PASSED_LEVEL_DEFAULT              = 0 ;
	
	public static final int V_CUR_CHA_LEVEL_DEFAULT             = 1 ;
	/**
	 * A fixed nickname returned when K_CUR_CHA_HIS_NICK holds no value.
	 */
	public static final String V_CUR_CHA_HIS_NICK_DEFAULT       = "DouDou" ;
	

	//用户兑换配置
	public static final String V_INTERVAL_USER_EXCHANGE_TICK_DEFAULT = "3600000" ;
	/**
	 * Both keys are prefixes ending in an underscore; the interval default just above is a String,
	 * unlike the int defaults elsewhere, so a reader has to parse it to get a number.
	 */
	public static final String K_LAST_USER_EXCHANGE_TICK_BASE   = "K_LAST_USER_EXCHANGE_TICK_BASE_" ;
	public static final String K_INTERVAL_USER_EXCHANGE_TICK_BASE = "K_INTERVAL_USER_EXCHANGE_TICK_BASE_" ;
	
	//强制更新配置
	public static final String K_FORCE_UN_VERSION = "K_FORCE_UN_VERSION";

	public static final String K_FORCE_UN_DELAYED = "K_FORCE_UN_DELAYED";

	public static final String K_FORCE_UN_LINK = "K_FORCE_UN_LINK";

	public static final String K_FORCE_UN_CODE = "K_FORCE_UN_CODE";

	public static final String K_FORCE_UN_TIPS = "K_FORCE_UN_TIPS";

	//广告调整间隔
	public static final String K_ADVIEW_HIDE_INTERVAL = "adview_hide_interval";

	/**
	 * The ad keys from here on are lowercase with underscores, unlike the upper-case K_ strings
	 * above, so the exact spelling must be kept when looking them up.
	 */
	public static final int V_ADVIEW_HIDE_INTERVAL_DEFAULT = 5;
	
	public static final String K_ADVIEW_TIPS = "adview_tips";

	public static final String V_ADVIEW_TIPS_DEFAULT = "";
	
	public static final String K_ADVIEW_NODES = "adview_nodes";

	public static final String K_ADVIEW_EX_NODES = "adview_ex_nodes";

	public static final String K_AD_PUSH_NODES = "ad_push_nodes";
	
	/**
	 * Default for K_ADVIEW_HIDE_TICK, declared just below; the pair are matched by name only.
	 */
	public static final int V_ADVIEW_HIDE_TICK_DEFAULT = 300000;

	public static final String K_ADVIEW_HIDE_TICK = "adview_hide_tick";

	public static final String K_ADRESULTDLG_AD_CLICKABLE = "K_ADRESULTDLG_AD_CLICKABLE";
	/**
	 * The result dialog's ad is not clickable unless a stored value says otherwise.
	 */
	public static final boolean V_ADRESULTDLG_AD_CLICKABLE_DEFAULT = false;

	public static final String K_ADRESULTDLG_CLICK_ID = "K_ADRESULTDLG_CLICK_ID";
	public static final String K_ADRESULTDLG_AD_HIDE_TICK = "ad_result_dlg_hide_tick";

	/**
	 * The only negative default in this class, unlike the positive tick defaults 300000 and 10000.
	 */
	public static final int V_ADRESULTDLG_AD_HIDE_TICK_DEFAULT = -1;

	
	public static final String K_ENABLE_DOOZII_ADS = "enable_doozii_ads";
	public static final String K_ENABLE_DOOZII_JCTJ = "enable_doozii_jctj";
	public static final String K_ENABLE_VIEWS_ON_AD = "enable_views_on_ad";
	public static final String K_ENABLE_GAME_PAGE_ADVIEW = "enable_game_page_adview";
	public static final String K_ENABLE_RESULT_PAGE_ADVIEW = "enable_result_page_adview";

	public static final String K_ENABLE_PUSH = "enable_push";
	public static final String K_ENABLE_PUSH_KUGUO = "enable_push_kuguo";

	public static final String K_RATE_ME_VERSION = "K_RATE_ME_VERSION";

	/**
	 * Each default here pairs by name with the enable key of the same suffix above; only the ads,
	 * push and second push switches default to true.
	 */
	public static final boolean V_ENABLE_DOOZII_ADS_DEFAULT = true;
	public static final boolean V_ENABLE_DOOZII_JCTJ_DEFAULT = false;
	public static final boolean V_ENABLE_VIEWS_ON_AD_DEFAULT = false;
	public static final boolean V_ENABLE_GAME_PAGE_ADVIEW_DEFAULT = false;
	public static final boolean V_ENABLE_RESULT_PAGE_ADVIEW_DEFAULT = false;
	public static final boolean V_ENABLE_PUSH_DEFAULT = true;
	public static final boolean V_ENABLE_PUSH_KUGUO_DEFAULT = true;


	public static final String K_MS_MIN_LEVEL_TICK = "ms_min_level_tick";
	public static final String K_MS_MAX_LEVEL_TICK = "ms_max_level_tick";
	public static final String K_MS_BONUS = "ms_bonus";

	/**
	 * The minimum of 10000 lies below the maximum of 110000, giving a span of 100000 between them.
	 */
	public static final int V_MS_MIN_LEVEL_TICK_DEFAULT = 10000;
	public static final int V_MS_MAX_LEVEL_TICK_DEFAULT = 110000;
	public static final int V_MS_BONUS_DEFAULT = 1000;

	//社会化项目
	public static final String K_SOCIAL_TYPE = "social_type";
	public static final String V_SOCIAL_TYPE_DEFAULT = "";
	public static final String K_SOCIAL_ITEM_DOUBLE = "ksidouble";
	/**
	 * An int default of 1 for K_SOCIAL_ITEM_DOUBLE, while the other two social item defaults are
	 * booleans set to false.
	 */
	public static final int V_SOCIAL_ITEM_DOUBLE_DEFAULT = 1;
	public static final String K_SOCIAL_ITEM_CLEAR_ADS_EVER = "ksicaever";
	public static final boolean V_SOCIAL_ITEM_CLEAR_ADS_EVER_DEFAULT = false;
	public static final String K_SOCIAL_ITEM_BIG_PRESENT = "K_SOCIAL_ITEM_BIG_PRESENT";
	public static final boolean V_SOCIAL_ITEM_BIG_PRESENT_DEFAULT  = false;
}
