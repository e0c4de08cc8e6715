/*
 * Launcher activity that shows a loading page, then either asks the user to update or continues
 * into the game. If a forced-update version stored from an earlier launch is newer than the
 * installed version code, it shows an update dialog. Otherwise it loads the remote configuration
 * and starts GameActivity 2000 ms later. The configuration is requested over HTTP and is also
 * replayed from a cached copy; processRespContentAds decodes it and writes ad, item and setting
 * values into shared stores and managers. A static Handler runs each step by message code, and any
 * activity result ends the whole process.
 */
package com.soltarel.demo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.soltarel.item.CItemManager;
import com.soltarel.item.ITEM_NODE;
import com.soltarel.linker.R;
import com.obmerel.core.common.CUtility;
import com.obmerel.core.common.MyLog;
import com.obmerel.core.idl.IHttpService;
import com.obmerel.facade.AD_NODE;
import com.obmerel.facade.AD_NODE_EX;
import com.obmerel.facade.AdInterstitial;
import com.obmerel.facade.AdLayout;
import com.obmerel.facade.AdLayoutEx;
import com.obmerel.facade.AdPusher;
import com.obmerel.facade.CBaseActivity;
import com.obmerel.facade.CCommonDlg;
import com.obmerel.facade.CMainApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CMainActivity extends CBaseActivity 
{	
	protected final static String TAG = "CMainActivity";
	
	static
	{
		// Logging is switched off once, when the class loads, before any instance exists.
		MyLog.setPrintLog(false);
	}

	/**
	 * Message codes for GameHandler; each one triggers a single startup step.
	 */
	private static final int MSG_QUIT = 1000;
	private static final int MSG_LOAD_REMOTE_CONFIG = 1005;	
	private static final int MSG_GOTO_GAME_HOME = 1010;
	
	/**
	 * Created in onCreate on the main thread, so config loading, navigation and quitting all run
	 * on the UI thread.
	 */
	private class GameHandler extends Handler 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{				
			case MSG_QUIT:
				// finish followed by killProcess ends the whole app process, not just this
				// activity.
				finish();
			    int pid = android.os.Process.myPid();
			    android.os.Process.killProcess(pid);
				break;
			case MSG_LOAD_REMOTE_CONFIG:
				doLoadRemoteConfig();
				break;
			case MSG_GOTO_GAME_HOME:
				doGotoGameHome();
				break;
			}
		}
	}
	/**
	 * Static and assigned in onCreate; gotoLoadRemoteConfig returns early while it is null, but
	 * the other senders assume onCreate has already run.
	 */
	private static Handler mHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dz_loading_page);
		mHandler = new GameHandler();
		// The K_FORCE_UN_* values are written only by applyRemoteConfig on an earlier launch; for
		// example, a stored version 12 with installed code 10 shows the update dialog instead of
		// loading.
		if(CMainApp.mStats.getValueInt("K_FORCE_UN_VERSION", 0)>CMainApp.getVersionCode())
		{
			mUpdateNode.un_code = CMainApp.mStats.getValueInt("K_FORCE_UN_CODE", 0);
			mUpdateNode.un_tips = CMainApp.mStats.getValueStr("K_FORCE_UN_TIPS", "");
			mUpdateNode.un_link = CMainApp.mStats.getValueStr("K_FORCE_UN_LINK", "");
			mUpdateNode.un_delayed = CMainApp.mStats.getValueInt("K_FORCE_UN_DELAYED", 0);
			doForceUpdate(mUpdateNode);
		}
		else
		{
			gotoLoadRemoteConfig();
			// Config loading is posted at once, while the game screen is scheduled 2000 ms out.
			gotoGameHome(2000);
			doOtherInit();
		}
		// The interstitial singleton is touched on both branches, even while the update dialog is
		// showing.
		AdInterstitial.sharedInstance();
	}
	
	private void doOtherInit()
	{
		CSndManager.make();
	}
	
	private void gotoGameHome(long delay) 
	{
		mHandler.sendEmptyMessageDelayed(MSG_GOTO_GAME_HOME, delay);
	}

	private void doGotoGameHome()
	{
	    Intent intent=new Intent(this,GameActivity.class);
	    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    // Started for a result with RC_QUIT, so when GameActivity returns, onActivityResult quits
	    // the app.
	    startActivityForResult(intent, RC_QUIT);
	}
	
	private void gotoLoadRemoteConfig()
	{
		if (mHandler == null) 
		{
			return ;
		}
		mHandler.sendEmptyMessage(MSG_LOAD_REMOTE_CONFIG);
	}

	/**
	 * Stats key holding the raw, still-encoded response from the last successful network fetch.
	 */
	private static final String K_RESP_CONTENT_ADS = "K_RESP_CONTENT_ADS";  //保存的ADS内容缓存
	ArrayList<AD_NODE> mAdviewNodes = new ArrayList<AD_NODE>();
	ArrayList<AD_NODE> mAdviewExNodes = new ArrayList<AD_NODE>();
	ArrayList<ITEM_NODE> mItemNodes = new ArrayList<ITEM_NODE>();
	/**
	 * Shared by onCreate (stored force-update values), processRespContentAds (the update_node
	 * object) and applyRemoteConfig.
	 */
	private UPDATE_NODE mUpdateNode = new UPDATE_NODE();
	/**
	 * Decodes by URL-decoding as GBK, then CUtility.fromHex, then parsing JSON; missing keys fall
	 * back to defaults through opt*. Any exception (bad encoding, malformed JSON, a non-object
	 * entry hit by getJSONObject) stops the parse midway. Settings already written stay in place
	 * and the cache write is skipped, but applyRemoteConfig still runs for local input.
	 */
	private void processRespContentAds(String respContent, boolean isLocal)
	{
		try
		{
			String content = CUtility.fromHex(java.net.URLDecoder.decode(respContent, "gbk"));
			MyLog.i(TAG, "onHttpRequestSucc, content= " + content);
			JSONObject jsonObj = new JSONObject(content);
			CMainApp.mSetting.setValueBool("enable_game_page_adview", jsonObj.optBoolean("enable_game_page_adview", false));
			CMainApp.mSetting.setValueBool("enable_result_page_adview", jsonObj.optBoolean("enable_result_page_adview", false));
			CMainApp.mSetting.setValueInt("adview_hide_tick", jsonObj.optInt("adview_hide_tick", CONFIG_DATA.V_ADVIEW_HIDE_TICK_DEFAULT));
			CMainApp.mSetting.setValueInt("adview_hide_interval", jsonObj.optInt("adview_hide_interval", CONFIG_DATA.V_ADVIEW_HIDE_INTERVAL_DEFAULT));				
			CMainApp.mSetting.setValueStr("adview_tips", java.net.URLDecoder.decode(jsonObj.optString("adview_tips", ""), "gbk"));				
			
			CMainApp.mSetting.setValueBool("enable_doozii_ads", jsonObj.optBoolean("enable_doozii_ads", true));
			CMainApp.mSetting.setValueBool("enable_doozii_jctj", jsonObj.optBoolean("enable_doozii_jctj", false));
			
			JSONArray jsonAdNodes = jsonObj.optJSONArray("adview_nodes");				
			// Each list is cleared before it is refilled, so the cached pass and the network pass
			// do not pile up duplicate nodes; an absent array still resets the layout with an
			// empty list.
			mAdviewNodes.clear();
			if (jsonAdNodes != null) 
			{
				for (int i=0;i<jsonAdNodes.length();i++)
				{
					JSONObject tmpJsonObj = jsonAdNodes.getJSONObject(i);
					AD_NODE adNode = new AD_NODE();
					adNode.ad_type = tmpJsonObj.optString("ad_type", "");
					adNode.ad_id  = tmpJsonObj.optString("ad_id", "");
					adNode.ad_sec = tmpJsonObj.optString("ad_sec", "");
					adNode.ad_weight = tmpJsonObj.optInt("ad_weight", 0);
					adNode.ad_virtual_clickable = tmpJsonObj.optBoolean("ad_virtual_clickable", false);
					mAdviewNodes.add(adNode);
				}
			}
			AdLayout.resetConfig(mAdviewNodes); 
			
			JSONArray jsonAdExNodes = jsonObj.optJSONArray("adview_ex_nodes");				
			mAdviewExNodes.clear();
			if (jsonAdExNodes != null) 
			{
				for (int i=0;i<jsonAdExNodes.length();i++)
				{
					JSONObject tmpJsonObj = jsonAdExNodes.getJSONObject(i);
					AD_NODE adNode = new AD_NODE();
					adNode.ad_type = tmpJsonObj.optString("ad_type", "");
					adNode.ad_id  = tmpJsonObj.optString("ad_id", "");
					adNode.ad_sec = tmpJsonObj.optString("ad_sec", "");
					adNode.ad_weight = tmpJsonObj.optInt("ad_weight", 0);
					adNode.ad_virtual_clickable = tmpJsonObj.optBoolean("ad_virtual_clickable", false);
					mAdviewExNodes.add(adNode);
				}
			}
			AdLayoutEx.resetConfig(mAdviewExNodes);
			
			// The push and interstitial lists are new locals, so the clear calls on them have no
			// effect.
			ArrayList<AD_NODE_EX> adPushNodes = new ArrayList<AD_NODE_EX>(); 
			jsonAdNodes = jsonObj.optJSONArray("ad_push_nodes");		
			adPushNodes.clear();
			if (jsonAdNodes != null) 
			{
				for (int i=0;i<jsonAdNodes.length();i++)
				{
					JSONObject tmpJsonObj = jsonAdNodes.getJSONObject(i);
					AD_NODE_EX adNode = new AD_NODE_EX();
					adNode.ad_type = tmpJsonObj.optString("ad_type", "");
					adNode.ad_param1 = tmpJsonObj.optString("ad_param1", "");
					adNode.ad_param2 = tmpJsonObj.optString("ad_param2", "");
					adNode.ad_param3 = tmpJsonObj.optString("ad_param3", "");
					adNode.ad_weight = tmpJsonObj.optInt("ad_weight", 0);
					adPushNodes.add(adNode);
				}
			}
			AdPusher.resetConfig(adPushNodes);			
			CMainApp.mSetting.setValueBool("enable_push", jsonObj.optBoolean("enable_push", true));			
			
			ArrayList<AD_NODE_EX> adNodes = new ArrayList<AD_NODE_EX>(); 
			jsonAdNodes = jsonObj.optJSONArray("ad_interstitial_nodes");		
			adNodes.clear();
			if (jsonAdNodes != null) 
			{
				for (int i=0;i<jsonAdNodes.length();i++)
				{
					JSONObject tmpJsonObj = jsonAdNodes.getJSONObject(i);
					AD_NODE_EX adNode = new AD_NODE_EX();
					adNode.ad_type = tmpJsonObj.optString("ad_type", "");
					adNode.ad_param1 = tmpJsonObj.optString("ad_param1", "");
					adNode.ad_param2 = tmpJsonObj.optString("ad_param2", "");
					adNode.ad_param3 = tmpJsonObj.optString("ad_param3", "");
					adNode.ad_weight = tmpJsonObj.optInt("ad_weight", 0);
					adNodes.add(adNode);
				}
			}
			AdInterstitial.resetConfig(adNodes);		
			
			// Without update_node, mUpdateNode keeps its earlier values, including any loaded in
			// onCreate.
			JSONObject jsonUpdateCode = jsonObj.optJSONObject("update_node");
			if(jsonUpdateCode != null)
			{
				mUpdateNode.un_code = jsonUpdateCode.optInt("un_code", 0);
				mUpdateNode.un_tips = jsonUpdateCode.optString("un_tips", "");
				// Only non-empty tips and links are URL-decoded.
				if(mUpdateNode.un_tips.length()>0)
				{
					mUpdateNode.un_tips = java.net.URLDecoder.decode(mUpdateNode.un_tips, "gbk");
				}
				mUpdateNode.un_link = jsonUpdateCode.optString("un_link", "");
				if(mUpdateNode.un_link.length()>0)
				{
					mUpdateNode.un_link = java.net.URLDecoder.decode(mUpdateNode.un_link, "gbk");
				}
				mUpdateNode.un_delayed = jsonUpdateCode.optInt("un_delayed", 0);
				
				mUpdateNode.un_version = jsonUpdateCode.optInt("un_version", 0);
			}
			
			CMainApp.mStats.setValueInt("ms_max_level_tick", jsonObj.optInt("ms_max_level_tick", CONFIG_DATA.V_MS_MAX_LEVEL_TICK_DEFAULT));
			CMainApp.mStats.setValueInt("ms_min_level_tick", jsonObj.optInt("ms_min_level_tick", CONFIG_DATA.V_MS_MIN_LEVEL_TICK_DEFAULT));
			
			// A stored item_ratio_sum takes precedence; the JSON value, or 0 if that key is
			// missing, is used only when stats holds none.
			int itemRatioSum = CMainApp.mStats.getValueInt("item_ratio_sum", jsonObj.optInt("item_ratio_sum"));
			JSONArray jsonItemNodes = jsonObj.optJSONArray("item_nodes");		
			mItemNodes.clear();
			if (jsonItemNodes != null) 
			{
				for (int i=0;i<jsonItemNodes.length();i++)
				{
					ITEM_NODE itemNode = new ITEM_NODE();	
					JSONObject tmpJsonObj = jsonItemNodes.getJSONObject(i);
					itemNode.id = tmpJsonObj.optString("id");
					itemNode.name = java.net.URLDecoder.decode(tmpJsonObj.optString("name"), "gbk");
					itemNode.desc = java.net.URLDecoder.decode(tmpJsonObj.optString("desc"), "gbk");
					itemNode.ratio = tmpJsonObj.optInt("ratio");
					JSONArray tmpJsonParams = tmpJsonObj.optJSONArray("params");						
					if(tmpJsonParams != null)
					{
						// The params array is sized to the JSON array, and non-numeric entries
						// become 0; without params, the node keeps whatever ITEM_NODE gives it.
						itemNode.params = new int[tmpJsonParams.length()];
						for(int j=0;j<itemNode.params.length;j++)
						{
							itemNode.params[j] = tmpJsonParams.optInt(j, 0);
						}
					}
					mItemNodes.add(itemNode);
				}
			}
			CItemManager.initItemNodes(mItemNodes, itemRatioSum);
					
			MyLog.i(TAG, "The respContent has been parsed successfully");
			// Only network responses are cached, so the cached pass never rewrites its own copy;
			// the raw encoded string is stored and decoded again on the next local pass.
			if (respContent != null && respContent.length() > 0 && isLocal == false) 
			{
				CMainApp.mStats.setValueStr(K_RESP_CONTENT_ADS, respContent);
			}				
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Only the cached pass writes force-update data to stats, even if parsing threw. A network
		// reply updates mUpdateNode in memory and reaches stats through the cached pass of a later
		// launch.
		if (isLocal) 
		{
			applyRemoteConfig();
		}
	}
	private void doLoadRemoteConfig() 
	{
		IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();
		// Every request carries the IMSI prefix, package id and version code as fixed parameters.
		ihr.addFixedParam("iprefix", CMainApp.getIMSIPrefix());	
		ihr.addFixedParam("ipackage", CMainApp.getPackageId());
		ihr.addFixedParam("iversion", ""+CMainApp.getVersionCode());
		ihr.requestUrl(CMainApp.getRemoteConfigUrl(1001),"", 0, new IHttpService.IHttpRequestEvent() 
		{
			@Override
			public void onHttpRequestSucc(String respContent) 
			{
				processRespContentAds(respContent, false);
			}
			@Override
			public void onHttpRequestFail(int errorCode) 
			{
				MyLog.i(TAG, "onHttpRequestFail, errorCode= " + errorCode);
			}
		});
		
		// The cached copy is processed right after the request is issued; with no cache, the
		// existing settings and manager defaults stay until a network reply is parsed.
		String strRespContent = CMainApp.mStats.getValueStr(K_RESP_CONTENT_ADS, "");
		if (strRespContent.length() > 0) 
		{
			processRespContentAds(strRespContent, true);
		}
	}
	
	private void applyRemoteConfig()
	{
		// Persists only a newer un_version whose un_code is 1 or 2; any other code is dropped.
		// Code 2 makes the cancel button quit, while code 1 lets startup continue.
		if(mUpdateNode.un_version > CMainApp.getVersionCode() && (mUpdateNode.un_code == 1 || mUpdateNode.un_code == 2))
		{
			CMainApp.mStats.setValueInt("K_FORCE_UN_CODE", mUpdateNode.un_code);
			CMainApp.mStats.setValueStr("K_FORCE_UN_TIPS", mUpdateNode.un_tips);
			CMainApp.mStats.setValueStr("K_FORCE_UN_LINK", mUpdateNode.un_link);
			CMainApp.mStats.setValueInt("K_FORCE_UN_DELAYED", mUpdateNode.un_delayed);
			CMainApp.mStats.setValueInt("K_FORCE_UN_VERSION", mUpdateNode.un_version);
		}
	}
	
	/**
	 * Request code for GameActivity; onActivityResult ignores both the request and result codes.
	 */
	private static final int RC_QUIT = 2000;
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// Any result from any activity started for a result quits the process.
    	mHandler.sendEmptyMessage(MSG_QUIT);
        super.onActivityResult(requestCode, resultCode, data);
    } 
    
	private void doForceUpdate(final UPDATE_NODE updateNode)
	{
		// Made non-cancelable further down, so the user has to pick one of the two buttons.
		final CCommonDlg dlg = new CCommonDlg(this, true, true);
		dlg.setMessage(updateNode.un_tips);		
		dlg.setPositiveButton(R.string.update_confirm, new DialogInterface.OnClickListener() 
		{
            public void onClick(DialogInterface dialog, int which) 
            {
            	// Handler created on the UI thread that opens the link after un_delayed ms; for
            	// example, 3000 opens the link's viewer after three seconds, then quits.
            	Handler h = new Handler()
            	{
					@Override
					public void handleMessage(Message msg) 
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(updateNode.un_link));
						startActivity(intent);
						mHandler.sendEmptyMessage(MSG_QUIT);
					}
            	};
            	h.sendEmptyMessageDelayed(0, updateNode.un_delayed);
                dlg.hide();
            }
        });
		dlg.setNegativeButton(R.string.update_cancel, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// Code 2 is mandatory, so cancel quits; any other code resumes the same startup
				// path as the else branch in onCreate.
				if(updateNode.un_code == 2)
					mHandler.sendEmptyMessage(MSG_QUIT);
				else
				{
					gotoLoadRemoteConfig();
					gotoGameHome(2000);
					doOtherInit();
				}
				dlg.hide();
			}
		});
		dlg.setCancelable(false);
		dlg.show();
	}
}
