// Stand-in for the InMobi SDK: shows no ad.
package com.inmobi.monetization;

public enum IMErrorCode { NO_FILL }
