// Stand-in for the Doozii billing SDK: every charge fails unless a test sets S_TEST_PAYS.
package com.doozii.open;

import android.os.Handler;
import android.os.Looper;

public class DZXiaomiHelper {
	// Set only by a test: true makes doCharge report a paid charge.
	public static boolean S_TEST_PAYS = false;
	private static final DZXiaomiHelper mInstance = new DZXiaomiHelper();

	public static DZXiaomiHelper getInstance() {
		return mInstance;
	}

	public void doCharge(int productIndex, float amount, DZIAPHandler handler) {
		boolean paid = S_TEST_PAYS;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (paid) handler.onChargeSucc(productIndex);
			else handler.onChargeFail(productIndex);
		});
	}
}
