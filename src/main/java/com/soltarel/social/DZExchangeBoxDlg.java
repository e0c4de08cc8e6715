/*
 * Builds a one-item dialog for a prop and loads the player's DQB balance and the prop's price from
 * the server. On click it asks for login, reports the remaining wait, or sends the exchange
 * request. A successful exchange adds the returned coins, records the time under the user id and
 * reloads the info, which also refreshes the wait text.
 */
package com.soltarel.social;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltarel.demo.CONFIG_DATA;
import com.soltarel.linker.R;
import com.obmerel.core.common.CUtility;
import com.obmerel.core.idl.IHttpService;
import com.obmerel.facade.CMainApp;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Exchange box: the player's DQB buy the given coin prop's coins, at most once per interval.
public class DZExchangeBoxDlg extends Dialog implements View.OnClickListener {
	/**
	 * Static, so it reflects whether any exchange dialog is showing; it is set in show and cleared
	 * in dismiss.
	 */
	private static boolean mShowing = false;

	private String mPropId = "";
	private TextView mTvMydqb = null;
	private TextView mTvNote = null;
	private View mItemView = null;
	private ProgressDialog mDlgProgress = null;

	public DZExchangeBoxDlg(Context context, int theme, String propId) {
		super(context, theme);
		mPropId = propId;
		initDialog();
	}

	private void initDialog() {
		setContentView(R.layout.dz_exchange_box);
		mDlgProgress = new ProgressDialog(getContext());
		mDlgProgress.setMessage(getContext().getString(R.string.msg_connecting_server));
		resetLayout();
		tryLoadInfo();
	}

	private void resetLayout() {
		mTvMydqb = (TextView) findViewById(R.id.tv_mydqb);
		mTvNote = (TextView) findViewById(R.id.tv_note);
		findViewById(R.id.btn_charge).setVisibility(View.GONE);
		findViewById(R.id.btn_tips).setVisibility(View.GONE);

		mItemView = LayoutInflater.from(getContext()).inflate(R.layout.dz_item_node, null);
		for (String[] node : CSocial.DZ_ITEM_NODE_IDs) {
			// Each node holds the prop id, a string resource id and an image resource id as text.
			// With no matching id, the row keeps the layout's icon and text.
			if (node[0].equals(mPropId)) {
				((ImageView) mItemView.findViewById(R.id.iv_icon)).setImageResource(Integer.valueOf(node[2]));
				((TextView) mItemView.findViewById(R.id.tv_item1_desc)).setText(getContext().getString(Integer.valueOf(node[1])).replace(":", ": "));
			}
		}
		Button btn = (Button) mItemView.findViewById(R.id.btn_item1_apply);
		btn.setText(R.string.title_exchange);
		btn.setOnClickListener(this);
		mItemView.findViewById(R.id.btn_item1_buy).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.ll_item_nodes)).addView(mItemView);
	}

	// Milliseconds until this user may exchange again; a user who never exchanged may at once.
	private long getWaitTick() {
		String userId = CSocial.getInstance().getUserId();
		String last = CMainApp.mStats.getValueStr(CONFIG_DATA.K_LAST_USER_EXCHANGE_TICK_BASE + userId, "");
		String interval = CMainApp.mStats.getValueStr(CONFIG_DATA.K_INTERVAL_USER_EXCHANGE_TICK_BASE + userId,
				CONFIG_DATA.V_INTERVAL_USER_EXCHANGE_TICK_DEFAULT);
		// Both values are stored as text. For example, last 1,000,000, interval 3,600,000 and now
		// 2,000,000 give 2,600,000 ms; a zero or negative result means the exchange is open.
		return last.length() == 0 ? 0 : Long.valueOf(last) + Long.valueOf(interval) - System.currentTimeMillis();
	}

	private void updateTick() {
		// updateTick runs only from tryLoadInfo, so the countdown text changes only when the info
		// reloads. The wait is turned into seconds for formatElapsedTime, so 2,600,000 ms shows as
		// 43:20.
		long wait = getWaitTick();
		((TextView) mItemView.findViewById(R.id.tv_item1_promotion)).setText(wait > 0
				? getContext().getString(R.string.title_tick_to_next_exchange) + " " + DateUtils.formatElapsedTime(wait / 1000)
				: getContext().getString(R.string.title_can_exchange));
	}

	private IHttpService.IHttpRequest newRequest(String what) {
		// A logged-out user sends an empty id and an empty b, while the IMEI is always sent.
		String userId = CSocial.getInstance().isLogin() ? CSocial.getInstance().getUserId() : "";
		String imei = CMainApp.getIMEI();
		IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();
		ihr.addFixedParam("email", userId);
		ihr.addFixedParam("imei", imei);
		ihr.addFixedParam("gameid", CSocial.GAME_ID);
		ihr.addFixedParam("b", userId.length() > 0 ? CSocial.getInstance().getUserPass() : "");
		// vrf is the MD5 of the IMEI, the user id and the request's what value joined by +. Each
		// call passes the name it is for: allPropsInfo, or the prop id.
		ihr.addFixedParam("vrf", CUtility.getMD5(imei + "+" + userId + "+" + what));
		return ihr;
	}

	// The DQB balance and the prop's price, as the item box loads them.
	private void tryLoadInfo() {
		IHttpService.IHttpRequest ihr = newRequest("allPropsInfo");
		ihr.addFixedParam("lang", getContext().getResources().getConfiguration().locale.getLanguage());
		ihr.requestUrl(CMainApp.getRemoteConfigUrl(1008) + "props/allPropsInfo.php", "", 0,
				new IHttpService.IHttpRequestEvent() {
			@Override
			public void onHttpRequestSucc(String response) {
				mDlgProgress.dismiss();
				mTvNote.setVisibility(View.VISIBLE);
				// The server-error note is shown first and hidden only after an rtn of 0 or 3 is
				// parsed, so any other rtn or unreadable JSON leaves it on screen.
				mTvNote.setText(R.string.msg_error_server);
				try {
					JSONObject jo = new JSONObject(response);
					String rtn = jo.optString("rtn", "");
					if (rtn.equals("0") || rtn.equals("3")) {
						DecimalFormat dcmFmt = new DecimalFormat("0.00");
						mTvMydqb.setText(dcmFmt.format(jo.optDouble("dqcoin", 0)) + "  DQB");
						JSONArray props = jo.optJSONArray("props");
						for (int i = 0; props != null && i < props.length(); i++) {
							JSONObject prop = props.getJSONObject(i);
							// The price shown is price times discount; for example, 10 and 0.8
							// give 8.00 DQB.
							if (prop.optString("id").equals(mPropId)) {
								((TextView) mItemView.findViewById(R.id.tv_item1_price)).setText(getContext().getString(R.string.title_price)
										+ dcmFmt.format(prop.optDouble("price") * prop.optDouble("discount")) + " DQB");
							}
						}
						mTvNote.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpRequestFail(int errorCode) {
				mDlgProgress.dismiss();
				mTvNote.setVisibility(View.VISIBLE);
				mTvNote.setText(R.string.msg_error_network);
			}
		});
		// Shown after the request is started; both callbacks dismiss it.
		mDlgProgress.show();
		updateTick();
	}

	@Override
	public void onClick(View v) {
		if (!CSocial.getInstance().isLogin()) {
			DZLoginDlg dlg = new DZLoginDlg(getContext(), R.style.Theme_SocialDialog);
			// The info is reloaded when the login dialog closes, whether or not the login
			// succeeded.
			dlg.setOnDismissListener(new OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					tryLoadInfo();
				}
			});
			dlg.show();
		} else if (getWaitTick() > 0) {
			DZSocialCommon.showToast(getContext().getString(R.string.title_tick_to_next_exchange) + " "
					+ DateUtils.formatElapsedTime(getWaitTick() / 1000));
		} else {
			doExchange();
		}
	}

	private void doExchange() {
		// The user id is read at click time, so the exchange time is stored under the user who
		// made the request.
		final String userId = CSocial.getInstance().getUserId();
		IHttpService.IHttpRequest ihr = newRequest(mPropId);
		ihr.addFixedParam("propid", mPropId);
		ihr.requestUrl(CMainApp.getRemoteConfigUrl(1008) + "props/exchangeProp.php", "", 0,
				new IHttpService.IHttpRequestEvent() {
			@Override
			public void onHttpRequestSucc(String response) {
				mDlgProgress.dismiss();
				try {
					JSONObject jo = new JSONObject(response);
					String rtn = jo.optString("rtn", "");
					if (rtn.equals("0")) {
						CMainApp.mOffer.updatePoints(jo.optInt("coins", 0));
						// Recording now as the last exchange starts the next wait; tryLoadInfo
						// then refreshes the countdown text.
						CMainApp.mStats.setValueStr(CONFIG_DATA.K_LAST_USER_EXCHANGE_TICK_BASE + userId,
								String.valueOf(System.currentTimeMillis()));
						DZSocialCommon.showToast(R.string.msg_exchange_prop_succ);
						tryLoadInfo();
					} else {
						// An rtn of 3 shows the not-enough-DQB message; every other non-zero rtn
						// shows the generic server error.
						DZSocialCommon.showToast(rtn.equals("3") ? R.string.msg_error_need_dqb : R.string.msg_error_server);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					DZSocialCommon.showToast(R.string.msg_error_server);
				}
			}

			@Override
			public void onHttpRequestFail(int errorCode) {
				mDlgProgress.dismiss();
				DZSocialCommon.showToast(R.string.msg_error_network);
			}
		});
		mDlgProgress.show();
	}

	public static boolean isDialogShowing() {
		return mShowing;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		mShowing = false;
		// The progress dialog is closed too, so a pending request does not leave it over the
		// screen.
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
