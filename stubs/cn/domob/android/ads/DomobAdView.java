// Stand-in for the Domob ad SDK: shows no ad.
package cn.domob.android.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

public class DomobAdView extends LinearLayout {
	public DomobAdView(Activity act, String publisherId, String size) {
		super(act);
	}

	public void setAdEventListener(DomobAdEventListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onDomobAdFailed(this, DomobAdManager.ErrorCode.NO_FILL));
	}
}
