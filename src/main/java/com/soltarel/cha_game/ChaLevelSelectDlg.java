/*
 * Shows the challenge-mode dialog: the player's balance, a button to pick a new opponent, and rows
 * for opponents chosen earlier. The opponent history is kept in static lists, so every instance of
 * the dialog shares it for the life of the process. On construction the dialog wires its views,
 * may ask the server once per account to enable challenges, and then renders the history rows. The
 * main challenge button opens ChaChooseUserDlg with this dialog as its listener. A row's button
 * runs tryDoChallenge, which checks coins, fetches the opponent's time, saves the match settings
 * and starts the game through gotoGameScene.
 */
package com.soltarel.cha_game;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltarel.demo.CONFIG_DATA;
import com.soltarel.demo.CSndManager;
import com.soltarel.demo.GameActivity;
import com.soltarel.linker.R;
import com.soltarel.offer.CDianJinOffer;
import com.soltarel.social.CSocial;
import com.soltarel.social.DZSocialCommon;
import com.obmerel.core.common.CUtility;
import com.obmerel.core.common.MyLog;
import com.obmerel.core.idl.IHttpService;
import com.obmerel.facade.CMainApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ChaLevelSelectDlg extends Dialog
		implements View.OnClickListener, ChaChooseUserDlg.IChaChooseUserListener {
	private static final String TAG = "ChaLevelSelectActivity";

	/**
	 * Opponent history shared by all instances, newest first; onChaChooseUser inserts entries at
	 * index 0.
	 */
	private static ArrayList<ChaUserNode> mHistoryUserNodes = new ArrayList<ChaUserNode>();
	/**
	 * Mirrors the emails in mHistoryUserNodes so onChaChooseUser can reject an opponent who is
	 * already listed.
	 */
	private static HashSet<String> mHistoryUserEmail = new HashSet<String>();

	private Button mBtnCoins = null;
	private Button mBtnExchange = null;
	ProgressDialog mDlgProgress = null;
	
	private View mBtnChallenge = null;
	private LinearLayout mLayoutUserNodes = null;
	
	/**
	 * Lets gotoGameScene launch and charge only once; updateLayoutUserNodes clears it each time
	 * the rows are rebuilt.
	 */
	private boolean mLevelSelected = false;
	
	public ChaLevelSelectDlg(Context context) {
		super(context);
		initDialog();
	}

	public ChaLevelSelectDlg(Context context, int theme) {
		super(context, theme);
		initDialog();
	}

	protected ChaLevelSelectDlg(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initDialog();
	}
	
	private void initDialog() {
		setContentView(R.layout.cha_level_select);
		
		// Both lists are created at declaration, so these checks only matter if something later
		// sets them to null.
		if (mHistoryUserNodes == null) {
			mHistoryUserNodes = new ArrayList<ChaUserNode>();
		}
		
		if (mHistoryUserEmail == null) {
			mHistoryUserEmail = new HashSet<String>();
		}
		
		// resetLayout must run first, because tryLoadLevelsInfo shows mDlgProgress and
		// updateLayoutUserNodes fills mLayoutUserNodes.
		resetLayout();
		tryLoadLevelsInfo();
		updateLayoutUserNodes();
	}
	
	private void resetLayout() {
		mBtnCoins = (Button) findViewById(R.id.btn_coins);
		// The balance is padded with spaces; both dismiss listeners below re-read it, because the
		// item and exchange boxes can change the points.
		mBtnCoins.setText(" " + CDianJinOffer.getInstance().queryPoints() + " ");
		mBtnCoins.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CSocial.getInstance().showItemBox("110104",
						new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						mBtnCoins.setText(" " + CDianJinOffer.getInstance().queryPoints() + " ");
					}
				});
			}
		});
		
		mBtnExchange = (Button) findViewById(R.id.btn_exchange);
		mBtnExchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CSocial.getInstance().showExchangeBox("110104",
						new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						mBtnCoins.setText(" " + CDianJinOffer.getInstance().queryPoints() + " ");
					}
				});
			}
		});
		
		mDlgProgress = new ProgressDialog(getContext());
		mDlgProgress.setMessage(getContext().getString(R.string.msg_loading));
		
		mBtnChallenge = findViewById(R.id.btn_challenge);
		mBtnChallenge.setOnClickListener(this);
		
		mLayoutUserNodes = (LinearLayout)findViewById(R.id.ll_item_nodes);
	}
	
	private void updateLayoutUserNodes() {
		mLevelSelected = false;
		
		// With no history, a single 72dp placeholder row holding the no-record text replaces the
		// list.
		if (mLayoutUserNodes == null || mHistoryUserNodes.isEmpty()) {
			mLayoutUserNodes.removeAllViews();
			LinearLayout ll = new LinearLayout(getContext());
			ll.setBackgroundResource(R.drawable.dz_bound_item);
			ll.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, DP(72)));
			
			TextView tv = new TextView(getContext());
			tv.setText(R.string.msg_no_record);
			tv.setTextAppearance(getContext(), R.style.GameTipsText);
			ll.addView(tv);
			
			ll.setGravity(Gravity.CENTER);
			mLayoutUserNodes.addView(ll);
			return ;
		}
		
		// The player's stored rank, 0 if none, decides which rows get a challenge button.
		int myRank = CMainApp.mSetting.getValueInt("K_CHA_MY_RANK", 0);
		
		mLayoutUserNodes.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		String userId = CSocial.getInstance().getUserId();
		for (final ChaUserNode cun : mHistoryUserNodes) {
			View view = inflater.inflate(R.layout.cha_user_list_node, null);
			
			// A row whose email equals the logged-in user id is the player's own: it gets yellow
			// text and no bonus suffix.
			boolean isSelf = userId.equals(cun.email);
			
			TextView tvNick = (TextView)view.findViewById(R.id.tv_node_nick);
			tvNick.setText(cun.nick + ": " + cun.msg);
			if (isSelf) {
				tvNick.setTextColor(Color.YELLOW);
			}
			
			TextView tvNodeDesc1 = (TextView)view.findViewById(R.id.tv_node_desc1);
			if (isSelf) {
				// Wins are a_win + p_win and losses are a_total - a_win + p_lose; for example
				// a_total 10, a_win 6, p_win 2, p_lose 1 gives 8 and 5.
				tvNodeDesc1.setText("" + (cun.a_win + cun.p_win) + "\u80dc, " +
						(cun.a_total - cun.a_win + cun.p_lose) + "\u8d1f");
			} else {
				tvNodeDesc1.setText("" + (cun.a_win + cun.p_win) + "\u80dc, " +
						(cun.a_total - cun.a_win + cun.p_lose) + "\u8d1f, +" +
						cun.win_bonus + "%");
			}
			
			TextView tvNodeRank = (TextView)view.findViewById(R.id.tv_node_rank);
			tvNodeRank.setText("\u7b2c" + cun.rank + "\u540d");

			Button btnChallenge = (Button)view.findViewById(R.id.btn_node_challenge);
			btnChallenge.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// do challenge
						tryDoChallenge(cun);
					}
			});
			// Rows ranked numerically above myRank lose their button, so with myRank 5 opponents
			// ranked 6 and beyond can't be challenged, and with the default 0 every positive rank
			// is hidden.
			if (cun.rank > myRank) {
				btnChallenge.setVisibility(View.INVISIBLE);
			}
			
			mLayoutUserNodes.addView(view);
		}
	}

	protected void tryDoChallenge(ChaUserNode cun) {
		int nChipNum = ChaChooseUserDlg.getChipNum();
		int nCoins = CDianJinOffer.getInstance().queryPoints();
		int costCoins = nChipNum + 0;
		// The cost equals the chip count; the second test also blocks a zero balance when the cost
		// is 0. On failure the no-coins offer is shown and this dialog closes.
		if (nCoins < costCoins || nCoins <= 0) {
			// not enough coins
			GameActivity.ShowAdOfferNoCoinsDlg(costCoins);
			dismiss();
			return ;
		}
		// Picks a level uniformly from 1 to V_CHA_PAGE_LEVEL inclusive.
		int nLevel = new Random().nextInt(CONFIG_DATA.V_CHA_PAGE_LEVEL) + 1;
		String userId = CSocial.getInstance().getUserId();
		Context context = getContext();
		if (mDlgProgress != null) {
			mDlgProgress.setMessage(context.getString(R.string.msg_cha_request));
			mDlgProgress.show();
			// Non-cancelable, so the progress dialog stays up until a request callback dismisses
			// it.
			mDlgProgress.setCancelable(false);
		}
		
		// get opponent's history data
		String deviceId = CMainApp.getIMEI();
		IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();
		ihr.addFixedParam("email", userId);
		ihr.addFixedParam("imei", deviceId);
		ihr.addFixedParam("gameid", CSocial.GAME_ID);
		ihr.addFixedParam("hisemail", cun.email);
		ihr.addFixedParam("level", "" + nLevel);
		
		// The endpoint is the remote-config base URL with the PHP path appended.
		String urlApi = CMainApp.getRemoteConfigUrl(1008);
		urlApi += "competition/queryOpponentTime.php";
		
		ihr.requestUrl(urlApi, "", 0, new IHttpService.IHttpRequestEvent() {
			@Override
			public void onHttpRequestSucc(String response) {
				try {
					JSONObject jsonObj = new JSONObject(response);
			        String rtn = jsonObj.optString("rtn", "");
			        // On rtn "0", the level, chip count, bonus, opponent time, email and nick go
			        // into settings before the scene starts; ChaResultLoseDialog reads several of
			        // these keys back.
			        if (rtn.equalsIgnoreCase("0")) {
			        	int hisTick = jsonObj.optInt("time", 0);
			        	MyLog.i(TAG, "tryDoChallenge, will challenge: Level=  " + nLevel +
			        			" :ChipNum= " + nChipNum + " :hisTick=" + hisTick);
						CMainApp.mSetting.setValueInt("K_CUR_CHA_LEVEL", nLevel);
						CMainApp.mSetting.setValueInt("K_CUR_CHA_CHIP_NUM", nChipNum);
			        	CMainApp.mSetting.setValueInt("K_CUR_CHA_WIN_BONUS", cun.win_bonus);
			        	CMainApp.mSetting.setValueInt("K_CUR_CHA_HIS_TICK", hisTick);
						CMainApp.mSetting.setValueStr("K_CUR_CHA_HIS_EMAIL", cun.email);
						CMainApp.mSetting.setValueStr("K_CUR_CHA_HIS_NICK", cun.nick);
						gotoGameScene(nChipNum);
			        } else {
			        	DZSocialCommon.showToast(R.string.msg_error_server);
			        }
				} catch (JSONException e) {
					e.printStackTrace();
					DZSocialCommon.showToast(R.string.msg_error_server);
				}
				// Reached after success, a server error and a parse failure alike, so the progress
				// dialog always closes on this path.
				if (mDlgProgress != null) {
					mDlgProgress.dismiss();
				}
			}
			@Override
			public void onHttpRequestFail(int errorCode) {
				if (mDlgProgress != null) {
					mDlgProgress.dismiss();
				}
				DZSocialCommon.showToast(R.string.msg_error_network);
			}
		});
		
	}

	/**
	 * Charges chipNum points only after the scene switch and dismiss; mLevelSelected keeps
	 * repeated callbacks from charging twice.
	 */
	protected void gotoGameScene(int chipNum) {
		if(!mLevelSelected) {
			mLevelSelected = true;
			GameActivity.gotoChallengeGameScene();
			dismiss();
			CDianJinOffer.getInstance().updatePoints(- chipNum);
			CSndManager.make().gotoPlaySound("sounds/snd_clicked.ogg");
		}
	}

	/**
	 * Converts dp to whole pixels; for example 72dp at a density of 2.0 gives 144px.
	 */
	private int DP(int dip) {
		float fPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, getContext().getResources().getDisplayMetrics());
		return Math.round(fPx);
	}
	
	/**
	 * Skips the request once this account's enable flag, keyed by the MD5 of the user id, is set
	 * in mStats. A server error, a parse failure or a network failure closes the whole dialog. On
	 * success the request sets K_IS_CHA and, for a non-empty id, the per-account flag.
	 */
	private void tryLoadLevelsInfo() {
		String userId = CSocial.getInstance().getUserId();
		if (!CMainApp.mStats.getValueBool("K_IS_CHA_ENABLE_BASE_" +
				CUtility.getMD5(userId), false)) {
			if (!CSocial.getInstance().isLogin()) {
				MyLog.e(TAG, "tryLoadLevelsInfo but not login yet!!!");
				return ;
			}
			String userPass = CSocial.getInstance().getUserPass();
			if (mDlgProgress != null) {
				mDlgProgress.show();
				mDlgProgress.setCancelable(false);
			}
			
			String deviceId = CMainApp.getIMEI();
			IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();
			ihr.addFixedParam("email", userId);
			ihr.addFixedParam("imei", deviceId);
			ihr.addFixedParam("gameid", CSocial.GAME_ID);
			ihr.addFixedParam("b", userPass);
			// vrf is the MD5 of the device id, user id and a fixed suffix, joined by "+".
			ihr.addFixedParam("vrf",
					CUtility.getMD5(deviceId + "+" + userId + "+qualifyInfo"));
			
			String urlApi = CMainApp.getRemoteConfigUrl(1008);
			urlApi += "competition/qualifyInfo2.php";
			
			ihr.requestUrl(urlApi, "", 0, new IHttpService.IHttpRequestEvent() {
				@Override
				public void onHttpRequestSucc(String response) {
					try {
						JSONObject jsonObj = new JSONObject(response);
				        String rtn = jsonObj.optString("rtn", "");
				        if (rtn.equalsIgnoreCase("0")) {
				        	// success
							CMainApp.mSetting.setValueBool("K_IS_CHA", true);
							if (userId.length() > 0) {
								CMainApp.mStats.setValueBool("K_IS_CHA_ENABLE_BASE_" +
										CUtility.getMD5(userId), true);
							}
				        } else {
				        	// failed
				        	DZSocialCommon.showToast(R.string.msg_error_server);
				        	dismiss();
				        }
					} catch (JSONException e) {
						e.printStackTrace();
						DZSocialCommon.showToast(R.string.msg_error_server);
						dismiss();
					}
					if (mDlgProgress != null) {
						mDlgProgress.dismiss();
					}
				}
				@Override
				public void onHttpRequestFail(int errorCode) {
					if (mDlgProgress != null) {
						mDlgProgress.dismiss();
					}
					DZSocialCommon.showToast(R.string.msg_error_network);
					dismiss();
				}
			});
			
		}
	}

	@Override
	public void onClick(View v) {
		// The main button needs at least 2 coins. When the player has enough, it marks challenge
		// mode on, opens the user chooser with this dialog as listener, and closes itself.
		if (v.equals(mBtnChallenge)) {
			int minChaCoins = 2;
			if (CDianJinOffer.getInstance().queryPoints() < minChaCoins) {
				GameActivity.ShowAdOfferNoCoinsDlg(minChaCoins);
				dismiss();
				return ;
			}
			CMainApp.mSetting.setValueBool("K_IS_CHA", true);	// initialize the cha configurations
			GameActivity.ShowChaChooseUserDlg(this);
			dismiss();
		}
	}

	@Override
	public void onChaChooseUser(ChaUserNode un) {
		// Duplicates are ignored. The rows are not rebuilt here, so a newly chosen opponent
		// appears when a later instance runs initDialog.
		if (!mHistoryUserEmail.contains(un.email)) {
			mHistoryUserEmail.add(un.email);
			mHistoryUserNodes.add(0, un);
		}
	}
	
	/**
	 * Static, so it reflects only the most recent show or dismiss of any instance.
	 */
	private static boolean mShowing = false;
	public static boolean isDialogShowing() {
		return mShowing;
	}

	@Override
	public void dismiss() {
		// Also closes the progress dialog so it cannot remain on screen after this dialog is gone.
		super.dismiss();
		mShowing = false;
		if (mDlgProgress != null) {
			mDlgProgress.dismiss();
		}
	}

	@Override
	public void show() {
		mShowing = true;
		super.show();
	}

}
