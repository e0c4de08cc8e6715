/*
 * A dialog for buying a chosen quantity of one prop with DQB. The prop's icon, text and prices
 * come from the DZItemBoxDlg.mDataItemNodes entry for mPropId. Typing a quantity recomputes the
 * discounted total in mDqb. The OK button sends that total to the server with a digest and shows a
 * progress dialog that either HTTP callback closes. The static S_INSTANCE_NUM and mShowing are
 * shared by all instances, so callers can check canCreateInstance and isDialogShowing before
 * building or showing another one.
 */
package com.soltarel.social;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltarel.linker.R;
import com.obmerel.core.common.CUtility;
import com.obmerel.core.common.MyLog;
import com.obmerel.core.idl.IHttpService;
import com.obmerel.facade.CMainApp;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class DZBuyPropDlg extends Dialog implements View.OnClickListener {
	private static final String	TAG = "DZBuyPropDlg";
	/**
	 * Set to 1 when a dialog is built and back to 0 by dismiss, so at most one live instance is
	 * reported, however many were built.
	 */
	private static int			S_INSTANCE_NUM	= 0;
	private static boolean		mShowing		= false;

	private EditText			mEtPropNum		= null;
	private TextView			mTvDqbNum		= null;
	private Button				mBtnOk			= null;
	private Button				mBtnCancel		= null;
	private String				mPropId			= "";

	private float				mDqb			= 0f;
	private ProgressDialog		mDlgProgress	= null;
	private boolean				mCancel			= false;

	public DZBuyPropDlg(Context context) {
		super(context);
		initDialog();
	}

	public DZBuyPropDlg(Context context, int theme, String propId) {
		super(context, theme);
		mPropId = propId;
		initDialog();
	}

	protected DZBuyPropDlg(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initDialog();
	}

	/**
	 * The instance count is raised before resetLayout, so it is set even when resetLayout returns
	 * early.
	 */
	private void initDialog() {
		setContentView(R.layout.dz_item_buy_prop);
		updateInstanceNum(1);
		resetLayout();
	}

	private void resetLayout() {
		MyLog.i(TAG, "resetLayout");

		// With no node for mPropId, nothing is bound. The buttons get no listeners, the quantity
		// field gets no watcher and mDlgProgress stays null.
		if (DZItemBoxDlg.mDataItemNodes == null || !DZItemBoxDlg.mDataItemNodes.containsKey(mPropId)) {
			return;
		}

		mDlgProgress = new ProgressDialog(getContext());

		mBtnOk = (Button) findViewById(R.id.btn_ok);
		mBtnOk.setOnClickListener(this);

		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(this);

		final DecimalFormat dcmFmt = new DecimalFormat("0.00");		

		final DZPropNode itemProp = DZItemBoxDlg.mDataItemNodes.get(mPropId).itemProp;
		ImageView ivIcon = (ImageView) findViewById(R.id.iv_icon);
		ivIcon.setImageResource(itemProp.dz_prop_icon);

		TextView tvDesc = (TextView) findViewById(R.id.tv_item1_desc);
		tvDesc.setText(itemProp.dz_prop_desc);

		String titlePrice = getContext().getString(R.string.title_price);
		String titlePromotion = getContext().getString(R.string.title_promotion);

		TextView tvPromotion = (TextView) findViewById(R.id.tv_item1_promotion);
		tvPromotion.setText(titlePromotion + dcmFmt.format(itemProp.dz_prop_price * itemProp.dz_prop_discount) + " DQB");

		TextView tvPrice = (TextView) findViewById(R.id.tv_item1_price);
		tvPrice.setText(titlePrice + dcmFmt.format(itemProp.dz_prop_price) + " DQB");

		mTvDqbNum = (TextView) findViewById(R.id.tv_dqb_num);
		mTvDqbNum.setText(dcmFmt.format(0) + " DQB");

		mEtPropNum = (EditText) findViewById(R.id.et_prop_num);
		mEtPropNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Starts from the previous total, so empty or non-numeric text (Integer.valueOf
				// throws) leaves both mDqb and the label unchanged.
				String msg = dcmFmt.format(mDqb) + " DQB";
				try {
					// The total is quantity times price times discount; for example "3" with price
					// 10 and discount 0.8 gives 24.00 DQB.
					mDqb = Integer.valueOf(s.toString()) * itemProp.dz_prop_price * itemProp.dz_prop_discount;
					msg = dcmFmt.format(mDqb) + " DQB";
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}

				mTvDqbNum.setText(msg);
			}
		});

		// Setting the text fires afterTextChanged, so mDqb holds the price of one item before the
		// first purchase.
		mEtPropNum.setText("1");
	}

	public boolean isCancel() {
		return mCancel;
	}

	@Override
	public void cancel() {
		// The flag is set before super.cancel so that isCancel can tell a user cancel apart from
		// the dismiss after a successful purchase.
		mCancel = true;
		super.cancel();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBtnOk)) {
			doBuyProp();
		}
		else if (v.equals(mBtnCancel)) {
			cancel();
		}
	}

	private void doBuyProp() {
		final Context context = getContext();
		final String userId = CSocial.getInstance().getUserId();
		final String userPass = CSocial.getInstance().getUserPass();
		final String deviceId = CMainApp.getIMEI();
		
		final IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();

		ihr.addFixedParam("propid", mPropId);
		ihr.addFixedParam("email", userId);
		ihr.addFixedParam("imei", deviceId);
		ihr.addFixedParam("b", userPass);
		// The quantity and the total go as separate parameters. The total is the same
		// String.valueOf(mDqb) text that the digest below covers.
		ihr.addFixedParam("dqb", String.valueOf(mDqb));
		ihr.addFixedParam("num", mEtPropNum.getEditableText().toString());
		ihr.addFixedParam("gameid", "104");

		// The digest is MD5 over device id, user id, prop id and total, joined by "+".
		String verifyCode = CUtility.getMD5(deviceId + "+" + userId + "+" + mPropId + "+" + String.valueOf(mDqb));
		ihr.addFixedParam("vrf", verifyCode);

		String urlApi = CMainApp.getRemoteConfigUrl(1008);
		urlApi = urlApi + "props/buyProp.php";

		ihr.requestUrl(urlApi, "", 0, new IHttpService.IHttpRequestEvent() {

			@Override
			public void onHttpRequestSucc(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					String rtn = jo.optString("rtn", "");
					
					// An rtn of "0" means success and closes the dialog, and "3" gives the
					// msg_error_need_dqb toast. Any other value, including a missing rtn (read as
					// ""), is treated as failure.
					if(rtn.equalsIgnoreCase("0")) {
						onBuyPropSucc();
					}
					else if(rtn.equalsIgnoreCase("3")) {
						DZSocialCommon.showToast(R.string.msg_error_need_dqb);
					}
					else {
						onBuyPropFail();
					}
					
				}
				catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, context.getResources().getString(R.string.msg_error_server),
							Toast.LENGTH_SHORT).show();
				}
				// Runs after every branch, including a JSON parse error, so the progress dialog
				// closes whatever the response.
				if (mDlgProgress != null) {
					mDlgProgress.dismiss();
				}
			}

			@Override
			public void onHttpRequestFail(int errorCode) {					
				onBuyPropFail();
				if (mDlgProgress != null) {
					mDlgProgress.dismiss();
				}
			}
		});

		// The progress dialog is shown after requestUrl is called; both callbacks dismiss it.
		mDlgProgress.setMessage(context.getResources().getString(R.string.msg_connecting_server));
		mDlgProgress.show();
	}

	private void onBuyPropSucc() {
		DZSocialCommon.showToast(R.string.msg_buy_prop_succ);
		dismiss();
	}

	private void onBuyPropFail() {
		DZSocialCommon.showToast(R.string.msg_error_server);
	}

	/**
	 * True only when S_INSTANCE_NUM is 0, which means no instance has been built since the last
	 * dismiss.
	 */
	public static synchronized boolean canCreateInstance() {
		return S_INSTANCE_NUM == 0;
	}

	private synchronized void updateInstanceNum(int num) {
		S_INSTANCE_NUM = num;
	}

	public static boolean isDialogShowing() {
		return mShowing;
	}

	@Override
	public void dismiss() {
		// The count is cleared here, so cancel still frees the slot only if it ends in dismiss.
		updateInstanceNum(0);
		mShowing = false;
		super.dismiss();
	}

	@Override
	public void show() {
		mShowing = true;
		super.show();
	}

}
