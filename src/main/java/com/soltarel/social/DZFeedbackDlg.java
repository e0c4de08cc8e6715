/*
 * Reuses the horn dialog's layout as a free-length message box and posts the trimmed text with the
 * game id, IMEI, user id and version code. The dialog closes only on an rtn of 0; any other
 * answer, or a network failure, leaves it open with a toast.
 */
package com.soltarel.social;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.soltarel.linker.R;
import com.obmerel.core.idl.IHttpService;
import com.obmerel.facade.CMainApp;

import org.json.JSONException;
import org.json.JSONObject;

// Feedback: a message box on the horn dialog's views, without its length limit, sent to the server.
public class DZFeedbackDlg extends Dialog implements View.OnClickListener {
	/**
	 * Static and shared by all feedback dialogs; it is set in show and cleared in dismiss.
	 */
	private static boolean mShowing = false;

	private EditText mEtMsg = null;
	private ProgressDialog mDlgProgress = null;

	public DZFeedbackDlg(Context context, int theme) {
		super(context, theme);
		initDialog();
	}

	private void initDialog() {
		setContentView(R.layout.dz_use_item_horn);
		mDlgProgress = new ProgressDialog(getContext());
		mDlgProgress.setMessage(getContext().getString(R.string.msg_connecting_server));
		resetLayout();
	}

	private void resetLayout() {
		mEtMsg = (EditText) findViewById(R.id.et_msg);
		mEtMsg.setHint(R.string.msg_feedback);
		mEtMsg.setFilters(new InputFilter[0]);
		findViewById(R.id.tv_buffer_len).setVisibility(View.GONE);
		findViewById(R.id.btn_commit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String msg = mEtMsg.getText().toString().trim();
		// Input is trimmed first, so a message of only spaces counts as empty and sends nothing.
		if (msg.length() <= 0) {
			DZSocialCommon.showToast(R.string.msg_error_empty_content);
			return;
		}
		IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();
		ihr.addFixedParam("gameid", CSocial.GAME_ID);
		ihr.addFixedParam("imei", CMainApp.getIMEI());
		// The user id is sent whether or not the user is logged in.
		ihr.addFixedParam("email", CSocial.getInstance().getUserId());
		ihr.addFixedParam("ver", String.valueOf(CMainApp.getVersionCode()));
		ihr.addFixedParam("msg", msg);
		ihr.requestUrl(CMainApp.getRemoteConfigUrl(1008) + "feedback.php", "", 0,
				new IHttpService.IHttpRequestEvent() {
			@Override
			public void onHttpRequestSucc(String response) {
				mDlgProgress.dismiss();
				try {
					// Success dismisses the dialog and returns. A non-zero rtn or a JSON error
					// falls through to the server-error toast below.
					if (new JSONObject(response).optString("rtn", "").equalsIgnoreCase("0")) {
						DZSocialCommon.showToast(R.string.msg_feedback_succ);
						dismiss();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DZSocialCommon.showToast(R.string.msg_error_server);
			}

			@Override
			public void onHttpRequestFail(int errorCode) {
				mDlgProgress.dismiss();
				DZSocialCommon.showToast(R.string.msg_error_network);
			}
		});
		// Shown after the request starts; both callbacks and dismiss close it.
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
