/*
 * Hosts the server page in a WebView whose back button steps through the page history before
 * closing the dialog. The entrance chosen with setEntrance sets the title at once and goes into
 * the URL that show loads.
 */
package com.soltarel.social;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.soltarel.linker.R;
import com.obmerel.facade.CMainApp;

// The server's game-centre page in a WebView: entrance 1000 the leaderboard, 1001 the props' tips.
public class DZGameCenterDlg extends Dialog implements View.OnClickListener {
	private static boolean mShowing = false;

	private WebView mWvEntry = null;
	private View mBtnBack = null;
	private int mEntrance = 0;

	public DZGameCenterDlg(Context context, int theme) {
		super(context, theme);
		initDialog();
	}

	private void initDialog() {
		setContentView(R.layout.dz_game_center);
		resetLayout();
	}

	private void resetLayout() {
		mWvEntry = (WebView) findViewById(R.id.wv_entry);
		// Setting a WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		mWvEntry.setWebViewClient(new WebViewClient());
		mBtnBack = findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
	}

	/**
	 * Call this before show, because show reads mEntrance to build the URL; without a call it is
	 * 0.
	 */
	public void setEntrance(int entrance) {
		mEntrance = entrance;
		((TextView) findViewById(R.id.tv_title)).setText(entrance == 1001 ? R.string.title_tips : R.string.gameCenter);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBtnBack) && mWvEntry.canGoBack()) {
			mWvEntry.goBack();
		} else {
			dismiss();
		}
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
		// The page reloads on every show. The email and nickname are URL-encoded, and a missing
		// nickname is sent as empty.
		mWvEntry.loadUrl(CMainApp.getRemoteConfigUrl(1008) + "gameCenter.php?entrance=" + mEntrance + "&gameid="
				+ CSocial.GAME_ID + "&email=" + Uri.encode(CSocial.getInstance().getUserId()) + "&nickname="
				+ Uri.encode(CMainApp.mStats.getValueStr("default_dooziier_nick", "")));
	}
}
