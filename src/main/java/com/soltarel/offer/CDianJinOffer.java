/*
 * Lazily created singleton that forwards point queries and updates to CMainApp.mOffer. Every
 * getInstance() call checks the persisted flag K_IS_MONKEY, which defaults to true. The first such
 * call credits CONFIG_DATA.V_COINS_MONKEY_BONUS once and clears the flag.
 */
package com.soltarel.offer;

import com.soltarel.demo.CONFIG_DATA;
import com.soltarel.social.CSocial;
import com.obmerel.facade.CMainApp;

public class CDianJinOffer {
	private static CDianJinOffer mInstance = null;

	public static CDianJinOffer getInstance() {
		if (mInstance == null) {
			mInstance = new CDianJinOffer();
		}

		// one-time bonus on first access
		if (CMainApp.mStats.getValueBool("K_IS_MONKEY", true)) {
			mInstance.updatePoints(CONFIG_DATA.V_COINS_MONKEY_BONUS);
			CMainApp.mStats.setValueBool("K_IS_MONKEY", false);
		}

		return mInstance;
	}
	/**
	 * Opens the same screen as the no-coins dialog's offer button.
	 */
	public void obtainPoints() {
		CSocial.getInstance().showMore();
	}

	public int queryPoints() {
		return CMainApp.mOffer.queryPoints();
	}

	public void updatePoints(int points) {
		CMainApp.mOffer.updatePoints(points);
	}
}
