// Stand-in for the Domob ad SDK: shows no ad.
package cn.domob.android.ads;

public class DomobAdManager {
	public enum ErrorCode { NO_FILL }
}
