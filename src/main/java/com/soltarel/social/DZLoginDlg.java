package com.soltarel.social;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.soltarel.linker.R;
import com.obmerel.core.common.CUtility;
import com.obmerel.core.idl.IHttpService;
import com.obmerel.facade.CMainApp;

import org.json.JSONException;
import org.json.JSONObject;

public class DZLoginDlg extends Dialog implements View.OnClickListener {
	private static boolean mShowing = false;

	private EditText mEtUserId = null;
	private EditText mEtUserPass = null;
	private ProgressDialog mDlgProgress = null;

	public DZLoginDlg(Context context, int theme) {
		super(context, theme);
		initDialog();
	}

	private void initDialog() {
		setContentView(R.layout.dz_login);
		resetLayout();
	}

	private void resetLayout() {
		mDlgProgress = new ProgressDialog(getContext());
		mDlgProgress.setMessage(getContext().getString(R.string.msg_connecting_server));
		mEtUserId = (EditText) findViewById(R.id.et_userid);
		mEtUserPass = (EditText) findViewById(R.id.et_userpass);
		findViewById(R.id.btn_goto_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String userId = mEtUserId.getText().toString().trim();
		final String userPass = mEtUserPass.getText().toString();
		if (!DZSocialCommon.isEmailFomatValid(userId)) {
			DZSocialCommon.showToast(R.string.msg_error_email_invalid);
			return;
		}
		if (userPass.length() <= 0) {
			DZSocialCommon.showToast(R.string.msg_error_passwd_tooshort);
			return;
		}

		final String imei = CMainApp.getIMEI();
		IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();
		ihr.addFixedParam("email", userId);
		ihr.addFixedParam("imei", imei);
		ihr.addFixedParam("gameid", CSocial.GAME_ID);
		ihr.addFixedParam("password", userPass);
		ihr.addFixedParam("vrf", CUtility.getMD5("imei+" + imei));
		ihr.addFixedParam("imsi", CMainApp.getIMSIPrefix());
		ihr.requestUrl(CMainApp.getRemoteConfigUrl(1008) + "userLogin.php", "", 0,
				new IHttpService.IHttpRequestEvent() {
			@Override
			public void onHttpRequestSucc(String response) {
				mDlgProgress.dismiss();
				try {
					if (new JSONObject(response).optString("rtn", "").equalsIgnoreCase("0")) {
						CSocial.getInstance().trackUser(userId, userPass);
						CSocial.getInstance().setLogin(true);
						dismiss();
					} else {
						DZSocialCommon.showToast(R.string.msg_error_user);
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
