package com.obmerel.facade;

import java.util.ArrayList;

public class AdLayoutEx {
	private static ArrayList<AD_NODE> mAdNodes = null;

	public static synchronized void resetConfig(ArrayList<AD_NODE> nodes) {
		mAdNodes = nodes;
	}
}
