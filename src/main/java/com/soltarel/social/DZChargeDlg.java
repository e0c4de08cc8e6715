/*
 * A dialog for topping up DQB with money. The amount field is fixed at 5 and disabled, and its
 * watcher copies the value into mRmb and shows it as a dollar amount. The Tenpay button starts a
 * charge through DZXiaomiHelper with a DZIAPHandler. When the store reports success, addDQB posts
 * the sum to the server, and the server's rtn decides between onChargeSucc and onChargeFailed.
 * mChargeCnt blocks a second charge until one of those two resets it. mTenpayHandler maps
 * MSG_TENPAY_RESULT messages carrying JSON onto the same two outcomes.
 */
package com.soltarel.social;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.doozii.open.DZIAPHandler;
import com.doozii.open.DZXiaomiHelper;
import com.soltarel.linker.R;
import com.obmerel.core.common.CUtility;
import com.obmerel.core.common.MyLog;
import com.obmerel.core.idl.IHttpService;
import com.obmerel.facade.CMainApp;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class DZChargeDlg extends Dialog implements View.OnClickListener {
	private static final String		TAG				= "DZChargeDlg";
	/**
	 * Static, but reloaded from resources by every initDialog before resetLayout reads it.
	 */
	private static String			DQB_DESC		= "";
	private static boolean			mShowing		= false;

	static final int				MSG_TENPAY_RESULT	= 1000;

	private EditText				mEtDqbNum		= null;
	private TextView				mTvRmbNum		= null;
	private Button					mBtnOkAlipay	= null;
	private Button					mBtnOkTenpay	= null;
	private Button					mBtnCancel		= null;

	private ProgressDialog			mDlgProgress	= null;

	private float					mRmb			= 0f;
	private int						mChargeCnt 		= 0;
	private View					mContainerPay 	= null;
	private View					mContainerMmb	= null;
	
	/**
	 * The smallest mRmb that the Tenpay button accepts.
	 */
	private float					MIN_RMB			= 0.01f;
	private boolean					mCancel			= false;

	/**
	 * Runs on the thread whose Looper created the dialog. It closes the progress dialog first,
	 * then reads statusCode from the JSON in msg.obj.
	 */
	protected Handler mTenpayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TENPAY_RESULT:
				closeProgress();
				String strRet = (String) msg.obj;
				String statusCode = "";
				try {
					JSONObject jo = new JSONObject(strRet);
					if (jo != null) {
						statusCode = jo.getString("statusCode");
					}
				}
				catch (JSONException e) {
					// When parsing fails, statusCode stays "", so the message goes down the
					// failure path.
					e.printStackTrace();
				}

				if (statusCode.equals("0")) {
					onChargeSucc();
				}
				else {
					onChargeFailed();
				}
				break;
			}
		}
	};

	public DZChargeDlg(Context context) {
		super(context);
		initDialog();
	}

	public DZChargeDlg(Context context, int theme) {
		super(context, theme);
		initDialog();
	}

	protected DZChargeDlg(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initDialog();
	}

	private void initDialog() {
		setContentView(R.layout.dz_item_charge);
		
		DQB_DESC = getContext().getString(R.string.msg_dqb_desc);
		resetLayout();
		
		// Obtains the helper singleton at construction time, ahead of any charge.
		DZXiaomiHelper.getInstance();
	}

	private void resetLayout() {
		MyLog.i(TAG, "resetLayout");

		mDlgProgress = new ProgressDialog(getContext());
		mDlgProgress.setMessage(getContext().getString(R.string.msg_connecting_server));

		mBtnOkAlipay = (Button) findViewById(R.id.btn_ok_alipay);
		mBtnOkAlipay.setOnClickListener(this);
		
		mBtnOkTenpay = (Button) findViewById(R.id.btn_ok_tenpay);
		mBtnOkTenpay.setOnClickListener(this);

		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(this);

		final DecimalFormat dcmFmt = new DecimalFormat("0.00");

		TextView tvDesc = (TextView) findViewById(R.id.tv_item1_desc);
		tvDesc.setText(DQB_DESC);

		mTvRmbNum = (TextView) findViewById(R.id.tv_rmb_num);
		mTvRmbNum.setText(dcmFmt.format(0) + " $");

		mEtDqbNum = (EditText) findViewById(R.id.et_dqb_num);
		// The field is disabled, so the amount stays at the value set below unless code changes
		// it.
		mEtDqbNum.setEnabled(false);
		mEtDqbNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// If Float.valueOf fails, for example on empty text, mRmb keeps its old value and
				// the label shows it with the " DQB" suffix rather than " $".
				String msg = dcmFmt.format(mRmb) + " DQB";
				try {
					mRmb = Float.valueOf(s.toString());
					msg = dcmFmt.format(mRmb) + " $";
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}

				mTvRmbNum.setText(msg);
			}
		});

		// Fires the watcher, so mRmb becomes 5.0 and the label reads "5.00 $".
		mEtDqbNum.setText("5");
		
		mContainerPay = findViewById(R.id.ll_pay_container);
		mContainerMmb = findViewById(R.id.ll_mmb_container);
		
		// Only the pay container is visible; the mmb container is hidden.
		mContainerPay.setVisibility(View.VISIBLE);
		mContainerMmb.setVisibility(View.GONE);
	}

	public boolean isCancel() {
		return mCancel;
	}

	@Override
	public void cancel() {
		mCancel = true;
		super.cancel();
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(mBtnOkAlipay)) {
			// the Alipay button has no action
		}
		else if (v.equals(mBtnOkTenpay)) {
			// For example, an mRmb of 0 fails this check and shows the toast ">0.01$".
			if(mRmb < MIN_RMB) {
				DZSocialCommon.showToast(">" + MIN_RMB + "$");
			} else {
				
				// only one charge may be in progress at a time
				if(mChargeCnt <= 0) {
					// The count is raised before doCharge, so further clicks do nothing until
					// onChargeFailed or onChargeSucc sets it back to 0.
					mChargeCnt ++;
					
					// A store success only starts the server credit in addDQB; the dialog closes
					// later, when the server answers rtn "0". productIndex is not used by either
					// callback.
					DZIAPHandler iapHandler = new DZIAPHandler(){
						@Override
						public void onChargeSucc(int productIndex) {
							addDQB();
						}
		
						@Override
						public void onChargeFail(int productIndex) {
							onChargeFailed();
						}
		
						@Override
						public String getGameVer() {
							return "3000";
						}
		
						@Override
						public String getGameId() {
							return "104";
						}
		
						@Override
						public Activity getActivity() {
							// The store helper gets the dialog's owner activity, which is null
							// unless setOwnerActivity was called.
							return DZChargeDlg.this.getOwnerActivity();
						}						
					};
					
					DZXiaomiHelper.getInstance().doCharge(1,mRmb, iapHandler);
				} 

			}
		}
		else if (v.equals(mBtnCancel)) {
			cancel();
		}
	}
	
	protected void closeProgress() {
		if(mDlgProgress != null) {
			mDlgProgress.dismiss();
		}
	}
	
	protected void showProgress() {
		if(mDlgProgress != null) {
			mDlgProgress.show();
		}
	}
	
	protected void onChargeFailed() {
		DZSocialCommon.showToast(R.string.msg_trade_failed);
		mChargeCnt = 0;
	}
	
	/**
	 * Dismisses the dialog and clears the charge guard, so a later instance starts from zero.
	 */
	protected void onChargeSucc() {
		DZSocialCommon.showToast(R.string.msg_trade_ok);
		dismiss();
		mChargeCnt = 0;
	}

	public static boolean isDialogShowing() {
		return mShowing;
	}

	@Override
	public void dismiss() {
		mShowing = false;
		super.dismiss();
	}

	@Override
	public void show() {
		mShowing = true;
		super.show();
	}
	
	/**
	 * Credits the purchased amount on the server after a store success. It sends sum as
	 * String.valueOf(mRmb) and a digest, MD5 over device id, user id and that sum joined by "+".
	 */
	private void addDQB() {
		final String userId = CSocial.getInstance().getUserId();
		final String userPass = CSocial.getInstance().getUserPass();
		final String deviceId = CMainApp.getIMEI();

		final IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();
		ihr.addFixedParam("email", userId);
		ihr.addFixedParam("imei", deviceId);
		ihr.addFixedParam("b", userPass);
		ihr.addFixedParam("sum", String.valueOf(mRmb));

		String verifyCode = CUtility.getMD5(deviceId + "+" + userId + "+" + String.valueOf(mRmb));
		ihr.addFixedParam("vrf", verifyCode);

		String urlApi = CMainApp.getRemoteConfigUrl(1008);
		urlApi = urlApi + "props/addDQB.php";

		ihr.requestUrl(urlApi, "", 0, new IHttpService.IHttpRequestEvent() {
			
			@Override
			public void onHttpRequestSucc(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					String rtn = jo.optString("rtn", "");
					
					// An rtn of "0" closes the dialog; any other value, including a missing rtn,
					// goes to onChargeFailed.
					if(rtn.equalsIgnoreCase("0")) {
						onChargeSucc();						
					}
					else {
						onChargeFailed();	
					}
										
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onHttpRequestFail(int errorCode) {
				// A transport failure is reported like a declined charge and also resets
				// mChargeCnt.
				onChargeFailed();
			}
		});
	}

}
