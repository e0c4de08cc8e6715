package com.soltarel.social;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.soltarel.linker.R;

public class DZExchangeBoxDlg extends Dialog implements View.OnClickListener {
	private static boolean mShowing = false;

	private String mPropId = "";

	public DZExchangeBoxDlg(Context context, int theme, String propId) {
		super(context, theme);
		mPropId = propId;
		initDialog();
	}

	private void initDialog() {
		setContentView(R.layout.dz_exchange_box);
		resetLayout();
	}

	private void resetLayout() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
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
