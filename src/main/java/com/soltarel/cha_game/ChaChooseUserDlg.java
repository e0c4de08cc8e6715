/*
 * Dialog for picking an opponent to challenge and the chip stake. Showing it posts the player's
 * ids to the opponent-list endpoint. The reply sets the player's rank and replaces the static
 * opponent list, which is then drawn as rows whose challenge button passes the choice to the
 * listener. The stake, the list and the showing flag are static, so they survive between dialogs
 * and can be read or updated through getChipNum and updateCachedDataUserNodes. Closing for any
 * reason returns to GameActivity's level-select dialog.
 */
package com.soltarel.cha_game;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerel.core.common.CUtility;
import com.obmerel.core.idl.IHttpService;
import com.obmerel.facade.CMainApp;
import com.soltarel.demo.GameActivity;
import com.soltarel.linker.R;
import com.soltarel.offer.CDianJinOffer;
import com.soltarel.social.CSocial;
import com.soltarel.social.DZSocialCommon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChaChooseUserDlg extends Dialog implements View.OnClickListener {
	/**
	 * The lowest stake allowed; the stake is never pushed below it, even when the balance is
	 * smaller.
	 */
	private static final int MIN_CHIP_NUM = 2;

	private static ArrayList<ChaUserNode> mDataUserNodes = new ArrayList<ChaUserNode>();
	/**
	 * Starts at MIN_CHIP_NUM and keeps the last choice across dialogs.
	 */
	private static int mChipNum = MIN_CHIP_NUM;
	private static boolean mShowing = false;

	private IChaChooseUserListener mListener = null;
	private TextView mTvChip = null, mTvRank = null;
	private View mBtnAddChip = null, mBtnReduceChip = null;
	private LinearLayout mLayoutUserNodes = null;
	private ProgressDialog mDlgProgress = null;

	public ChaChooseUserDlg(Context context, int theme, IChaChooseUserListener listener) {
		super(context, theme);
		mListener = listener;
		initDialog();
	}

	private void initDialog() {
		setContentView(R.layout.cha_user_list);
		resetLayout();
		updateLayoutUserNodes();
	}

	private void resetLayout() {
		// Clamps the remembered stake to the current balance but never below MIN_CHIP_NUM: a stake
		// of 10 with 6 points gives 6, and with 1 point gives 2.
		mChipNum = Math.max(MIN_CHIP_NUM, Math.min(mChipNum, CDianJinOffer.getInstance().queryPoints()));
		mTvChip = (TextView) findViewById(R.id.tv_chip);
		mTvChip.setText("" + mChipNum);
		mTvRank = (TextView) findViewById(R.id.tv_rank);
		mBtnAddChip = findViewById(R.id.btn_add_chip);
		mBtnAddChip.setOnClickListener(this);
		mBtnReduceChip = findViewById(R.id.btn_reduce_chip);
		mBtnReduceChip.setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
		mLayoutUserNodes = (LinearLayout) findViewById(R.id.ll_item_nodes);
		// The progress dialog is built now so that dismiss can close it even before any load.
		mDlgProgress = new ProgressDialog(getContext());
		mDlgProgress.setMessage(getContext().getString(R.string.msg_loading));
	}

	private void updateLayoutUserNodes() {
		// Uses the rank cached by the last successful load, or 0 before one.
		int myRank = CMainApp.mSetting.getValueInt("K_CHA_MY_RANK", 0);
		// Rows are rebuilt from scratch each time, so calling this twice does not duplicate them.
		mLayoutUserNodes.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (final ChaUserNode cun : mDataUserNodes) {
			// Wins are a_win + p_win and losses are a_total - a_win + p_lose, so a_win 3 of
			// a_total 5 with p_win 1 and p_lose 2 shows 4 and 4.
			View view = inflater.inflate(R.layout.cha_user_list_node, null);
			((TextView) view.findViewById(R.id.tv_node_nick)).setText(cun.nick + ": " + cun.msg);
			((TextView) view.findViewById(R.id.tv_node_desc1)).setText("" + (cun.a_win + cun.p_win) + "\u80dc, " +
					(cun.a_total - cun.a_win + cun.p_lose) + "\u8d1f, +" + cun.win_bonus + "%");
			((TextView) view.findViewById(R.id.tv_node_rank)).setText("\u7b2c" + cun.rank + "\u540d");
			View btnChallenge = view.findViewById(R.id.btn_node_challenge);
			btnChallenge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener gets the node before dismiss, which reopens the level-select
					// dialog.
					mListener.onChaChooseUser(cun);
					dismiss();
				}
			});
			// Only rows whose rank number is not greater than the player's keep a visible button,
			// so with no cached rank (0) every positive rank is hidden. INVISIBLE keeps the row
			// layout unchanged.
			if (cun.rank > myRank) {
				btnChallenge.setVisibility(View.INVISIBLE);
			}
			mLayoutUserNodes.addView(view);
		}
	}

	private void tryLoadUserNodes() {
		String userId = CSocial.getInstance().getUserId();
		String deviceId = CMainApp.getIMEI();
		// The progress dialog stays up until one of the two callbacks runs.
		mDlgProgress.show();
		IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();
		ihr.addFixedParam("email", userId);
		ihr.addFixedParam("imei", deviceId);
		ihr.addFixedParam("gameid", CSocial.GAME_ID);
		ihr.addFixedParam("b", CSocial.getInstance().getUserPass());
		// The check value is the MD5 of the device id, the user id and "opponentList" joined by +,
		// so ids D and U hash "D+U+opponentList".
		ihr.addFixedParam("vrf", CUtility.getMD5(deviceId + "+" + userId + "+opponentList"));
		// getRemoteConfigUrl(1008) returns the server base alone, and the endpoint path is
		// appended to it.
		ihr.requestUrl(CMainApp.getRemoteConfigUrl(1008) + "competition/opponentList.php", "", 0,
				new IHttpService.IHttpRequestEvent() {
			@Override
			public void onHttpRequestSucc(String response) {
				mDlgProgress.dismiss();
				try {
					JSONObject jsonObj = new JSONObject(response);
					// Any rtn other than the string "0" closes the dialog with a toast instead of
					// showing a list.
					if (!jsonObj.optString("rtn", "").equals("0")) {
						DZSocialCommon.showToast(R.string.msg_qualifying_first);
						dismiss();
						return;
					}
					int myRank = jsonObj.getInt("rank");
					CMainApp.mSetting.setValueInt("K_CHA_MY_RANK", myRank);
					mTvRank.setText("\u7b2c" + myRank + "\u540d");
					// The static list is replaced whole, while parseUserNodes carries over
					// existing node objects.
					mDataUserNodes = parseUserNodes(jsonObj.getJSONArray("users"));
					updateLayoutUserNodes();
				} catch (JSONException e) {
					DZSocialCommon.showToast(R.string.msg_error_server);
					dismiss();
				}
			}

			@Override
			public void onHttpRequestFail(int errorCode) {
				mDlgProgress.dismiss();
				DZSocialCommon.showToast(R.string.msg_error_network);
				dismiss();
			}
		});
	}

	// A player already listed keeps his node, which the challenge dialog's history may hold.
	private ArrayList<ChaUserNode> parseUserNodes(JSONArray users) throws JSONException {
		String[] msgs = getContext().getResources().getStringArray(R.array.sa_user_msg);
		ArrayList<ChaUserNode> nodes = new ArrayList<ChaUserNode>();
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			String email = u.getString("email");
			ChaUserNode cun = findUserNode(email);
			cun = cun != null ? cun : new ChaUserNode();
			cun.email = email;
			cun.nick = u.getString("nick");
			// An empty or missing msg picks a line from sa_user_msg by the email's hash, so the
			// same player always shows the same line. Masking to 16 bits keeps the index
			// non-negative: low bits 7 with 5 lines give index 2.
			cun.msg = u.optString("msg", "").isEmpty() ? msgs[(email.hashCode() & 0xffff) % msgs.length] : u.getString("msg");
			cun.rank = u.getInt("rank");
			cun.a_win = u.getInt("a_win");
			cun.a_total = u.getInt("a_total");
			cun.p_win = u.getInt("p_win");
			cun.p_lose = u.getInt("p_lose");
			cun.win_bonus = u.getInt("win_bonus");
			nodes.add(cun);
		}
		return nodes;
	}

	private static ChaUserNode findUserNode(String email) {
		for (ChaUserNode cun : mDataUserNodes) {
			// Matches the email exactly, and the first match wins.
			if (cun.email.equals(email)) {
				return cun;
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBtnAddChip)) {
			// The stake can grow only up to the current points balance.
			if (mChipNum < CDianJinOffer.getInstance().queryPoints()) {
				mChipNum++;
			}
		} else if (v.equals(mBtnReduceChip)) {
			if (mChipNum > MIN_CHIP_NUM) {
				mChipNum--;
			}
		} else {
			// Any other view, here only the close button, closes the dialog.
			dismiss();
		}
		// The label refreshes after every click, even when the stake did not change.
		mTvChip.setText("" + mChipNum);
	}

	public static int getChipNum() {
		return mChipNum;
	}

	// The opponent's counters move after a challenge the player started against him.
	public static void updateCachedDataUserNodes(boolean won, String email) {
		ChaUserNode cun = findUserNode(email);
		if (cun != null) {
			// A win by the player counts as a loss for the opponent (p_lose) and a loss as his win
			// (p_win). An email that is not listed changes nothing.
			cun.p_lose += won ? 1 : 0;
			cun.p_win += won ? 0 : 1;
		}
	}

	public static boolean isDialogShowing() {
		return mShowing;
	}

	// Back to the challenge dialog, which lists the chosen opponent.
	@Override
	public void dismiss() {
		// The isShowing guard stops a second dismiss, for example from both a callback and the
		// close button, from reopening the level-select dialog twice.
		if (isShowing()) {
			super.dismiss();
			mShowing = false;
			mDlgProgress.dismiss();
			GameActivity.ShowChaLevelSelectDlg();
		}
	}

	@Override
	public void show() {
		// The flag is set before the load starts and is cleared only in dismiss.
		mShowing = true;
		super.show();
		// Each show reloads the list, so rows built from the previous static list stay visible
		// until the reply arrives.
		tryLoadUserNodes();
	}

	public interface IChaChooseUserListener {
		void onChaChooseUser(ChaUserNode un);
	}
}
