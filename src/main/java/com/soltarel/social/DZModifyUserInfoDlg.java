package com.soltarel.social;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.soltarel.linker.R;

public class DZModifyUserInfoDlg extends Dialog implements View.OnClickListener {
	private static boolean mShowing = false;

	public DZModifyUserInfoDlg(Context context, int theme) {
		super(context, theme);
		initDialog();
	}

	private void initDialog() {
		setContentView(R.layout.dz_user_info);
		resetLayout();
	}

	private void resetLayout() {
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		CSocial.getInstance().setLogin(false);
		dismiss();
	}

	public static boolean isDialogShowing() {
		return mShowing;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		mShowing = false;
	}

	@Override
	public void show() {
		mShowing = true;
		super.show();
	}
}
