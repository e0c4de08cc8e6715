// Stand-in for the InMobi SDK: shows no ad.
package com.inmobi.androidsdk;

public class AdRequest {
	public enum ErrorCode { NO_FILL }
}
