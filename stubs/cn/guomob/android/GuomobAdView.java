// Stand-in for the Guomob ad SDK: shows no ad.
package cn.guomob.android;

import android.app.Activity;
import android.widget.LinearLayout;

public class GuomobAdView extends LinearLayout {
	public GuomobAdView(Activity act, String appKey) {
		super(act);
	}
}
