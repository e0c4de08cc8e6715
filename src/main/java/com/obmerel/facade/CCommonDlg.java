/*
 * Builds a title-less dialog in code: a message text above a row of two equally wide buttons,
 * positive on the left. The button setters take text or a string resource. Each click passes this
 * dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to the listener, then dismisses.
 */
package com.obmerel.facade;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with a positive and a negative button; a button calls its listener, then closes the dialog.
 */
public class CCommonDlg extends Dialog {
	private TextView mTvMessage;
	private Button mBtnPositive;
	private Button mBtnNegative;

	public CCommonDlg(Context ctx, boolean b1, boolean b2) {
		super(ctx);
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(ctx);
		root.setOrientation(LinearLayout.VERTICAL);
		// The padding is in raw pixels, not dp.
		root.setPadding(24, 24, 24, 24);
		mTvMessage = new TextView(ctx);
		root.addView(mTvMessage);
		LinearLayout buttons = new LinearLayout(ctx);
		mBtnPositive = new Button(ctx);
		mBtnNegative = new Button(ctx);
		// Zero width with weight 1 splits the row evenly between the two buttons.
		buttons.addView(mBtnPositive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(mBtnNegative, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
	}

	public void setMessage(String msg) {
		mTvMessage.setText(msg);
	}

	public void setPositiveButton(int textResId, DialogInterface.OnClickListener l) {
		setPositiveButton(getContext().getString(textResId), l);
	}

	public void setPositiveButton(String text, DialogInterface.OnClickListener l) {
		setButton(mBtnPositive, text, l, DialogInterface.BUTTON_POSITIVE);
	}

	public void setNegativeButton(int textResId, DialogInterface.OnClickListener l) {
		setNegativeButton(getContext().getString(textResId), l);
	}

	public void setNegativeButton(String text, DialogInterface.OnClickListener l) {
		setButton(mBtnNegative, text, l, DialogInterface.BUTTON_NEGATIVE);
	}

	private void setButton(Button btn, String text, final DialogInterface.OnClickListener l, final int which) {
		btn.setText(text);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (l != null)
					l.onClick(CCommonDlg.this, which);
				// The dialog closes even when no listener is set, and only after the listener has
				// run.
				dismiss();
			}
		});
	}
}
