package com.soltarel.cha_game;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltarel.linker.R;
import com.soltarel.offer.CDianJinOffer;

import java.util.ArrayList;

public class ChaChooseUserDlg extends Dialog implements View.OnClickListener {
	private static final int MIN_CHIP_NUM = 2;

	private static ArrayList<ChaUserNode> mDataUserNodes = new ArrayList<ChaUserNode>();
	private static int mChipNum = MIN_CHIP_NUM;
	private static boolean mShowing = false;

	private IChaChooseUserListener mListener = null;
	private TextView mTvChip = null;
	private View mBtnAddChip = null;
	private LinearLayout mLayoutUserNodes = null;

	public ChaChooseUserDlg(Context context, int theme, IChaChooseUserListener listener) {
		super(context, theme);
		mListener = listener;
		initDialog();
	}

	private void initDialog() {
		setContentView(R.layout.cha_user_list);
		resetLayout();
		updateLayoutUserNodes();
	}

	private void resetLayout() {
		mTvChip = (TextView) findViewById(R.id.tv_chip);
		mTvChip.setText("" + mChipNum);
		mBtnAddChip = findViewById(R.id.btn_add_chip);
		mBtnAddChip.setOnClickListener(this);
		findViewById(R.id.btn_reduce_chip).setOnClickListener(this);
		mLayoutUserNodes = (LinearLayout) findViewById(R.id.ll_item_nodes);
	}

	private void updateLayoutUserNodes() {
		mLayoutUserNodes.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (final ChaUserNode cun : mDataUserNodes) {
			View view = inflater.inflate(R.layout.cha_user_list_node, null);
			((TextView) view.findViewById(R.id.tv_node_nick)).setText(cun.nick + ": " + cun.msg);
			((TextView) view.findViewById(R.id.tv_node_desc1)).setText("" + (cun.a_win + cun.p_win) + "\u80dc, " +
					(cun.a_total - cun.a_win + cun.p_lose) + "\u8d1f, +" + cun.win_bonus + "%");
			((TextView) view.findViewById(R.id.tv_node_rank)).setText("\u7b2c" + cun.rank + "\u540d");
			view.findViewById(R.id.btn_node_challenge).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onChaChooseUser(cun);
					dismiss();
				}
			});
			mLayoutUserNodes.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBtnAddChip)) {
			if (mChipNum < CDianJinOffer.getInstance().queryPoints()) {
				mChipNum++;
			}
		} else if (mChipNum > MIN_CHIP_NUM) {
			mChipNum--;
		}
		mTvChip.setText("" + mChipNum);
	}

	public static int getChipNum() {
		return mChipNum;
	}

	public static void updateCachedDataUserNodes(boolean won, String email) {
		mDataUserNodes.removeIf(cun -> cun.email.equals(email));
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

	public interface IChaChooseUserListener {
		void onChaChooseUser(ChaUserNode un);
	}
}
