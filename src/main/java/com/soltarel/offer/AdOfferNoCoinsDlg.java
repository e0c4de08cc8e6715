/*
 * Shows a dialog telling the player they are short of coins, and offers two ways to earn more. The
 * offer button closes the dialog and opens CSocial's "more" screen. It also credits 2 points while
 * a counter shared by every instance stays above zero. The check-in button needs a logged-in user,
 * or it opens the login dialog. When logged in, it sends a signed request to a remotely configured
 * URL, shows a progress spinner, and credits any coins the JSON reply reports. show() and
 * dismiss() keep a static flag that isDialogShowing() reports.
 */
package com.soltarel.offer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltarel.linker.R;
import com.soltarel.social.CSocial;
import com.soltarel.social.DZLoginDlg;
import com.soltarel.social.DZSocialCommon;
import com.obmerel.core.common.CPluginManager;
import com.obmerel.core.common.CUtility;
import com.obmerel.core.idl.IHttpService;
import com.obmerel.facade.CMainApp;

import org.json.JSONException;
import org.json.JSONObject;

public class AdOfferNoCoinsDlg extends Dialog implements View.OnClickListener{
	private View mBtnGotoOffer = null;
	private View mBtnGotoCheckin = null;
	private ProgressDialog mDlgProgress = null;
	/**
	 * Cost shown in the message; only the three-argument constructor sets it, so other instances
	 * display the default of 2.
	 */
	private int mCoins = 0;
	/**
	 * Static, so it reflects whichever instance last called show() or dismiss().
	 */
	private static boolean mShowing = false;
	/**
	 * Static and never reset here, so across all dialogs in the process at most 10 offer clicks
	 * grant the bonus.
	 */
	private static int S_TOTAL_EXTRA_COINS = 10;

	public AdOfferNoCoinsDlg(Context context) {
		super(context);
		initDialog();
	}

	public AdOfferNoCoinsDlg(Context context, int theme) {
		super(context, theme);
		initDialog();
	}

	public AdOfferNoCoinsDlg(Context context, int theme, int coins)
	{
		super(context, theme);
		mCoins = coins;
		initDialog();
	}
	protected AdOfferNoCoinsDlg(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initDialog();
	}
	
	private void initDialog()
	{
		setContentView(R.layout.ad_offer_no_coins_dlg);
		resetLayout();
	}
	
	/**
	 * Must run after setContentView, because findViewById searches the layout just set.
	 */
	private void resetLayout()
	{
		mBtnGotoOffer = findViewById(R.id.btn_goto_offer);
		mBtnGotoOffer.setOnClickListener(this);
		mBtnGotoCheckin = findViewById(R.id.btn_goto_checkin);
		mBtnGotoCheckin.setOnClickListener(this);
		
		TextView tvMsg = (TextView) findViewById(R.id.tv_msg_offer_no_coins);
		// Example: coins 5 shows 5; coins 0 or negative shows 2.
		int costCoins = mCoins > 0 ? mCoins : 2;
		tvMsg.setText(String.format(CPluginManager.getInstance().getMainContext()
				.getResources().getString(R.string.msg_offer_no_coins), costCoins));
		
		mDlgProgress = new ProgressDialog(getContext());
		mDlgProgress.setMessage(getContext().getString(R.string.msg_loading));
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBtnGotoOffer)) {
			dismiss();
			CSocial.getInstance().showMore();

			// Example: after ten offer clicks the counter reaches 0 and later clicks credit
			// nothing.
			if (S_TOTAL_EXTRA_COINS > 0) {
				CDianJinOffer.getInstance().updatePoints(2);
				S_TOTAL_EXTRA_COINS--;
			}
		}
		else if(v.equals(mBtnGotoCheckin))
		{
			doGotoCheckin();
		}
	}
	
	private void doGotoCheckin()
	{
		// After logging in, the user must tap check-in again; nothing here retries it.
		if (!CSocial.getInstance().isLogin()) {
			tryLogin();
			DZSocialCommon.showToast(R.string.msg_checkin_tips);
		}
		else // checkin
		{
			final Context context = getContext();
			String userId = CSocial.getInstance().getUserId();
			String userPass = CSocial.getInstance().getUserPass();
			String deviceId = CMainApp.getIMEI();
			IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();
			ihr.addFixedParam("gameid", CSocial.GAME_ID);
			ihr.addFixedParam("b", userPass);
			ihr.addFixedParam("email", userId);
			ihr.addFixedParam("imei", deviceId);
			ihr.addFixedParam("ver", String.valueOf(CMainApp.getVersionCode()));
			// Verification value is the MD5 of deviceId, userId and GAME_ID joined with "+".
			ihr.addFixedParam("vrf", CUtility.getMD5(deviceId + "+" + userId + "+" + CSocial.GAME_ID));
			
			String urlApi = CMainApp.getRemoteConfigUrl(1008);
			urlApi += "signOn.php";
			ihr.requestUrl(urlApi, "", 0, new IHttpService.IHttpRequestEvent() {
				
				@Override
				public void onHttpRequestSucc(String response) {
					try {
						JSONObject jsonObj = new JSONObject(response);
						String rtn = jsonObj.optString("rtn", "");
						// Only "0" counts as success; coinadded arrives as a string and is parsed
						// to an int before being credited.
						if (rtn.equalsIgnoreCase("0")) {
							int coinadded = Integer.valueOf(jsonObj.optString("coinadded", "0"));
							CDianJinOffer.getInstance().updatePoints(coinadded);
							String msg = String.format(context.getResources().getString(R.string.msg_checkin_success), coinadded);
							DZSocialCommon.showToast(msg);
						}
						else
						{
							if (rtn.equalsIgnoreCase("23000")) {
								DZSocialCommon.showToast(R.string.msg_error_checkin_too_much);
							}
							else // server error
							{
								DZSocialCommon.showToast(R.string.msg_error_server);
							}
							CSocial.getInstance().showItemBox("110104");
						}
						// Reached only if parsing succeeded; the overridden dismiss() also closes
						// the progress spinner.
						dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
						DZSocialCommon.showToast(R.string.msg_error_server);
					}
					// Still needed on the JSONException path, where this dialog stays open.
					if (mDlgProgress != null) {
						mDlgProgress.dismiss();
					}
				}
				
				@Override
				public void onHttpRequestFail(int errorCode) {
					DZSocialCommon.showToast(R.string.msg_error_network);
					if (mDlgProgress != null) {
						mDlgProgress.dismiss();
					}
				}
			});
			// Replaces the loading text set in resetLayout; the spinner appears after the request
			// is issued.
			mDlgProgress.setMessage(context.getResources().getString(R.string.msg_connecting_server));
			mDlgProgress.show();
		}
	}

	private void tryLogin()
	{
		DZLoginDlg dlg = new DZLoginDlg(getContext(), R.style.Theme_SocialDialog);
		dlg.show();
	}
	public static boolean isDialogShowing()
	{
		return mShowing;
	}
	
	@Override
	public void dismiss() {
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
