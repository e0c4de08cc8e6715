/*
 * Hosts the game's GL surface and a banner ad area, and routes the rest of the game's scene
 * changes and dialogs through static methods that share static state: the current scene, the
 * handler and the call counters. onCreate builds the layout, sets up the engine's scaling, shows
 * the home scene and starts a two-minute ad refresh loop. Static calls reach UI work either by
 * posting a Runnable to the current activity or by sending a message to SceneHandler, whose
 * handler methods then change this activity's views. Each scene switch replaces the Director's
 * scene and stores it in mGameScene, which the dialog and lifecycle methods then use.
 */
package com.soltarel.demo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.soltarel.cha_game.ChaChooseUserDlg;
import com.soltarel.cha_game.ChaLevelSelectDlg;
import com.soltarel.cha_game.ChaResultLoseDialog;
import com.soltarel.cha_game.ChaResultWinDialog;
import com.soltarel.cha_game.ChaSceneChallenge;
import com.soltarel.game.BaseGameScene;
import com.soltarel.game.GameScene;
import com.soltarel.game.PauseDialog;
import com.soltarel.game.ResultLoseDialog;
import com.soltarel.game.ResultWinDialog;
import com.soltarel.game.SceneHome;
import com.soltarel.game.SceneMainLevel;
import com.soltarel.game.SceneMode;
import com.soltarel.game.SceneSubLevel;
import com.soltarel.game.SettingDialog;
import com.soltarel.game.TransColorFade;
import com.soltarel.linker.R;
import com.soltarel.offer.AdOfferNoCoinsDlg;
import com.soltarel.social.CSocial;
import com.obmerel.core.common.MyLog;
import com.obmerel.facade.AdInterstitial;
import com.obmerel.facade.AdLayout;
import com.obmerel.facade.AdPusher;
import com.obmerel.facade.CBaseActivity;
import com.obmerel.facade.CCommonDlg;
import com.obmerel.facade.CMainApp;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.opengl.WYGLSurfaceView;
import com.wiyun.engine.types.WYRect;

public class GameActivity extends CBaseActivity{
	private static final String TAG = "GameActivity";
	static {
		// Runs once when the class is first initialized, so the native engine is loaded before
		// onCreate creates any engine object.
		System.loadLibrary("wiengine");
		System.loadLibrary("wiengine_binding");
	}
	/**
	 * Static so the static goto* methods can reach it; it stays null until the first onCreate, and
	 * until then their messages are dropped.
	 */
	private static SceneHandler mHandler=null;
	static BaseGameScene mGameScene = null;
	/**
	 * Stays -1 until resetLayout reads the setting; while it is not positive, gotoShowInterstitial
	 * does nothing.
	 */
	private static int S_ADVIEW_HIDE_INTERVAL = -1;
	private static int mShowInterstitialIndex = 0;
	private static int mShowRateDialogIndex = 0;
	/**
	 * Set by the first gotoExit and cleared by every scene switch, so exiting takes two
	 * back-to-back gotoExit calls with no scene change between them.
	 */
	private static boolean mExitFlag = false;
	private static final int S_ADVIEW_SCHEDULE_MILLS = 120000; //2 Minutes

	private static final int MSG_GOTO_CLEAR_ADVIEW = 1000;
	private static final int MSG_GOTO_EXIT = 1001;
	private static final int MSG_GOTO_SHOW_ADVIEW = 1002;
	private static final int MSG_ADVIEW_SCHEDULE = 1003;
	protected WYGLSurfaceView mGLView;
	private RelativeLayout mAdContainer = null;
	private TextView mAdViewTips = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.game_panel);
		// Created before resetLayout and startAdviewSchedule because both use it; built on the UI
		// thread, so its messages are handled there.
		mHandler = new SceneHandler();
		resetLayout();
		resetGame(); 
		startAdviewSchedule();
		CSocial.getInstance().initSocial();
	}


	/**
	 * Shows an ad on the first call and then on every S_ADVIEW_HIDE_INTERVAL-th call. With an
	 * interval of 3, the counter goes 0 (show, reset, then 1), 1, 2, 3 (show again), so calls 1, 4
	 * and 7 show ads. The counter is only touched inside the Runnable on the UI thread.
	 */
	public static void gotoShowInterstitial() {
		if(S_ADVIEW_HIDE_INTERVAL > 0 && CMainApp.mStats.getValueBool("ksicaever", false) != true){
			final Activity act = CMainApp.getCurActivity();
			if (act != null) 
				act.runOnUiThread(new Runnable(){
					public void run() {
						if(mShowInterstitialIndex % S_ADVIEW_HIDE_INTERVAL == 0){ 
							AdInterstitial.sharedInstance().showAd();
							mShowInterstitialIndex = 0;
						}
						mShowInterstitialIndex++;
					}        		
				});
		}
	}

	/**
	 * Only every third call goes on; for example, calls 1 and 2 just count and call 3 resets the
	 * counter and checks the version. The prompt appears only while the stored version differs
	 * from the current version code.
	 */
	public static void gotoShowRateDialog(){
		mShowRateDialogIndex++;
		if(mShowRateDialogIndex % 3 == 0 ){
			mShowRateDialogIndex = 0;
			int rateMeVer = CMainApp.mStats.getValueInt("K_RATE_ME_VERSION", 0); 
			if(rateMeVer != CMainApp.getVersionCode()){
				final Activity act = CMainApp.getCurActivity();
				if (act != null) 
					act.runOnUiThread(new Runnable(){
						public void run() {
							CCommonDlg dlg = new CCommonDlg(act, true, false);
			    			dlg.setMessage(act.getString(R.string.msg_rate_me));
			    			dlg.setPositiveButton(R.string.msg_rate_me_ok, new DialogInterface.OnClickListener() {
				    			public void onClick(DialogInterface arg0, int arg1) { 
				    				// Goto Google Play
				    				
				    				CMainApp.mStats.setValueInt("K_RATE_ME_VERSION", CMainApp.getVersionCode());
				    				// The version is stored before launching, so tapping OK stops
				    				// the prompt until the version code changes, even if no app
				    				// can open the market link. In that case the exception is
				    				// caught and only printed. Cancel stores nothing, so the
				    				// prompt can come back.
				    				Uri uri = Uri.parse("market://details?id=" + act.getPackageName());
				    				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				    				
				    				try {
				    					act.startActivity(goToMarket);
				    				}catch(Exception e){
				    					e.printStackTrace();
				    				}
				    			}
				    		});
			    			dlg.setNegativeButton(R.string.msg_rate_me_cancel, null);
			    			dlg.show();
			    			// Makes back and outside taps leave the dialog open, so the user has
			    			// to choose one of its two buttons.
			    			dlg.setCancelable(false); 
						}        		
					});	
			}
		}
	}

	/**
	 * Posts one delayed message; doAdviewSchedule re-posts it each time, which turns this into a
	 * loop.
	 */
	private void startAdviewSchedule() {
		if(mHandler != null)
			mHandler.sendEmptyMessageDelayed(MSG_ADVIEW_SCHEDULE,
					S_ADVIEW_SCHEDULE_MILLS);
	}

	/**
	 * Re-posts itself every 120000 ms whatever the visibility, so the chain keeps going until
	 * onDestroy removes it. A fresh ad is requested only while the container is visible.
	 */
	private void doAdviewSchedule() {
		if(mAdContainer != null && mAdContainer.getVisibility() == View.VISIBLE){
			AdLayout al = (AdLayout) mAdContainer.findViewById(R.id.adview);
			if (al != null)
				al.requestFreshAd();
		}
		startAdviewSchedule();
	}

	private void resetLayout(){
		// The container is shown only when the ksicaever stat is false and this setting is true;
		// in every other case it starts invisible.
		boolean enableAdview = CMainApp.mSetting.getValueBool("enable_game_page_adview", false);
		String adviewTips = CMainApp.mSetting.getValueStr("adview_tips", "");
		mAdContainer = (RelativeLayout) findViewById(R.id.ad_container);
		mAdViewTips = (TextView) findViewById(R.id.adview_tips);
		mAdViewTips.setText(adviewTips);

		if(CMainApp.mStats.getValueBool("ksicaever", false) == true){
			mAdContainer.setVisibility(View.INVISIBLE);
		}else{ //normal user
			if(enableAdview){
				mAdContainer.setVisibility(View.VISIBLE);
			}else{
				mAdContainer.setVisibility(View.INVISIBLE);
			}
		}
		View gamePageAdviewClose = findViewById(R.id.game_page_adview_close); 
		gamePageAdviewClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hides the banner for this many milliseconds, then asks to show it again; a value
				// of zero or less leaves it as it is.
				long adviewHideTick = CMainApp.mSetting.getValueInt("adview_hide_tick", CONFIG_DATA.V_ADVIEW_HIDE_TICK_DEFAULT);
				tryHideAdview(adviewHideTick);  
				CSocial.getInstance().showItemBox("100002");
			} 
		});
		// Read here, so interstitials stay off until onCreate has run at least once.
		S_ADVIEW_HIDE_INTERVAL = CMainApp.mSetting.getValueInt("adview_hide_interval", CONFIG_DATA.V_ADVIEW_HIDE_INTERVAL_DEFAULT);

		// The engine draws into this view, which is added into ll_content below the layout's other
		// children.
		mGLView = new WYGLSurfaceView(this);
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_content);
		ll.addView(mGLView);
	}

	/**
	 * Clears the banner at once, then sends a delayed show message. For example, with a tick of
	 * 30000 the banner comes back after 30 s, but only if doShowAdview's checks still pass then.
	 */
	protected static void tryHideAdview(final long tick) {
		if(tick >0){
			final Activity act = CMainApp.getCurActivity();
			if (act != null) 
				act.runOnUiThread(new Runnable(){  
					@Override
					public void run() {
						gotoClearAdview();
						if(mHandler != null)
							mHandler.sendEmptyMessageDelayed(MSG_GOTO_SHOW_ADVIEW, tick);
					}        		
				});
		}
	}

	private void resetGame(){
		Director.getInstance().setDisplayFPS(false); 

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		MyLog.e(TAG,dm.toString());
		Director.setDefaultInDensity(dm.density);  
		// Scale mode 1 with the base size makes the scenes lay out in CONFIG_DATA.GAME_WIDTH x
		// GAME_HEIGHT units whatever the screen size.
		Director.getInstance().setScaleMode(1);
		Director.getInstance().setBaseSize(CONFIG_DATA.GAME_WIDTH, CONFIG_DATA.GAME_HEIGHT);

		int nLevel = CMainApp.mStats.getValueInt("K_LEVEL", 1) ;
		// K_LEVEL is read as one more than a level. For example, K_LEVEL 5 with K_PASSED_LEVEL 3
		// gives nLevel 4, raises K_PASSED_LEVEL to 4 and zeroes K_LEVEL. With the default of 1, or
		// a stored 0, nothing changes.
		if(--nLevel > 0){
			int nPassedLevel = CMainApp.mStats.getValueInt("K_PASSED_LEVEL", CONFIG_DATA.V_PASSED_LEVEL_DEFAULT) ;
			if(nPassedLevel < nLevel){
				CMainApp.mStats.setValueInt("K_PASSED_LEVEL", nLevel);
 
			}
			CMainApp.mStats.setValueInt("K_LEVEL", 0); 
		}
		gotoHomeScene(); 
	}

	public static void gotoHomeScene() {
		mExitFlag = false;
		mGameScene = new SceneHome();
		// Home and mode switch with no transition, while the switches below wrap the new scene in
		// TransColorFade.
		Director.getInstance().replaceScene(mGameScene);
		mGameScene.autoRelease(true);
	}

	public static void gotoModeScene() {
		mExitFlag = false;
		mGameScene = new SceneMode();
		Director.getInstance().replaceScene(mGameScene);
		mGameScene.autoRelease(true);
	}

	public static void gotoSubLevelScene(){
		mExitFlag = false;
		mGameScene =  new SceneSubLevel();
		Director.getInstance().replaceScene(TransColorFade.getTransition(mGameScene));
		mGameScene.autoRelease(true);		
	}

	public static void gotoMainLevelScene(){
		mExitFlag = false;
		mGameScene =  new SceneMainLevel();
		Director.getInstance().replaceScene(TransColorFade.getTransition(mGameScene));
		mGameScene.autoRelease(true);		
	}

	static public void gotoGamePageScene(){
		mExitFlag = false;
		mGameScene =  new GameScene();
		Director.getInstance().replaceScene(TransColorFade.getTransition(mGameScene));
		mGameScene.autoRelease(true);
	}

	static public void gotoChallengeGameScene() {
		mExitFlag = false;
		mGameScene =  new ChaSceneChallenge();
		Director.getInstance().replaceScene(TransColorFade.getTransition(mGameScene));
		mGameScene.autoRelease(true);
	}

	/**
	 * Each dialog is drawn over the current scene, and nothing happens when no scene exists yet.
	 */
	public static void gotoShowSettingDlg(){
		if(mGameScene != null)
			SettingDialog.make_2().showDialog(mGameScene);
	}

	public static void gotoShowPauseDlg() {
		// Skipped while a pause dialog is already up, so repeated pause triggers do not stack
		// dialogs.
		if(mGameScene != null && !PauseDialog.isDialogShowing()){
			PauseDialog.make_2().showDialog(mGameScene);
		}
	}

	public static void gotoShowResultWinDialog() {
		if(mGameScene != null)
			ResultWinDialog.make_2().showDialog(mGameScene);
	}

	public static void gotoShowResultLoseDialog() {
		if(mGameScene != null)
			ResultLoseDialog.make_2().showDialog(mGameScene);
	}

	public static void gotoShowChaResultWinDialog() {
		if(mGameScene != null)
			ChaResultWinDialog.make_2().showDialog(mGameScene);
	}

	public static void gotoShowChaResultLoseDialog() {
		if(mGameScene != null)
			ChaResultLoseDialog.make_2().showDialog(mGameScene);
	}

	public static void gotoClearAdview() {
		// Goes through the handler so the view change runs on the thread that created mHandler,
		// whatever thread calls this.
		if(mHandler != null)
			mHandler.sendEmptyMessage(MSG_GOTO_CLEAR_ADVIEW);
	}

	private void doClearAdview() {
		mAdContainer.setVisibility(View.INVISIBLE);
	}	

	public static void gotoShowAdview() {
		if(mHandler != null)
			mHandler.sendEmptyMessage(MSG_GOTO_SHOW_ADVIEW);
	}

	private void doShowAdview() {
		// Shows the banner only if both the stat and the setting named ksicaever are false and the
		// page ad setting is true; otherwise the visibility is left unchanged.
		if(CMainApp.mStats.getValueBool("ksicaever", false) != true){
			boolean ksicaever = CMainApp.mSetting.getValueBool("ksicaever", false);
			if(ksicaever != true){ //normal user
				boolean enableAdview = CMainApp.mSetting.getValueBool("enable_game_page_adview", false);
				if(enableAdview){
					mAdContainer.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public static void gotoExit() {
		if(mHandler != null)
			mHandler.sendEmptyMessage(MSG_GOTO_EXIT);
	}

	private void doExit() {
		// The first call only shows the toast and, if enable_push is true, requests a push; the
		// second call finishes the activity.
		if(!mExitFlag ){
			mExitFlag = true;
			Toast.makeText(this, R.string.exit_tips, Toast.LENGTH_SHORT).show();
			if(CMainApp.mSetting.getValueBool("enable_push", true))
				AdPusher.requestFreshPush(this);
		}else{
			finish();
		}
	}

	@Override
	protected void onPause() {
		// Music and the Director stop before the scene is told to pause, and onResume restarts
		// them in the same order.
		CSndManager.make().gotoStopMusic();
		Director.getInstance().pause();
		if(mGameScene != null)
			mGameScene.onPause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		MyLog.i(TAG, "onResume");
		CSndManager.make().gotoPlayMusic();
		Director.getInstance().resume();
		if(mGameScene != null)
			mGameScene.onResume();
		super.onResume();
	}

	/**
	 * Adds K_LEVEL_SCORE_1 up to K_LEVEL_SCORE_n, where n is K_PASSED_LEVEL. For example, n=3 with
	 * scores 10, 20 and 30 returns 60, and n of 0 or less returns 0.
	 */
	public static int getTotalScore() {
		int nPassedLevel = CMainApp.mStats.getValueInt("K_PASSED_LEVEL", CONFIG_DATA.V_PASSED_LEVEL_DEFAULT) ;
		int sum = 0;
		for(int i=1; i <= nPassedLevel; i++){
			 sum += CMainApp.mStats.getValueInt("K_LEVEL_SCORE_" + i, 0) ;
			
		}
		return sum;
	}
	
	/**
	 * Cell rectangle on a grid of cells nx wide and ny high. For example, x=2, y=1, nx=32, ny=48 gives origin
	 * (64,48) and size 32x48.
	 */
	public static WYRect frameAt(int x, int y, float nx, float ny) {
		return WYRect.make(x * nx, y * ny, nx, ny);
	}

	/**
	 * Non-static, so its do* calls act on the views of the activity that created it, and the
	 * default Handler() constructor ties it to the UI thread's looper.
	 */
	private class SceneHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GOTO_CLEAR_ADVIEW:
				doClearAdview();
				break;
			case MSG_GOTO_EXIT:
				doExit();
				break;
			case MSG_GOTO_SHOW_ADVIEW:
				doShowAdview();
				break;
			case MSG_ADVIEW_SCHEDULE:
				doAdviewSchedule();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the refresh loop so it no longer reaches this activity after destroy; other
		// pending messages are not removed.
		if(mHandler != null)
			mHandler.removeMessages(MSG_ADVIEW_SCHEDULE);
		super.onDestroy();
	}
	
	public static void ShowChaLevelSelectDlg(){
 
		// The showing check runs on the calling thread, before the dialog is built on the UI
		// thread.
		if(!ChaLevelSelectDlg.isDialogShowing()){
			final Activity act = CMainApp.getCurActivity();
			act.runOnUiThread(new Runnable() {
				public void run() {
					ChaLevelSelectDlg dlg = new ChaLevelSelectDlg(act, R.style.Theme_CustomActivity);
					dlg.show();
				}
			});
		}
	}
	public static void ShowChaChooseUserDlg(final ChaChooseUserDlg.IChaChooseUserListener listener){
		
		if(!ChaChooseUserDlg.isDialogShowing()){
			final Activity act = CMainApp.getCurActivity();
			act.runOnUiThread(new Runnable() {
				public void run() {
					ChaChooseUserDlg dlg = new ChaChooseUserDlg(act, R.style.Theme_CustomDialog, listener);
					dlg.show();
				}
			});
		}
	}
	/**
	 * costCoins is captured by the Runnable and passed to the dialog unchanged.
	 */
	public static void ShowAdOfferNoCoinsDlg(final int costCoins){
		
		if(!AdOfferNoCoinsDlg.isDialogShowing()){
			final Activity act = CMainApp.getCurActivity();
			act.runOnUiThread(new Runnable() {
				public void run() {
					AdOfferNoCoinsDlg dlg = new AdOfferNoCoinsDlg(act, R.style.Theme_CustomDialog, costCoins);
					dlg.show();
				}
			});
		}
	}
	/**
	 * No showing check here, so each call adds another dialog.
	 */
	public static void showCancelChaDlg() {
		final Activity act = CMainApp.getCurActivity();
		act.runOnUiThread(new Runnable() {
			public void run() {
				 CCommonDlg dlg = new CCommonDlg(act, true, true);
    			 dlg.setPositiveButton(act.getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
    				 public void onClick(DialogInterface arg0, int arg1) { 
    					 // The cast needs the current scene to be a ChaSceneChallenge whenever Yes
    					 // is tapped.
    					 if(mGameScene != null)
    						 ((ChaSceneChallenge) mGameScene).onClickCancel();
    				 }
    			 });
    			 dlg.setNegativeButton(act.getResources().getString(android.R.string.no), null);
    			 dlg.setMessage(act.getResources().getString(R.string.msg_cancel_cha));
    			 dlg.show();
			}
		});
	} 
}
