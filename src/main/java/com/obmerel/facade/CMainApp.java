/*
 * Application that, on creation, publishes itself as the main context and builds the shared static
 * stores: CStats on "stats", the in-memory CSetting, the COffer wallet and the HTTP service. Its
 * static helpers read device, package and server data through that context, so they must not run
 * before onCreate. Dialogs and requests elsewhere reach these fields directly.
 */
package com.obmerel.facade;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.obmerel.core.common.COffer;
import com.obmerel.core.common.CPluginManager;
import com.obmerel.core.common.CSetting;
import com.obmerel.core.common.CStats;
import com.obmerel.core.idl.CHttpService;
import com.obmerel.core.idl.IHttpService;
import com.soltarel.linker.R;

import java.util.UUID;

public class CMainApp extends Application {
	public static CStats mStats = null;
	public static CSetting mSetting = null;
	public static COffer mOffer = null;
	public static IHttpService mHttpService = null;

	@Override
	public void onCreate() {
		super.onCreate();
		CPluginManager.getInstance().setMainContext(this);
		mStats = new CStats(this, "stats");
		mSetting = new CSetting();
		mOffer = new COffer(this);
		mHttpService = new CHttpService();
	}

	private static Context getContext() {
		return CPluginManager.getInstance().getMainContext();
	}

	public static int getVersionCode() {
		try {
			return getContext().getPackageManager().getPackageInfo(getPackageId(), 0).versionCode;
		} catch (Exception e) {
			// Any lookup failure reports version 1.
			return 1;
		}
	}

	/**
	 * The device id; where the system refuses it, a generated id kept in mStats.
	 */
	public static String getIMEI() {
		try {
			// getDeviceId can throw SecurityException without the phone permission, or can return
			// null; both cases fall through to the stored id.
			String id = ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (id != null && id.length() > 0)
				return id;
		} catch (Exception e) {
		}
		String id = mStats.getValueStr("K_DEVICE_ID", "");
		if (id.length() == 0) {
			// A random UUID with its dashes removed, cut to 15 hex characters, is stored so that
			// later calls return the same id.
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 15);
			mStats.setValueStr("K_DEVICE_ID", id);
		}
		return id;
	}

	/**
	 * MCC+MNC of the SIM, or "".
	 */
	public static String getIMSIPrefix() {
		try {
			String s = ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
			if (s != null)
				return s;
		} catch (Exception e) {
		}
		return "";
	}

	public static String getPackageId() {
		return getContext().getPackageName();
	}

	public static Activity getCurActivity() {
		// Null until some CBaseActivity has been created.
		return (Activity) mSetting.getObject("K_CUR_ACTIVITY", null);
	}

	public static String getRemoteConfigUrl(int id) {
		String base = getContext().getString(R.string.server_base);
		// Id 1001 appends "config.php" to R.string.server_base, and every other id returns the
		// base alone; ChaChooseUserDlg, for example, passes 1008 and adds its own path.
		return id == 1001 ? base + "config.php" : base;
	}
}
