// Stand-in for the old AdMob SDK: shows no ad.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode { NO_FILL }
}
