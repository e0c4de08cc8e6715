// Stand-in for the Doozii billing SDK: every charge fails unless a test sets S_TEST_PAYS.
package com.doozii.open;

import android.app.Activity;

public abstract class DZIAPHandler {
	public abstract void onChargeSucc(int productIndex);
	public abstract void onChargeFail(int productIndex);
	public abstract String getGameVer();
	public abstract String getGameId();
	public abstract Activity getActivity();
}
