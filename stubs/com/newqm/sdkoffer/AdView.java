// Stand-in for the QuMi ad SDK: shows no ad.
package com.newqm.sdkoffer;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {
	public AdView(Activity act) {
		super(act);
	}
}
