/*
 * Loads levels 1 to 456 from CMapManager and requires each shape to be a 10 by 10 grid with zeros
 * on every edge and a positive, even cell sum, so every tile can be paired.
 */
package com.soltarel.game;

import static org.junit.Assert.*;

import org.junit.Test;

public class CMapManagerTest {
	@Test
	public void everyLevelHasAnEmptyBorderAndAnEvenTileCount() {
		CMapManager mm = new CMapManager();
		for (int level = 1; level <= 456; level++) {
			int[][] shape = mm.getMapShape(level);
			assertEquals(10, shape.length);
			int tiles = 0;
			for (int x = 0; x < 10; x++) {
				assertEquals(10, shape[x].length);
				for (int y = 0; y < 10; y++) {
					if (x == 0 || y == 0 || x == 9 || y == 9)
						assertEquals("border at level " + level, 0, shape[x][y]);
					tiles += shape[x][y];
				}
			}
			assertTrue(tiles > 0);
			assertEquals("odd tile count at level " + level, 0, tiles % 2);
		}
	}
}
