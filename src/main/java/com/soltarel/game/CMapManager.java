/*
 * Turns a level number into a board mask of 1s (tile) and 0s (empty). It picks one of the fixed
 * text patterns and copies it inward by one cell.
 */
package com.soltarel.game;

/**
 * Board shapes: 10x10 grids read as [x][y] with an empty outer ring. Every row of a pattern is
 * symmetric, so each shape has an even tile count. Levels cycle through the patterns.
 */
class CMapManager {
	private static final String[][] PATTERNS = {
		{ "########", "########", "########", "########", "########", "########", "########", "########" },
		{ "...##...", "..####..", ".######.", "########", "########", ".######.", "..####..", "...##..." },
		{ "########", "########", "##....##", "##....##", "##....##", "##....##", "########", "########" },
		{ "##.##.##", "##.##.##", "##.##.##", "##.##.##", "##.##.##", "##.##.##", "##.##.##", "##.##.##" },
		{ "########", ".######.", "..####..", "...##...", "...##...", "..####..", ".######.", "########" },
	};

	public int[][] getMapShape(int level) {
		// floorMod keeps the index in range for any level: level 1 and level 6 both give pattern
		// 0, and level 0 gives pattern 4.
		String[] rows = PATTERNS[Math.floorMod(level - 1, PATTERNS.length)];
		int[][] shape = new int[GameState.xCount][GameState.yCount];
		for (int y = 0; y < rows.length; y++) {
			for (int x = 0; x < rows[y].length(); x++) {
				if (rows[y].charAt(x) == '#')
					shape[x + 1][y + 1] = 1;
			}
		}
		return shape;
	}
}
