/*
 * Singleton that links the game to a remote social server over HTTP. initSocial replays a stored
 * login and rechecks a stored flag, and the other methods submit scores, report rank changes,
 * fetch the latest horn message and open the social dialogs. Credentials move from DZSocialStats
 * into CMainApp.mSetting under param1/param2, and getUserId/getUserPass read them from there.
 * Every request builds an IHttpRequest with fixed params, appends a path to
 * getRemoteConfigUrl(1008) and handles the reply in a callback. Rank and horn calls are throttled
 * by timestamps held in this instance, and UI work is posted to the current activity's UI thread.
 */
package com.soltarel.social;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.soltarel.demo.CSndManager;
import com.soltarel.demo.GameActivity;
import com.soltarel.linker.R;
import com.obmerel.core.common.CPluginManager;
import com.obmerel.core.common.CUtility;
import com.obmerel.core.common.MyLog;
import com.obmerel.core.idl.IHttpService;
import com.obmerel.facade.CMainApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only instance is mInstance, built eagerly; the private constructor stops any other from
 * being created.
 */
public class CSocial implements ISocial {
	private static final String TAG = "CSocial";
	
	/**
	 * 设置项
	 */
	private static final String K_SETTING_LOGIN = "K_SETTING_LOGIN";
	
	/**
	 * 设置项默认值
	 */
	private static final boolean V_SETTING_LOGIN_DEFAULT = false;
	
	/**
	 * 登录状态
	 */
	public static final int LOGIN_STATE_NULL = 0;
	/**
	 * State moves from NULL to LOGGING only when doInitLogin finds a stored email in valid format,
	 * then to SUCC or FAIL through setLogin.
	 */
	public static final int LOGIN_STATE_LOGGING = 1;
	public static final int LOGIN_STATE_SUCC = 2;
	public static final int LOGIN_STATE_FAIL = 3;
	
	/**
	 * 道具类ID、名称与图标，静态定义对应的文字描述
	 */
	private static final int MAX_DURATION = 10 * 60 * 1000;	// 最大播放时长：10分钟
	/**
	 * Sent as gameid by the login, score, rank and horn requests.
	 */
	public static final String GAME_ID = "104";
	public static final String DZ_ITEM_1 = "100001";
	public static final String DZ_ITEM_2 = "100002";
	public static final String DZ_ITEM_3 = "100003";
	public static final String DZ_ITEM_4 = "110104";
	public static final String DZ_ITEM_5 = "110105";
	public static final String DZ_ITEM_6 = "110106";
	public static final String DZ_ITEM_7 = "110107";
	public static final String DZ_ITEM_8 = "110408";
	public static final String DZ_ITEM_9 = "110409";
	public static final String DZ_ITEM_10= "110110";
	public static final String DZ_ITEM_11= "110111";
	public static final String DZ_ITEM_12= "110112";
	public static final String DZ_ITEM_13= "110413";
	public static final float DZ_ZERO = (float)0.001;
	/**
	 * Each row holds four strings in fixed order: item id, string resource id as text, drawable
	 * resource id as text, and a label; the resource ids must be parsed back to int before use.
	 */
	public static final String[][] DZ_ITEM_NODE_IDs= {
			{DZ_ITEM_1, String.valueOf(R.string.DZ_ITEM_1), String.valueOf(R.drawable.dz_ads_cancel), "去广告卡"},	// DZ_ITEM_1
			{DZ_ITEM_2, String.valueOf(R.string.DZ_ITEM_2), String.valueOf(R.drawable.dz_ads_close), "去广告卡(永久)"},	// DZ_ITEM_2
			{DZ_ITEM_3, String.valueOf(R.string.DZ_ITEM_3), String.valueOf(R.drawable.dz_speaker), "大喇叭"},	// DZ_ITEM_3
			{DZ_ITEM_4, String.valueOf(R.string.DZ_ITEM_4), String.valueOf(R.drawable.dz_get_coins), "金币卡"},	// DZ_ITEM_4
			{DZ_ITEM_5, String.valueOf(R.string.DZ_ITEM_5), String.valueOf(R.drawable.dz_unlock), "过关卡"},	// DZ_ITEM_5
			{DZ_ITEM_6, String.valueOf(R.string.DZ_ITEM_6), String.valueOf(R.drawable.dz_double), "双倍卡"},	// DZ_ITEM_6
			{DZ_ITEM_7, String.valueOf(R.string.DZ_ITEM_7), String.valueOf(R.drawable.dz_big_present), "超值礼包"},	// DZ_ITEM_7
			{DZ_ITEM_8, String.valueOf(R.string.DZ_ITEM_8), String.valueOf(R.drawable.dz_item_tips), "刷新卡"},	// DZ_ITEM_8
			{DZ_ITEM_9, String.valueOf(R.string.DZ_ITEM_9), String.valueOf(R.drawable.dz_item_refresh), "帮助卡"},	// DZ_ITEM_9
			{DZ_ITEM_10, String.valueOf(R.string.DZ_ITEM_10), String.valueOf(R.drawable.dz_coin_s), "小金币卡"},	// DZ_ITEM_10
			{DZ_ITEM_11, String.valueOf(R.string.DZ_ITEM_11), String.valueOf(R.drawable.dz_coin_h), "大金币卡"},	// DZ_ITEM_11
			{DZ_ITEM_12, String.valueOf(R.string.DZ_ITEM_12), String.valueOf(R.drawable.dz_guagua), "刮刮乐"},	// DZ_ITEM_12
			{DZ_ITEM_13, String.valueOf(R.string.DZ_ITEM_13), String.valueOf(R.drawable.dz_logo), "冻结卡"},	// DZ_ITEM_13
	};
	
	/**
	 * 提交间隔与当前的最高排名
	 */
	private static final long MS_SUBMIT_INTERVAL = 10 * 60 * 1000;	// 10分钟
	private static final long MS_LATEST_HORN_INTERVAL = 10 * 60 * 1000;	// 10分钟
	/**
	 * Zero means no rank has been received yet in this process; doShowUserRank compares each new
	 * rank against it.
	 */
	private int mCurRank = 0;
	/**
	 * Starts at 0, so the first doShowUserRank always makes a real request, because the current
	 * time minus 0 far exceeds ten minutes.
	 */
	private long mLastSubmitTick = 0;
	/**
	 * Starts at 0 for the same reason, so the first doShowLatestHorn always fetches.
	 */
	private long mLatestHornTick = 0;
	
	/**
	 * 登录状态
	 */
	private int mLoginState = LOGIN_STATE_NULL;
	
	/**
	 * 共享实例，该实例在启动时刻就初始化了。
	 */
	private static CSocial mInstance = new CSocial();
	
	public static CSocial getInstance() {
		return mInstance;
	}
	
	private CSocial() {
	}
	
	@Override
	public void initSocial() {
		// Both steps send independent async requests; neither waits for the other's result.
		MyLog.i(TAG, "will init social");
		doInitLogin();
		doInitCheck();
	}
	
	/**
	 * 检查用户是否试用过，如果是否则移除此标记
	 */
	private void doInitCheck() {
		// The server check runs only when the ksicaever flag is set, the stored email is in valid
		// format and a password is stored.
		if( CMainApp.mStats.getValueBool("ksicaever", false) ) {
			String username = DZSocialStats.getInstance().getValueStr("param1", "");
			if( DZSocialCommon.isEmailFomatValid(username) ) {
				String password = DZSocialStats.getInstance().getValueStr("param2", "");
				if( password.length() > 0 ) {
					final String imei = CMainApp.getIMEI();
					
					// 准备HTTP请求
					IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();
					// The prop id is the same value as DZ_ITEM_2.
					ihr.addFixedParam("propid", "100002");
					ihr.addFixedParam("b", password);
					// vrf is the MD5 of IMEI, email and prop id joined by '+', for example
					// "i+u+100002".
					ihr.addFixedParam("vrf", CUtility.getMD5(imei+"+"+username+"+"+"100002"));
					ihr.addFixedParam("email", username);
					ihr.addFixedParam("imei", imei);
					String urlApi = CMainApp.getRemoteConfigUrl(1008);
					urlApi += "props/propOpt.php";
					
					// 发起HTTP请求
					ihr.requestUrl(urlApi, "", 0,
						new IHttpService.IHttpRequestEvent() {
							@Override
							public void onHttpRequestSucc(String response) {
								// 分析结果
								try {
									JSONObject jsonObj = new JSONObject(response);
									String rtn = jsonObj.optString("rtn", "");
									if( rtn.equalsIgnoreCase("0") ) {
										int hisBuy = Integer.valueOf(jsonObj.optString("opt1", "0"));
										int hisUse = Integer.valueOf(jsonObj.optString("opt2", "0"));
										// The flag is cleared when either count is zero or less; a
										// missing opt1 or opt2 defaults to "0" and so also clears
										// it, e.g. opt1 "3", opt2 "0".
										if( hisBuy <= 0 || hisUse <= 0 ) {
											// 如果试用已结束，则移除此标记
											CMainApp.mStats.setValueBool("ksicaever", false);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// On failure the flag is kept, so the check repeats on the next
							// initSocial.
							@Override
							public void onHttpRequestFail(int errorCode) {
							}
						});
				}
			}
		}
	}
	
	/**
	 * 检查登录状态，如果有记录此信息则执行登录侦测
	 */
	private void doInitLogin() {
		// 如果有记录，执行登录侦测
		final String username = DZSocialStats.getInstance().getValueStr("param1", "");
		// With no valid stored email nothing is sent and the login state stays NULL.
		if( DZSocialCommon.isEmailFomatValid(username) ) {
			// 刷新到设置中
			final String password = DZSocialStats.getInstance().getValueStr("param2", "");
			// Credentials are copied into mSetting before the request, so getUserId returns the
			// email even if this login later fails.
			CMainApp.mSetting.setValueStr("param1", username);
			CMainApp.mSetting.setValueStr("param2", password);

			// 开始登录
			final String imei = CMainApp.getIMEI();
		    IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();
			ihr.addFixedParam("email", username);
			ihr.addFixedParam("imei", imei);
			ihr.addFixedParam("gameid", GAME_ID);
		    ihr.addFixedParam("password", password);
		    // Here vrf is the MD5 of the literal "imei+" followed by the IMEI.
		    ihr.addFixedParam("vrf", CUtility.getMD5("imei+"+imei));
		    ihr.addFixedParam("imsi", CMainApp.getIMSIPrefix());

		    String urlApi = CMainApp.getRemoteConfigUrl(1008);
		    urlApi += "userLogin.php";
		    
		    // 送出HTTP请求
		    ihr.requestUrl(urlApi, "", 0, 
		            new IHttpService.IHttpRequestEvent() {
		                @Override
		                public void onHttpRequestSucc(String response) {
		                	// 检查解析后结果
		                	try {
		                		JSONObject jsonObj = new JSONObject(response);
								String rtn = jsonObj.optString("rtn", "");
								// Only rtn "0" counts as success; any other value, or a missing
								// rtn (which defaults to ""), calls setLogin(false).
								if( rtn.equalsIgnoreCase("0") ) {
									// success
									trackUser(username, password);
									// trackUser rewrites the same credentials to both stores
									// before the success flag is set.
									CSocial.this.setLogin(true);
								} else {
			                		// fail
			                		CSocial.this.setLogin(false);
								}
							} catch (JSONException e) {
								// A body that is not JSON is treated as a failed login.
								e.printStackTrace();
								CSocial.this.setLogin(false);
							}
		                }
		                @Override
		                public void onHttpRequestFail(int errorCode) {
		                	// 标记为失败
	                		CSocial.this.setLogin(false);
		                }
		            });
		    
		    // 设置状态：开始登陆
		    setLoginState(LOGIN_STATE_LOGGING);
		}
	}
	
	/**
	 * 记录登录用户。即，保持用户账户信息到设置中，这样以后方便继续。
	 */
	@Override
	public void trackUser(String userid, String userpass) {
		// 保存到当前设置中
		CMainApp.mSetting.setValueStr("param1", userid);
		// mSetting holds the credentials for this run; getUserId and getUserPass read from it.
		CMainApp.mSetting.setValueStr("param2", userpass);
		
		// 保存到状态中
		DZSocialStats.getInstance().setValueStr("param1", userid);
		// DZSocialStats holds the copy that doInitLogin reads back at the next start.
		DZSocialStats.getInstance().setValueStr("param2", userpass);
	}
	
	/**
	 * 上传分数
	 * 
	 * @param score
	 *            玩家分数
	 */
	@Override
	public void submitScore(final int score, final boolean withTips) {
		// Posts to the UI thread, so doSubmitScore and its toasts run there.
		final Activity act = CMainApp.getCurActivity();
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doSubmitScore(score, withTips);
			}
		});
	}
	
	private void doSubmitScore(final int score, final boolean withTips) {
		String nickname = "";
		// With an email the nickname is sent empty; without one a generated nickname is sent.
		final String username = CSocial.getInstance().getUserId();
		if (username.length() <= 0) {
			nickname = generateNick();
		}

		final String imei = CMainApp.getIMEI();

		IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();
		ihr.addFixedParam("nickname", nickname);
		ihr.addFixedParam("gameid", GAME_ID);
		ihr.addFixedParam("score", ""+score);
		// coins carries the current points from mOffer.queryPoints.
		ihr.addFixedParam("coins", ""+CMainApp.mOffer.queryPoints());
		// vrf is the MD5 of the score's decimal text joined to a fixed suffix, so it changes
		// whenever the score changes.
		ihr.addFixedParam("vrf", CUtility.getMD5(score + "+tvgpRWKdvOot2x348H5uw7FJcm26Tn_fYSkfN8cDAC4"));
		ihr.addFixedParam("email", username);
		ihr.addFixedParam("imei", imei);

		String urlApi = CMainApp.getRemoteConfigUrl(1008);
		urlApi += "commitScore.php";

		ihr.requestUrl(urlApi, "", 0,
				new IHttpService.IHttpRequestEvent() {
					@Override
					public void onHttpRequestSucc(String response) {
						// On success with tips, showUserRank runs; it is throttled and may show
						// the cached result instead of querying again.
						if( withTips ) {
							// 显示提示
							showUserRank();
						}
					}

					@Override
					public void onHttpRequestFail(int errorCode) {
						if( withTips ) {
							// 提示提交失败
							String msg = CPluginManager.getInstance()
									.getMainContext()
									.getString(R.string.msg_commit_score_fail);
							// The failure toast is formatted with the last known rank, which is 0
							// before any rank has been received.
							DZSocialCommon.showToast(String.format(msg,
									mCurRank));
						}
					}
				});
	}

	/**
	 * 产生一个用户昵称
	 */
	private String generateNick() {
		// The nickname is generated once and saved in mStats, so the same name is reused after
		// that.
		String nick = CMainApp.mStats.getValueStr("default_dooziier_nick", "");
		if (nick.length() == 0) {
			// The suffix is the time in ms modulo 10000, e.g. ...123456789 gives 6789 and
			// "Doudou6789"; it may have fewer than four digits, e.g. "Doudou42".
			nick = "Doudou"
					+ String.valueOf(System.currentTimeMillis() % 10000L);
			CMainApp.mStats.setValueStr("default_dooziier_nick", nick);
		}
		return nick;
	}

	/**
	 * 显示当前排名
	 */
	public void showUserRank() {
		final Activity act = CMainApp.getCurActivity();
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doShowUserRank();
			}
		});
	}
	
	/**
	 * No request is made: a "committing" toast shows now and a success toast with the cached
	 * mCurRank follows one second later.
	 */
	private void fakeShowUserRank() {
		final Activity act = CMainApp.getCurActivity();
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DZSocialCommon.showToast(R.string.msg_fake_committing_score);
				
				// Built inside the UI-thread runnable, so the no-argument Handler binds to the UI
				// thread's looper and the delayed message is handled there.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						String sMsg = CPluginManager.getInstance()
								.getMainContext()
								.getString(R.string.msg_fake_commit_score_succ);
						DZSocialCommon.showToast(String.format(sMsg, mCurRank));
					}
				}.sendEmptyMessageDelayed(0, 1000);
				
			}
		});
	}
	
	private void doShowUserRank() {
		long tick = System.currentTimeMillis();
		// Within ten minutes of the last real query the cached rank is shown; e.g. last 1,000,000
		// and now 1,300,000 gives 300,000, which is less than 600,000, so the fake path runs.
		if ( (tick-mLastSubmitTick) < MS_SUBMIT_INTERVAL) {
			fakeShowUserRank();
		} else {
			// The tick is updated before the request is sent, so even a failed request blocks real
			// queries for the next ten minutes.
			mLastSubmitTick = tick;

			// 获取用户账户
			String nickname = "";
			String email = CSocial.getInstance().getUserId();
			if (email.length() <= 0) {
				nickname = generateNick();
			}
			final String imei = CMainApp.getIMEI();
			final String rankrange = "1";

			// 准备提价数据
			IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();
			ihr.addFixedParam("gameid", GAME_ID);
			ihr.addFixedParam("imei", imei);
			ihr.addFixedParam("email", email);
			ihr.addFixedParam("nickname", nickname);
			// The score sent is GameActivity.getTotalScore(), not the score given to submitScore.
			ihr.addFixedParam("score", String.valueOf(GameActivity.getTotalScore()));
			ihr.addFixedParam("rankrange", rankrange);

			String szServer = CMainApp
					.getRemoteConfigUrl(1008);
			szServer += "userRank.php";

			ihr.requestUrl(szServer, "", 0,
					new IHttpService.IHttpRequestEvent() {
						@Override
						public void onHttpRequestSucc(String response) {
							// 解析返回结果
							try {
								JSONObject jsonObj = new JSONObject(response);
								String rtnString = jsonObj.optString("userRank",
										"-1");
								// A missing userRank defaults to "-1", so it falls into the
								// server-error toast below.
								int nRank = Integer.valueOf(rtnString);
								if (nRank > 0) {
									// successfully
									String msg;
									// The first rank received in this process is stored and
									// reported as it is.
									if (mCurRank == 0) {
										// 第一次提交
										mCurRank = nRank;
										msg = CPluginManager.getInstance()
												.getMainContext()
												.getString(
														R.string.msg_commit_score_succ_1);
										msg = String.format(msg, mCurRank);
									} else if (mCurRank > nRank) {
										// 上升了
										int nSurpass = mCurRank - nRank;
										mCurRank = nRank;
										msg = CPluginManager.getInstance()
												.getMainContext()
												.getString(
														R.string.msg_commit_score_succ_2);
										msg = String.format(msg, nSurpass,
												mCurRank);
									} else if (mCurRank < nRank) {
										// 下降了
										int nBehind = nRank - mCurRank;
										mCurRank = nRank;
										msg = CPluginManager.getInstance()
												.getMainContext()
												.getString(
														R.string.msg_commit_score_succ_3);
										msg = String.format(msg, nBehind,
												mCurRank);
									} else {
										// 排名没变
										msg = CPluginManager.getInstance()
												.getMainContext()
												.getString(
														R.string.msg_commit_score_succ_4);
										msg = String.format(msg, mCurRank);
									}
									DZSocialCommon.showToast(msg);
								} else {
									DZSocialCommon
											.showToast(R.string.msg_error_server);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								DZSocialCommon
										.showToast(R.string.msg_error_server);
							}
						}

						@Override
						public void onHttpRequestFail(int errorCode) {
							DZSocialCommon.showToast(R.string.msg_error_network);
						}
					});

			// This toast shows as soon as the request is sent; the result toast follows from the
			// callback.
			DZSocialCommon.showToast(R.string.msg_committing_score);
		}
	}

	/**
	 * 显示游戏中心
	 */
	@Override
	public void showLeaderboard() {
		// 弹出对话框（Dialog）
		final Activity act = CMainApp.getCurActivity();
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// showLeaderboard and showItemTips open the same dialog class and differ only in
				// the setEntrance value, 1000 here and 1001 there.
				DZGameCenterDlg dlg = new DZGameCenterDlg(act, R.style.Theme_SocialDialog);
				dlg.setEntrance(1000);
				dlg.show();
			}
		});
	}

	/**
	 * 显示道具宝盒
	 */
	@Override
	public void showItemBox() {
		// Returns early while an item box dialog is showing, so a second one is not opened over
		// it.
		if( DZItemBoxDlg.isDialogShowing() ) {
			return;
		}
		
		final Activity act = CMainApp.getCurActivity();
		// With no current activity nothing is shown.
		if (act != null) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// This overload passes an empty prop id; the others pass the caller's id.
					DZItemBoxDlg dlg = new DZItemBoxDlg(act, R.style.Theme_SocialDialog, "");
					dlg.show();
				}
			});
		}
	}
	
	/**
	 * 显示道具宝盒
	 */
	public void showItemBox(final String propId) {
		if( DZItemBoxDlg.isDialogShowing() ) {
			return;
		}
		
		final Activity act = CMainApp.getCurActivity();
		if (act != null) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DZItemBoxDlg dlg = new DZItemBoxDlg(act, R.style.Theme_SocialDialog, propId);
					dlg.show();
				}
			});
		}
	}
	
	/**
	 * 显示道具宝盒，关闭时回调listener
	 * @param propId
	 * @param listener
	 */
	public void showItemBox(final String propId, final DialogInterface.OnDismissListener listener) {
		if( DZItemBoxDlg.isDialogShowing() ) {
			return;
		}
		
		final Activity act = CMainApp.getCurActivity();
		if (act != null) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DZItemBoxDlg dlg = new DZItemBoxDlg(act, R.style.Theme_SocialDialog, propId);
					// The listener is attached before show, so its call on dismiss reaches the
					// caller.
					dlg.setOnDismissListener(listener);
					dlg.show();
				}
			});
		}
	}
	
	/**
	 * 兑换码
	 * @param propId	兑换码数字串
	 * @param listener	对话框关闭时回调
	 */
	public void showExchangeBox(final String propId, final DialogInterface.OnDismissListener listener) {
		// Same guard as the item box: nothing opens while an exchange box is showing.
		if( DZExchangeBoxDlg.isDialogShowing() ) {
			return;
		}
		
		final Activity act = CMainApp.getCurActivity();
		if (act != null) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DZExchangeBoxDlg dlg = new DZExchangeBoxDlg(act, R.style.Theme_SocialDialog, propId);
					dlg.setOnDismissListener(listener);
					dlg.show();
				}
			});
		}
	}

	/**
	 * 显示道具提示
	 */
	public void showItemTips() {
		// 弹出对话框（Dialog）
		final Activity act = CMainApp.getCurActivity();
		if (act != null) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DZGameCenterDlg dlg = new DZGameCenterDlg(act, R.style.Theme_SocialDialog);
					dlg.setEntrance(1001);
					dlg.show();
				}
			});
		}
	}

	/**
	 * 显示更多精彩
	 */
	public void showMore() {
		final Activity act = CMainApp.getCurActivity();
		if (act != null) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Opens a market search URI with ACTION_VIEW from the current activity.
					Intent it = new Intent(
							"android.intent.action.VIEW",
							Uri.parse("market://search?q=pub:\"Sample Studio\""));
					act.startActivity(it);
				}
			});
		}
	}
	
	/**
	 * 显示最新喇叭，玩家会受到新的喇叭时将其展示在屏幕上
	 */
	public void showLatestHorn() {
		final Activity act = CMainApp.getCurActivity();
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doShowLatestHorn();
			}
		});
	}
	
	private void doShowLatestHorn() {
		long tick = System.currentTimeMillis();
		// Fetches at most once every ten minutes; calls made inside that window do nothing.
		if ( (tick-mLatestHornTick) >= MS_LATEST_HORN_INTERVAL) {
			mLatestHornTick = tick;

			// 准备提价数据
			IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();
			// Sends the id of the last horn shown, 0 before any has been stored.
			ihr.addFixedParam("id", ""+CMainApp.mSetting.getValueInt("K_ID_LATEST_HORN", 0));
			ihr.addFixedParam("gameid", GAME_ID);

			String szServer = CMainApp
					.getRemoteConfigUrl(1008);
			szServer += "props/newestHorn.php";

			ihr.requestUrl(szServer, "", 0,
					new IHttpService.IHttpRequestEvent() {
						@Override
						public void onHttpRequestSucc(String response) {
							// 解析返回结果
							try {
								JSONObject jsonObj = new JSONObject(response);
								int id = Integer.valueOf(jsonObj.optString("id", "-1"));
								if ( id > 0 ) {
									// successfully
									CMainApp.mSetting.setValueInt("K_ID_LATEST_HORN", id);
									String msg = jsonObj.optString("msg");
									String author = jsonObj.optString("author");
									// 谁说：内容
									// 时长（秒）
									int duration = Integer.valueOf(jsonObj.optString("duration", "5")) * 1000;
									if( duration > MAX_DURATION ) {
										duration = MAX_DURATION;
									}
									// optString without a default gives "" for a missing author or
									// msg, so the text can be just ": ".
									String msgHorn = author+": "+msg;
									DZSocialCommon.showHorn(msgHorn, duration);
									// 播放喇叭音效
									CSndManager.make().gotoPlaySound("sounds/snd_horn.ogg");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onHttpRequestFail(int errorCode) {
						}
					});

		}
	}

	/** 
	 * 显示意见反馈
	 * */
	public void showFeedback() {
		// Posts to the UI thread and opens a new feedback dialog on each call.
		final Activity act = CMainApp.getCurActivity();
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DZFeedbackDlg dlg = new DZFeedbackDlg(act, R.style.Theme_SocialDialog);
				dlg.show();
			}
		});
	}
	
	@Override
	public boolean isLogin() {
		// Reads the persisted flag, which lasts across runs; getLoginState reads in-memory state
		// that starts at NULL every run.
		return CMainApp.mSetting.getValueBool(K_SETTING_LOGIN, V_SETTING_LOGIN_DEFAULT);
	}
	
	public int getLoginState() {
		return mLoginState;
	}
	
	public synchronized void setLoginState(int state) {
		MyLog.d(TAG, "setLoginState: "+state);
		mLoginState = state;
	}
	
	@Override
	public synchronized void setLogin(boolean flag) {
		// The persisted flag is written first, then mapped to the SUCC or FAIL state.
		CMainApp.mSetting.setValueBool(K_SETTING_LOGIN, flag);
		if( flag ) {
			setLoginState(LOGIN_STATE_SUCC);
		}else {
			setLoginState(LOGIN_STATE_FAIL);
		}
	}
	
	/**
	 * 获取当前登录用户email
	 * @return
	 */
	@Override
	public String getUserId() {
		// Returns "" when nothing is stored; score and rank submission check its length to decide
		// whether to send a nickname.
		return CMainApp.mSetting.getValueStr("param1", "");
	}
	
	/**
	 * 获取当前登录用户password
	 * @return
	 */
	@Override
	public String getUserPass() {
		return CMainApp.mSetting.getValueStr("param2", "");
	}
	
}
