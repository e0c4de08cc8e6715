/*
 * Shows a dialog that lists the props from CSocial.DZ_ITEM_NODE_IDs and lets the user use or buy
 * each one. initDialog inflates one row per prop id into the static mDataItemNodes map, putting
 * the requested prop first. tryLoadAllPropsInfo then fetches prices, counts, balance, nickname and
 * a note, and updateLayoutItemNodes redraws every row from that cached data. Use, buy, charge and
 * profile actions require login first, and the login, charge, buy and horn sub-dialogs reload the
 * props when they close. The static mShowing flag, set in show and cleared in dismiss, tells other
 * code whether a box is already open.
 */
package com.soltarel.social;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltarel.demo.CONFIG_DATA;
import com.soltarel.demo.GameActivity;
import com.soltarel.linker.R;
import com.obmerel.core.common.CUtility;
import com.obmerel.core.idl.IHttpService;
import com.obmerel.facade.AdLayout;
import com.obmerel.facade.AdLayoutEx;
import com.obmerel.facade.CMainApp;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//道具盒子界面			-- 道具盒子
public class DZItemBoxDlg extends Dialog
	implements View.OnClickListener																			//	事件处理器
{
	/**
	 * Container that initDataItemNodes empties and refills with one inflated row per prop.
	 */
	private LinearLayout		mLayoutItemNodes	= null;							//	引用道具列表布局容器
	private Button				mBtnTitle			= null;							//	引用用户昵称按钮
	private TextView			mTvMydqb			= null;							//	引用个人DQB金额文本
	private TextView			mTvNote				= null;							//	引用道乐网提示文本
	private Button				mBtnCharge			= null;							//	引用充值按钮
	private Button				mBtnTips			= null;							//	引用了解更多按钮
	
	/**
	 * One progress dialog shared by the load and use requests; their callbacks dismiss it, and so
	 * does this dialog's dismiss.
	 */
	private ProgressDialog		mDlgProgress		= null;							//	显示服务器交互忙的状态对话框
	
	/**
	 * Id of the prop whose row initDataItemNodes places at the top; if it matches no id in the
	 * table, the rows keep the table's order.
	 */
	private String				mFirstPropId		= "";							//	显示时第一个道具图文说明
	
	private String				mDataTitle			= "";							//	保存用户昵称
	private float				mDataMydqb			= 0.0f;							//	保存个人DQB金额
	private String				mDataNote			= "";							//	保存道乐网提示文本
	
	/**
	 * Static, so every instance shares it and initDataItemNodes clears it, discarding the previous
	 * box's rows. Server responses and the reward lookup find nodes here by prop id.
	 */
	public static HashMap<String, DZItemNode>	mDataItemNodes	= new HashMap<String, DZItemNode>();	//	保存道具节点信息
																											//	< Key ,道具NodeID >;< Value ,道具节点信息 >

	private static boolean		mShowing			= false;
	
	public DZItemBoxDlg(Context context)
	{
		super(context);
		initDialog();
	}
	
	/**
	 * propId is stored before initDialog because initDataItemNodes reads it to order the rows.
	 */
	public DZItemBoxDlg(Context context, int theme, String propId)
	{
		super(context, theme);
		mFirstPropId = propId;
		initDialog();
	}
	
	protected DZItemBoxDlg(Context context, boolean cancelable, OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		initDialog();
	}
	
	private void initDialog()
	{
		// Order matters: the content view must exist before resetLayout looks up views, and those
		// views must exist before initDataItemNodes adds rows and tryLoadAllPropsInfo writes text.
		setContentView(R.layout.dz_item_box);
		mDlgProgress = new ProgressDialog(getContext());
		mDlgProgress.setMessage(getContext().getString(R.string.msg_loading));
		resetLayout();
		initDataItemNodes();
		tryLoadAllPropsInfo();
		
		// The charge button appears only when the enable_doozii_jctj setting is on; INVISIBLE
		// still keeps its space in the layout.
		boolean bShowJctj = CMainApp.mSetting.getValueBool("enable_doozii_jctj", false);
		if (bShowJctj)
			mBtnCharge.setVisibility(View.VISIBLE);
		else
			mBtnCharge.setVisibility(View.INVISIBLE);
	}
	
	//////////////////////////////////////////////////////////////////////////
	//	私有方法
	
	//	初试化布局
	private void resetLayout()
	{
		mLayoutItemNodes = (LinearLayout)findViewById(R.id.ll_item_nodes);
		
		// The title, charge and tips buttons all route to this dialog's onClick; row buttons get
		// their own listeners in updateLayoutItemNodes.
		mBtnTitle = (Button)findViewById(R.id.tv_title);
		mBtnTitle.setOnClickListener(this);
		
		mTvMydqb = (TextView)findViewById(R.id.tv_mydqb);
		mTvNote = (TextView)findViewById(R.id.tv_note);
		
		mBtnCharge = (Button)findViewById(R.id.btn_charge);
		mBtnCharge.setOnClickListener(this);
		
		mBtnTips = (Button)findViewById(R.id.btn_tips);
		mBtnTips.setOnClickListener(this);
	}
	
	//	更新道具节点数据
	private void updateLayoutItemNodes()
	{
		// Reads only the cached fields, so it can run before any response arrives and then shows
		// the defaults.
		mBtnTitle.setText(mDataTitle);
		
		DecimalFormat dcmFmt = new DecimalFormat("0.00");
		// Two decimals, e.g. a balance of 12.5 is shown as "12.50  DQB".
		mTvMydqb.setText(dcmFmt.format(mDataMydqb) + "  DQB");
		
		// An empty note hides the view entirely, so it takes no space.
		if (mDataNote.length() <= 0)
		{
			mTvNote.setVisibility(View.GONE);
		}
		else
		{
			mTvNote.setVisibility(View.VISIBLE);
			mTvNote.setText(mDataNote);
		}
		
		// HashMap order does not matter here because each node writes only to its own row view.
		Iterator<DZItemNode> it = mDataItemNodes.values().iterator();
		
		String titlePrice = getContext().getString(R.string.title_price);
		String titlePromotion = getContext().getString(R.string.title_promotion);
		while (it.hasNext())
		{
			DZItemNode entry = it.next();
			// Captured as final so the click listeners below can use it.
			final String propId = entry.itemProp.dz_prop_id;
			
			ImageView iv = (ImageView)entry.itemView.findViewById(R.id.iv_icon);
			iv.setImageResource(entry.itemProp.dz_prop_icon);
			
			TextView tvItem1 = (TextView)entry.itemView.findViewById(R.id.tv_item1_amount);
			tvItem1.setText("X " + entry.itemProp.dz_prop_num);
			
			tvItem1 = (TextView)entry.itemView.findViewById(R.id.tv_item1_desc);
			tvItem1.setText(entry.itemProp.dz_prop_desc);
			
			// A promotion price below CSocial.DZ_ZERO counts as absent, and the discounted price
			// is shown instead; e.g. price 10 with discount 0.8 shows 8.00.
			float price2 = entry.itemProp.dz_prop_price2; // 限时促销
			if (price2 < CSocial.DZ_ZERO)
			{
				// 打折扣
				price2 = entry.itemProp.dz_prop_price * entry.itemProp.dz_prop_discount;
			}
			
			tvItem1 = (TextView)entry.itemView.findViewById(R.id.tv_item1_promotion);
			tvItem1.setText(titlePromotion + dcmFmt.format(price2) + " DQB");
			
			tvItem1 = (TextView)entry.itemView.findViewById(R.id.tv_item1_price);
			tvItem1.setText(titlePrice + dcmFmt.format(entry.itemProp.dz_prop_price) + " DQB");
			
			Button btn1 = (Button)entry.itemView.findViewById(R.id.btn_item1_apply);
			Button btn2 = (Button)entry.itemView.findViewById(R.id.btn_item1_buy);
			
			//////////////////////////////////////////////////////////////////////////
			//	绑定事件
			btn1.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					onApplyProp(propId);
				}
			});
			
			btn2.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					onBuyProp(propId);
				}
			});
			
			entry.itemView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					onBuyProp(propId);
				}
			});
			
			// The use button is enabled only while the user holds at least one of the prop.
			if (entry.itemProp.dz_prop_num <= 0)
				btn1.setEnabled(false);
			else
				btn1.setEnabled(true);
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	//	事件处理器
	
	//	点击事件，
	public void onClick(View v)
	{
		// Matches by view identity against the three header views only.
		if (v.equals(mBtnCharge))
		{
			onCharge();
		}
		else if (v.equals(mBtnTitle))
		{
			onShowUserInfo();
		}
		else if (v.equals(mBtnTips))
		{
			CSocial.getInstance().showItemTips();
		}
	}
	
	//	使用指定道具
	private void onApplyProp(final String propId)
	{
		// 已经登录？
		if (!CSocial.getInstance().isLogin())
		{
			// Nothing is sent while logged out; the login dialog reloads the props when it closes.
			tryLogin();
			return;
		}
		// 这个道具使用过？
		if (!checkApplicable(propId))
			return;

		// 有喇叭？
		if (propId.equals("100003"))
		{
			// The horn prop opens its own dialog instead of calling the use endpoint here.
			doApplyPropHorn();
			return;
		}
		
		String userId = CSocial.getInstance().getUserId();
		String userPass = CSocial.getInstance().getUserPass();
		String deviceId = CMainApp.getIMEI();
		IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();

		//  添加HTTP请求参数
		ihr.addFixedParam("email",		userId);
		ihr.addFixedParam("imei",		deviceId);
		ihr.addFixedParam("b",			userPass);
		// The check value is the MD5 of device id, user id and prop id joined by "+"; the load
		// request builds it the same way with a fixed word in place of the prop id.
		ihr.addFixedParam("vrf",		CUtility.getMD5(deviceId + "+" + userId + "+" + propId));
		ihr.addFixedParam("propid",		propId);
		ihr.addFixedParam("gameid",		CSocial.GAME_ID);
		
		String urlApi = CMainApp.getRemoteConfigUrl(1008) + "props/useProp.php";
		// The request is asynchronous; the progress dialog is shown after it is issued and
		// dismissed in both callbacks.
		ihr.requestUrl(urlApi, "", 0, new IHttpService.IHttpRequestEvent()
		{
			public void onHttpRequestSucc(String response)
			{
				try
				{
					JSONObject jsonObj = new JSONObject(response);
					// Only an rtn of "0" counts as success; any other value or an unparsable body
					// is reported as failure.
					if (jsonObj.optString("rtn", "").equalsIgnoreCase("0"))
					{
						// 请求成功
						onUsePropSucc(propId);
						
						// For this prop the server's "id" field names the reward prop, which is
						// looked up in mDataItemNodes to put its name in the toast; an unknown id
						// gives the no-reward message.
						if (propId.equalsIgnoreCase("110112"))
						{
							// 根据服务器返回的道具ID提示奖励
							String rid = jsonObj.optString("id");
							if (mDataItemNodes.containsKey(rid))
							{
								String msg = getContext().getString(R.string.msg_get_reward);
								DZSocialCommon.showToast(String.format(msg, mDataItemNodes.get(rid).itemProp.dz_prop_name));
							}
							else
							{
								String msg = getContext().getString(R.string.msg_get_no_reward);
								DZSocialCommon.showToast(msg);
							}
						}
					}
					else
					{
						onUsePropFail(propId);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					onUsePropFail(propId);
				}
				
				if (mDlgProgress != null)
					mDlgProgress.dismiss();
			}
			
			public void onHttpRequestFail(int errorCode)
			{
				if (mDlgProgress != null)
					mDlgProgress.dismiss();
				
				onUsePropFail(propId);
			}
		});
		
		if (mDlgProgress != null)
		{
			mDlgProgress.show();
		}
	}
	
	//	检查指定道具是否可应用
	private boolean checkApplicable(String propId)
	{
		// A null id is rejected with no message.
		if (propId == null || propId == "")
			return false;
		// Each branch pairs one prop id with a stored flag that shows it was already used or would
		// have no effect. It shows a toast and returns false; any other id, or a flag not yet set,
		// returns true.
		String msg = getContext().getString(R.string.msg_error_already_used);

		// 100001 reads the flag from mSetting and 100002 from mStats, the same stores doApplyProp
		// writes for each.
		if (propId.equalsIgnoreCase("100001") && CMainApp.mSetting.getValueBool("ksicaever", false))
			// 已使用过时提示
			DZSocialCommon.showToast(msg);
		else if (propId.equalsIgnoreCase("100002") && CMainApp.mStats.getValueBool("ksicaever", false))
			// 已使用过时提示
			DZSocialCommon.showToast(msg);
		else if (propId.equalsIgnoreCase("110105") && CMainApp.mStats.getValueInt("K_PASSED_LEVEL", 0) >= CONFIG_DATA.V_TOTAL_LEVEL)
			// 当且仅当已经通关时，才提示.
			DZSocialCommon.showToast(R.string.msg_pass_all);
		else if (propId.equalsIgnoreCase("110106") && CMainApp.mSetting.getValueInt("ksidouble", 1) > 1)
			// 当且仅当已经使用过双倍时，才提示.
			DZSocialCommon.showToast(msg);
		else if (propId.equalsIgnoreCase("110107") && CMainApp.mSetting.getValueBool("K_SOCIAL_ITEM_BIG_PRESENT", false))
			// 当且仅当已经使用过超级大礼包时，才提示.
			DZSocialCommon.showToast(msg);
		else
		{
			msg = getContext().getString(R.string.msg_error_package_full);
			// The three points props are refused while mOffer reports full.
			if (propId.equalsIgnoreCase("110104") && CMainApp.mOffer.isFull())
				// 当且仅当积分墙已满时，不能使用100积分
				DZSocialCommon.showToast(msg);
			else if (propId.equalsIgnoreCase("110110") && CMainApp.mOffer.isFull())
				// 当且仅当积分墙已满时，不能使用20积分
				DZSocialCommon.showToast(msg);
			else if (propId.equalsIgnoreCase("110111") && CMainApp.mOffer.isFull())
				// 当且仅当积分墙已满时，不能使用1000积分
				DZSocialCommon.showToast(msg);
			else
				return true;
		}
		return false;
	}
	
	//	道具使用请求成功
	private void onUsePropSucc(String propId)
	{
		// Prop 110112 already showed its reward toast in the request callback.
		if (!propId.equalsIgnoreCase("110112"))
		{
			// ＃110112在请求回调中单独提示，此处不予提示
			DZSocialCommon.showToast(R.string.msg_use_prop_succ);
		}
		
		// The local effect is applied first, then the props are reloaded so the held counts
		// reflect the use.
		doApplyProp(propId);
		tryLoadAllPropsInfo();
	}
	
	//	道具使用请求失败
	private void onUsePropFail(String propId)
	{
		DZSocialCommon.showToast(R.string.msg_use_prop_fail);
	}
	
	//	购买指定道具
	private void onBuyProp(String propId)
	{
		// 已经登录？
		if (!CSocial.getInstance().isLogin())
		{
			tryLogin();
		}
		else
		{
			showBuyPropDlg(propId);
		}
	}
	
	//	充值
	private void onCharge()
	{
		// 已经登录？
		if (!CSocial.getInstance().isLogin())
		{
			tryLogin();
		}
		else
		{
			showChargeDlg();
		}
	}
	
	//	查看用户信息
	private void onShowUserInfo()
	{
		// 已经登录？
		if (!CSocial.getInstance().isLogin())
		{
			tryLogin();
		}
		else
		{
			showModifyUserInfoDlg();
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	//	子对话框界面
	
	//	修改用户信息
	private void showModifyUserInfoDlg()
	{
		if (!DZModifyUserInfoDlg.isDialogShowing())
		{
			DZModifyUserInfoDlg dlg = new DZModifyUserInfoDlg(getContext(), R.style.Theme_SocialDialog);
			dlg.show();
		}
	}
	
	//	充值
	private void showChargeDlg()
	{
		if (!DZChargeDlg.isDialogShowing())
		{
			final DZChargeDlg dlg = new DZChargeDlg(getContext(), R.style.Theme_SocialDialog);
			dlg.setOnDismissListener(new OnDismissListener()
			{
				
				public void onDismiss(DialogInterface dialog)
				{
					if (!dlg.isCancel())
						tryLoadAllPropsInfo();
				}
			});
			dlg.show();
		}
	}
	
	//	购买指定道具
	private void showBuyPropDlg(String propId)
	{
		// Ignores ids that have no row in the table.
		if (propId != null && propId.length() > 0 && mDataItemNodes.containsKey(propId))
		{
			// DZBuyPropDlg decides whether another instance may open.
			if (DZBuyPropDlg.canCreateInstance())
			{
				final DZBuyPropDlg dlg = new DZBuyPropDlg(getContext(), R.style.Theme_SocialDialog, propId);
				dlg.setOnDismissListener(new OnDismissListener()
				{
					
					public void onDismiss(DialogInterface dialog)
					{
						// The props reload only when the buy finished without being cancelled; the
						// charge dialog follows the same rule.
						if (!dlg.isCancel())
							tryLoadAllPropsInfo();
					}
				});
				dlg.show();
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	//	数据处理相关

	//	获得所有道具信息
	private void tryLoadAllPropsInfo()
	{
		// Credentials stay blank for a guest load, so the server still returns prices without user
		// data.
		String userId = "";
		String userPass = "";
		
		// A login still in progress counts too, so a load started during login still sends the
		// user's credentials.
		if (CSocial.getInstance().isLogin() || CSocial.getInstance().getLoginState() == CSocial.LOGIN_STATE_LOGGING)
		{
			userId = CSocial.getInstance().getUserId();
			userPass = CSocial.getInstance().getUserPass();
		}
		
		// Captured for use inside the asynchronous callbacks.
		final Context context = getContext();
		
		if (mDlgProgress != null)
			mDlgProgress.show();
		
		// The loading note is what the immediate redraw at the end of this method displays.
		mDataNote = getContext().getString(R.string.msg_loading);
		String deviceId = CMainApp.getIMEI();
		IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();
		
		ihr.addFixedParam("email",		userId);
		ihr.addFixedParam("imei",		deviceId);
		ihr.addFixedParam("gameid",		CSocial.GAME_ID);
		ihr.addFixedParam("b",			userPass);
		ihr.addFixedParam("vrf",		CUtility.getMD5(deviceId + "+" + userId + "+" + "allPropsInfo"));
		// Sends the device locale's language code.
		ihr.addFixedParam("lang",		getContext().getResources().getConfiguration().locale.getLanguage());
		
		String urlApi = CMainApp.getRemoteConfigUrl(1008) + "props/allPropsInfo.php";
		ihr.requestUrl(urlApi, "", 0, new IHttpService.IHttpRequestEvent()
		{
			//	HTTP请求成功
			public void onHttpRequestSucc(String response)
			{
				
				boolean bLayoutUpdated = false;
				try
				{
					JSONObject jsonObj = new JSONObject(response);
					String rtn = jsonObj.optString("rtn", "");
					
					// Both "0" and "3" are accepted as usable responses.
					if (rtn.equalsIgnoreCase("0") || rtn.equalsIgnoreCase("3"))
					{
						JSONArray jsonProps = jsonObj.optJSONArray("props");
						if (jsonProps != null)
						{
							for (int i = 0; i < jsonProps.length(); i++)
							{
								JSONObject jsonProp = jsonProps.getJSONObject(i);
								if (jsonProp != null)
								{
									String id = jsonProp.optString("id");
									// Props the server lists but the table lacks are skipped.
									if (id.length() > 0 && mDataItemNodes.containsKey(id))
									{
										String price = jsonProp.optString("price");
										String discount = jsonProp.optString("discount");
										String price2 = jsonProp.optString("price2");
										String num = jsonProp.optString("num");
										
										DZItemNode node = mDataItemNodes.get(id);
										// A missing or non-numeric field throws
										// NumberFormatException, caught below. Props updated
										// before it keep their new values, and the rest of the
										// response is not applied.
										node.itemProp.dz_prop_price = Float.valueOf(price);
										node.itemProp.dz_prop_discount = Float.valueOf(discount);
										node.itemProp.dz_prop_price2 = Float.valueOf(price2);
										node.itemProp.dz_prop_num = Integer.valueOf(num);
									}
								}
							}
						}
						
						mDataMydqb = (float)jsonObj.optDouble("dqcoin", 0);
						// The note and nickname arrive URL-encoded and are decoded as GBK.
						mDataNote = URLDecoder.decode(jsonObj.optString("msg", ""), "gbk");
						
						String nick = URLDecoder.decode(jsonObj.optString("nickname", ""), "gbk");
						// With no nickname, the default box title is shown.
						if (nick.length() <= 0)
							mDataTitle = context.getResources().getString(R.string.title_item_box);
						else
							mDataTitle = nick;
						
						updateLayoutItemNodes();
						bLayoutUpdated = true;
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
				
				if (mDlgProgress != null)
					mDlgProgress.dismiss();
				
				// Any path that did not redraw (bad rtn, JSON, decoding or number error) shows the
				// server-error note over the previous data.
				if (!bLayoutUpdated)
				{
					mDataNote = context.getString(R.string.msg_error_server);
					updateLayoutItemNodes();
				}
			}
			
			//	HTTP请求失败
			public void onHttpRequestFail(int errorCode)
			{
				if (mDlgProgress != null)
					mDlgProgress.dismiss();

				// On network failure the cached data stays and only the note changes.
				mDataNote = context.getString(R.string.msg_error_network);
				updateLayoutItemNodes();
			}
		});
		
		// Replaces the loading message set in initDialog before the progress dialog is shown.
		mDlgProgress.setMessage(context.getResources().getString(R.string.msg_connecting_server));
		mDlgProgress.show();
		
		// Redraws right away so the loading note and current data are visible while the request
		// runs.
		updateLayoutItemNodes();
	}
	
	//	登录
	private void tryLogin()
	{
		// The props reload whenever the login dialog closes, whether or not the login succeeded.
		if (!DZLoginDlg.isDialogShowing())
		{
			DZLoginDlg dlg = new DZLoginDlg(getContext(), R.style.Theme_SocialDialog);
			dlg.setOnDismissListener(new OnDismissListener()
			{
				
				public void onDismiss(DialogInterface dialog)
				{
					tryLoadAllPropsInfo();
				}
			});
			dlg.show();
		}
	}
	
	//	初试化道具节点数据
	private synchronized void initDataItemNodes()
	{
		mDataTitle = getContext().getResources().getString(R.string.title_item_box);
		// Clears both the shared map and the views, so repeated calls never duplicate rows.
		mDataItemNodes.clear();
		mLayoutItemNodes.removeAllViews();

		int nIndex;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Moves the row for mFirstPropId to the front and stops at it. If no id matches, nIndex
		// ends at the table length and the second loop skips nothing. E.g. ids A, B, C with B
		// requested gives B, A, C.
		for (nIndex = 0; nIndex < CSocial.DZ_ITEM_NODE_IDs.length; nIndex++)
		{
			if (mFirstPropId == null || !mFirstPropId.equals(CSocial.DZ_ITEM_NODE_IDs[nIndex][0]))
				continue;
			
			DZItemNode dzItemNode = new DZItemNode();
			dzItemNode.itemView = inflater.inflate(R.layout.dz_item_node, null);
			dzItemNode.itemProp = new DZPropNode();

			// Column 1 holds a string resource id as text; that string is split on ":" into a name
			// and a description, and the two are rejoined as "name: description". Column 2 holds
			// the icon resource id.
			String strPropNameDesc[] = getContext().getString(Integer.valueOf(CSocial.DZ_ITEM_NODE_IDs[nIndex][1])).split(":");
			dzItemNode.itemProp.dz_prop_id = CSocial.DZ_ITEM_NODE_IDs[nIndex][0];
			dzItemNode.itemProp.dz_prop_desc = strPropNameDesc[0] + ": " + strPropNameDesc[1];
			dzItemNode.itemProp.dz_prop_icon = Integer.valueOf(CSocial.DZ_ITEM_NODE_IDs[nIndex][2]);
			dzItemNode.itemProp.dz_prop_name = strPropNameDesc[0];
			mDataItemNodes.put(CSocial.DZ_ITEM_NODE_IDs[nIndex][0], dzItemNode);
			
			mLayoutItemNodes.addView(dzItemNode.itemView);			
			break;
		}

		for (int i = 0; i < CSocial.DZ_ITEM_NODE_IDs.length; i++)
		{
			// Skips the row already added first.
			if (i == nIndex)
				continue;
			
			DZItemNode dzItemNode = new DZItemNode();
			dzItemNode.itemView = inflater.inflate(R.layout.dz_item_node, null);
			dzItemNode.itemProp = new DZPropNode();
			
			String strPropNameDesc[] = getContext().getString(Integer.valueOf(CSocial.DZ_ITEM_NODE_IDs[i][1])).split(":");
			dzItemNode.itemProp.dz_prop_id = CSocial.DZ_ITEM_NODE_IDs[i][0];
			dzItemNode.itemProp.dz_prop_desc = strPropNameDesc[0] + ": " + strPropNameDesc[1];
			dzItemNode.itemProp.dz_prop_icon = Integer.valueOf(CSocial.DZ_ITEM_NODE_IDs[i][2]);
			dzItemNode.itemProp.dz_prop_name = strPropNameDesc[0];
			mDataItemNodes.put(CSocial.DZ_ITEM_NODE_IDs[i][0], dzItemNode);
			
			mLayoutItemNodes.addView(dzItemNode.itemView);
		}
	}
	
	//	应用道具
	private void doApplyProp(String propId)
	{
		// Applies each prop's local effect after the server accepted the use; unlisted ids change
		// nothing.
		if (propId.equalsIgnoreCase("100001"))
		{
			// 消除广告
			AdLayout.resetConfig(null);
			AdLayoutEx.resetConfig(null);
			CMainApp.mSetting.setValueBool("ksicaever", true);
			GameActivity.gotoClearAdview();
		}
		else if (propId.equalsIgnoreCase("100002"))
		{
			// 消除广告
			AdLayout.resetConfig(null);
			AdLayoutEx.resetConfig(null);
			CMainApp.mStats.setValueBool("ksicaever", true);
			GameActivity.gotoClearAdview();
		}
		else if (propId.equalsIgnoreCase("100003"))
		{
			// 小喇叭
			DZSocialCommon.showToast("1006 Not ready yet~~");
		}
		else if (propId.equalsIgnoreCase("110104"))
		{
			// 100 积分
			CMainApp.mOffer.updatePoints(100);
		}
		else if (propId.equalsIgnoreCase("110105"))
		{
			// 通过一关
			int nPassedLevel = CMainApp.mStats.getValueInt("K_PASSED_LEVEL", 0);
			if (nPassedLevel <= CONFIG_DATA.V_TOTAL_LEVEL)
				nPassedLevel++;
			CMainApp.mStats.setValueInt("K_PASSED_LEVEL", nPassedLevel);
		}
		else if (propId.equalsIgnoreCase("110106"))
		{
			// 双倍得分
			CMainApp.mSetting.setValueInt("ksidouble", 2);
		}
		else if (propId.equalsIgnoreCase("110107"))
		{
			// 超级大礼包
			CMainApp.mStats.setValueInt("K_PASSED_LEVEL", CONFIG_DATA.V_TOTAL_LEVEL);
			CMainApp.mSetting.setValueBool("K_SOCIAL_ITEM_BIG_PRESENT", true);
			// Writes the star and score values for levels 1 through the total on a background
			// thread, off the UI thread.
			new Thread()
			{
				public void run()
				{
					for (int i = 1; i <= CONFIG_DATA.V_TOTAL_LEVEL; i++)
					{
						CMainApp.mStats.setValueInt("K_LEVEL_STAR_" + i, 3);
						CMainApp.mStats.setValueInt("K_LEVEL_SCORE_" + i, 47000);
					}
				}
			}.start();
		}
		else if (propId.equalsIgnoreCase("110408"))
		{
			// 重排大礼包
			int nRefreshNum = CMainApp.mStats.getValueInt("K_RERFRESH_NUM", 1);
			CMainApp.mStats.setValueInt("K_RERFRESH_NUM", nRefreshNum + 10);
		}
		else if (propId.equalsIgnoreCase("110409"))
		{
			// 提示大礼包
			int nTipsNum = CMainApp.mStats.getValueInt("K_TIPS_NUM", 1);
			CMainApp.mStats.setValueInt("K_TIPS_NUM", nTipsNum + 10);
		}
		else if (propId.equalsIgnoreCase("110110"))
		{
			// 20积分
			CMainApp.mOffer.updatePoints(20);
		}
		else if (propId.equalsIgnoreCase("110111"))
		{
			// 1000积分
			CMainApp.mOffer.updatePoints(1000);
		}
		else if (propId.equalsIgnoreCase("110413"))
		{
			// 时间冰冻
			int nFreezeNum = CMainApp.mStats.getValueInt("K_FREEZE_NUM", 1);
			// Adds 5 freezes to the stored count, which defaults to 1.
			CMainApp.mStats.setValueInt("K_FREEZE_NUM", nFreezeNum + 5);
		}
	}
	
	//	喇叭
	private void doApplyPropHorn()
	{
		DZUseItemHornDlg dlg = new DZUseItemHornDlg(getContext(), R.style.Theme_SocialDialog);
		// The props reload whenever the horn dialog closes.
		dlg.setOnDismissListener(new OnDismissListener()
		{
			
			public void onDismiss(DialogInterface dialog)
			{
				tryLoadAllPropsInfo();
			}
		});
		dlg.show();
	}
	
	//////////////////////////////////////////////////////////////////////////
	//	相关类
	public class DZItemNode
	{
		/**
		 * Inflated row whose child views updateLayoutItemNodes fills in.
		 */
		View itemView;			//道具视图
		DZPropNode	itemProp;	//道具基本属性
	}
	
	public static boolean isDialogShowing()
	{
		return mShowing;
	}
	
	@Override
	public void dismiss()
	{
		// Also closes the shared progress dialog so it does not stay on screen after the box is
		// gone.
		super.dismiss();
		mShowing = false;
		if (mDlgProgress != null)
			mDlgProgress.dismiss();
	}
	
	@Override
	public void show()
	{
		// The flag is set before the window shows, so a check made during showing already sees the
		// box as open.
		mShowing = true;
		super.show();
	}
}
