/*
 * Keeps a static, weighted rotation of push-ad nodes built the same way as AdLayout's, but it
 * stores only entries typed "kuguo". During resetConfig, entries typed "doumob", "dooziiad" or
 * "youmi" go to preloadPushMessage with their two parameters instead of being stored.
 * requestFreshPush passes every stored node to receivePushMessage.
 */
package com.obmerel.facade;

import android.content.Context;

import java.util.ArrayList;
import java.util.Random;

public class AdPusher
{
	/**
	 * Static list of stored push nodes, shared by all callers and cleared in place on each reset.
	 */
	private static ArrayList<AD_NODE_EX> mAdNodes = new ArrayList<AD_NODE_EX>();
	private static int REQUEST_INDEX = 0;
	private static int MAX_REQUEST_INDEX = 0;

	// weighted round-robin: a node is picked as many times per cycle as its weight
	private static AD_NODE_EX requestPreparedAdNode() {
		// Same slot arithmetic as AdLayout: index modulo size picks the node, and index divided by
		// size is the round, skipped when it reaches the node's weight.
		if (null == mAdNodes || mAdNodes.isEmpty() || 0 >= MAX_REQUEST_INDEX) {
			return null;
		}
		else {
			int _index = REQUEST_INDEX % mAdNodes.size();
			int _weight = REQUEST_INDEX / mAdNodes.size();
			while (mAdNodes.get(_index).ad_weight <= _weight) {
				if (REQUEST_INDEX > MAX_REQUEST_INDEX) {
					REQUEST_INDEX = 0;
					_index = 0;
					_weight = 0;
				}
				else {
					REQUEST_INDEX++;
					_index = REQUEST_INDEX % mAdNodes.size();
					_weight = REQUEST_INDEX / mAdNodes.size();
				}
			}
			AD_NODE_EX _adNodex = mAdNodes.get(_index);
			REQUEST_INDEX++;
			return _adNodex;
		}
	}

	public static void resetConfig(ArrayList<AD_NODE_EX> adNodes)
	{
		// Types matching neither branch are ignored; a null list keeps the old nodes but sets
		// MAX_REQUEST_INDEX to 0.
		if (null != adNodes) {
			if (mAdNodes != null) {
				mAdNodes.clear();
			}
			else {
				mAdNodes = new ArrayList<AD_NODE_EX>();
			}
			for (int i = 0;	i < adNodes.size(); i ++) {
				AD_NODE_EX _adNode = adNodes.get(i);
				String _type = _adNode.ad_type;
				if (_type.equalsIgnoreCase("kuguo")) {
					mAdNodes.add(adNodes.get(i));
				}
				else if (_type.equalsIgnoreCase("doumob")
						|| _type.equalsIgnoreCase("dooziiad")
						|| _type.equalsIgnoreCase("youmi")) {
					preloadPushMessage(_type, _adNode.ad_param1, _adNode.ad_param2);
				}
			}
			int _weight = 0;
			for (int i = 0; i < mAdNodes.size(); i++) {
				if (mAdNodes.get(i).ad_weight > _weight) {
					_weight = mAdNodes.get(i).ad_weight;
				}
			}
			// Example: two kuguo nodes with weights 1 and 3 give a cycle of 6.
			MAX_REQUEST_INDEX = mAdNodes.size() * _weight;
			if (MAX_REQUEST_INDEX > 0) {
				REQUEST_INDEX = new Random().nextInt(MAX_REQUEST_INDEX);
			}
		}
		else {
			MAX_REQUEST_INDEX = 0;
		}
	}

	private static void preloadPushMessage(String type, String id, String sec) {
	}
	
	public static void requestFreshPush(Context context)
	{
		// Returns when no kuguo node was stored or every stored weight is zero or less.
		if (null == mAdNodes || mAdNodes.isEmpty()
				|| 0 >= MAX_REQUEST_INDEX) {
			return;
		}
		else {
			// Visits every stored node once per call, regardless of weight.
			for (int i = 0; i < mAdNodes.size(); i ++) {
				receivePushMessage(context, mAdNodes.get(i));
			}
		}
	}

	private static void receivePushMessage(Context context, AD_NODE_EX adNodex) {
	}

}
