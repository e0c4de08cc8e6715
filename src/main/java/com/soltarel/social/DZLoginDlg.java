/*
 * Validates the entered email and password, plus the confirmation, nickname and agreement when
 * registering, then posts them to the login or register endpoint. A success stores the credentials
 * through CSocial, marks the user logged in and dismisses, which lets a caller's dismiss listener
 * react. Errors stay on the dialog as toasts.
 */
package com.soltarel.social;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.soltarel.linker.R;
import com.obmerel.core.common.CUtility;
import com.obmerel.core.idl.IHttpService;
import com.obmerel.facade.CMainApp;

import org.json.JSONException;
import org.json.JSONObject;

// Login on dz_login; its register button turns the dialog into registration on dz_register.
public class DZLoginDlg extends Dialog implements View.OnClickListener {
	/**
	 * Passwords are trimmed before this check, so "abc12" (5 characters) is rejected and "abc123"
	 * passes.
	 */
	static final int MIN_PASS_LEN = 6;
	private static boolean mShowing = false;

	private ProgressDialog mDlgProgress = null;
	private boolean mRegister = false;

	public DZLoginDlg(Context context, int theme) {
		super(context, theme);
		initDialog();
	}

	private void initDialog() {
		mDlgProgress = new ProgressDialog(getContext());
		mDlgProgress.setMessage(getContext().getString(R.string.msg_connecting_server));
		resetLayout();
	}

	private void resetLayout() {
		// Each switch replaces the whole content view, so the listeners are set again on the new
		// views.
		setContentView(mRegister ? R.layout.dz_register : R.layout.dz_login);
		findViewById(R.id.btn_close).setOnClickListener(this);
		findViewById(R.id.btn_goto_register).setOnClickListener(this);
		// btn_goto_login is wired only in login mode; clicking it reaches doCommit through
		// onClick's last branch.
		if (!mRegister)
			findViewById(R.id.btn_goto_login).setOnClickListener(this);
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_close) {
			dismiss();
		} else if (v.getId() == R.id.btn_goto_register && !mRegister) {
			mRegister = true;
			resetLayout();
		} else {
			doCommit();
		}
	}

	private void doCommit() {
		final String userId = text(R.id.et_userid);
		final String userPass = text(R.id.et_userpass);
		// The checks run in order and the first failure picks the message; the last three apply
		// only when registering.
		int err = 0;
		if (!DZSocialCommon.isEmailFomatValid(userId))
			err = R.string.msg_error_email_invalid;
		else if (userPass.length() < MIN_PASS_LEN)
			err = R.string.msg_error_passwd_tooshort;
		else if (mRegister && !userPass.equals(text(R.id.et_userpass_confirm)))
			err = R.string.msg_error_passwd_inconsistence;
		else if (mRegister && text(R.id.et_user_nickname).length() == 0)
			err = R.string.msg_error_nickname_invalid;
		else if (mRegister && !((CheckBox) findViewById(R.id.cb_agree_protocol)).isChecked())
			err = R.string.msg_error_agree_protocol;
		if (err != 0) {
			DZSocialCommon.showToast(err);
			return;
		}

		final String imei = CMainApp.getIMEI();
		IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();
		ihr.addFixedParam("email", userId);
		ihr.addFixedParam("imei", imei);
		ihr.addFixedParam("gameid", CSocial.GAME_ID);
		ihr.addFixedParam("password", userPass);
		ihr.addFixedParam("imsi", CMainApp.getIMSIPrefix());
		if (mRegister) {
			ihr.addFixedParam("nickname", text(R.id.et_user_nickname));
			// The two endpoints take different vrf values: register hashes the IMEI, the email and
			// a fixed name, while login hashes only the IMEI.
			ihr.addFixedParam("vrf", CUtility.getMD5(imei + "+" + userId + "+userRegister"));
		} else {
			ihr.addFixedParam("vrf", CUtility.getMD5("imei+" + imei));
		}
		ihr.requestUrl(CMainApp.getRemoteConfigUrl(1008) + (mRegister ? "userRegister.php" : "userLogin.php"), "", 0,
				new IHttpService.IHttpRequestEvent() {
			@Override
			public void onHttpRequestSucc(String response) {
				mDlgProgress.dismiss();
				try {
					String rtn = new JSONObject(response).optString("rtn", "");
					if (rtn.equalsIgnoreCase("0")) {
						// The credentials stored are the trimmed values that were sent, held in
						// finals before the request.
						CSocial.getInstance().trackUser(userId, userPass);
						CSocial.getInstance().setLogin(true);
						dismiss();
					} else if (!mRegister) {
						DZSocialCommon.showToast(R.string.msg_error_user);
					} else {
						DZSocialCommon.showToast(rtn.equals("4") ? R.string.msg_error_user_registered
								: rtn.equals("5") ? R.string.msg_error_nickname_used : R.string.msg_error_server);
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
