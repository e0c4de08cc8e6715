/*
 * Checks CItemManager's weighted draw: draw() loads two nodes with ratios 10 and 30 and a ratio
 * sum, then counts which ids requestRandomItem returns, with null counted as none.
 */
package com.soltarel.item;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class CItemManagerTest {
	private static ITEM_NODE node(String id, int ratio) {
		ITEM_NODE n = new ITEM_NODE();
		n.id = id;
		n.ratio = ratio;
		return n;
	}

	private static Map<String, Integer> draw(int ratioSum, int times) {
		ArrayList<ITEM_NODE> nodes = new ArrayList<ITEM_NODE>();
		nodes.add(node("a", 10));
		nodes.add(node("b", 30));
		CItemManager.initItemNodes(nodes, ratioSum);
		Map<String, Integer> counts = new HashMap<String, Integer>();
		for (int i = 0; i < times; i++) {
			CItem item = CItemManager.requestRandomItem();
			counts.merge(item == null ? "none" : item.getId(), 1, Integer::sum);
		}
		return counts;
	}

	@Test
	public void itemsComeByRatioAndTheSlackGivesNone() {
		// With sum 80, a gets 10/80 of 8000 draws, b gets 30/80, and the slack of 40 gives none.
		Map<String, Integer> c = draw(80, 8000);
		// Expected 1000 a, 3000 b, 4000 none.
		assertEquals(1000, c.get("a"), 200);
		assertEquals(3000, c.get("b"), 300);
		assertEquals(4000, c.get("none"), 300);
	}

	@Test
	public void noRatioSumGivesNoItem() {
		// Map equality means no a or b was drawn at all.
		assertEquals(Map.of("none", 100), draw(0, 100));
	}
}
