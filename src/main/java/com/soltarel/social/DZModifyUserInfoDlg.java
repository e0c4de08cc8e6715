/*
 * Takes the logged-in player's account changes and posts them to the remote userModify.php: the
 * old password, an optional new password, nickname and phone, and an MD5 check value built from
 * the IMEI and user id. The constructor inflates the layout and builds the progress dialog,
 * onClick routes the three buttons, and doModify sends the request. The request's callbacks close
 * the progress dialog, and on an rtn of "0" they track the user again with whichever password is
 * now valid. A static flag, set by show and cleared by dismiss, lets other code ask whether any
 * dialog of this class is open.
 */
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

// The logged-in player's account: a new password, nickname or phone (empty fields stay), or log out.
public class DZModifyUserInfoDlg extends Dialog implements View.OnClickListener {
	/**
	 * Static, so it is shared by every instance: true from show until dismiss, and read through
	 * isDialogShowing.
	 */
	private static boolean mShowing = false;

	private ProgressDialog mDlgProgress = null;

	public DZModifyUserInfoDlg(Context context, int theme) {
		super(context, theme);
		initDialog();
	}

	private void initDialog() {
		setContentView(R.layout.dz_user_info);
		mDlgProgress = new ProgressDialog(getContext());
		mDlgProgress.setMessage(getContext().getString(R.string.msg_connecting_server));
		resetLayout();
	}

	private void resetLayout() {
		((EditText) findViewById(R.id.et_userid)).setText(CSocial.getInstance().getUserId());
		findViewById(R.id.btn_goto_modify).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
	}

	/**
	 * Trimmed text of an EditText in this layout; an empty field gives "", which doModify treats
	 * as "leave unchanged".
	 */
	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_goto_modify) {
			doModify();
			return;
		}
		// Cancel logs the player out, clearing the tracked user and the login flag before closing;
		// close only dismisses.
		if (v.getId() == R.id.btn_cancel) {
			CSocial.getInstance().trackUser("", "");
			CSocial.getInstance().setLogin(false);
		}
		dismiss();
	}

	private void doModify() {
		final String userId = CSocial.getInstance().getUserId();
		String newPass = text(R.id.et_new_userpass);
		// An empty new password is allowed and keeps the old one; only a non-empty one shorter
		// than DZLoginDlg.MIN_PASS_LEN is refused, before any request goes out.
		if (newPass.length() > 0 && newPass.length() < DZLoginDlg.MIN_PASS_LEN) {
			DZSocialCommon.showToast(R.string.msg_error_passwd_tooshort);
			return;
		}
		// The password stored on success: the new one if given, else the typed old one, so
		// trackUser is left with a matching pair.
		final String pass = newPass.length() > 0 ? newPass : text(R.id.et_old_userpass);
		String imei = CMainApp.getIMEI();
		IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();
		ihr.addFixedParam("email", userId);
		ihr.addFixedParam("imei", imei);
		ihr.addFixedParam("gameid", CSocial.GAME_ID);
		ihr.addFixedParam("b", text(R.id.et_old_userpass));
		ihr.addFixedParam("newpass", newPass);
		ihr.addFixedParam("nickname", text(R.id.et_user_nickname));
		ihr.addFixedParam("phone", text(R.id.et_user_phone));
		ihr.addFixedParam("vrf", CUtility.getMD5(imei + "+" + userId + "+userModify"));
		ihr.requestUrl(CMainApp.getRemoteConfigUrl(1008) + "userModify.php", "", 0,
				new IHttpService.IHttpRequestEvent() {
			@Override
			public void onHttpRequestSucc(String response) {
				mDlgProgress.dismiss();
				try {
					String rtn = new JSONObject(response).optString("rtn", "");
					// An rtn of "0" is success; "5" is shown as a nickname already in use, and any
					// other value as a user error.
					if (rtn.equalsIgnoreCase("0")) {
						CSocial.getInstance().trackUser(userId, pass);
						DZSocialCommon.showToast(R.string.msg_modify_user_info_ok);
						dismiss();
					} else {
						DZSocialCommon.showToast(rtn.equals("5") ? R.string.msg_error_nickname_used : R.string.msg_error_user);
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
		// Shown after the request is queued; both callbacks dismiss it, and so does this dialog's
		// own dismiss.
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
