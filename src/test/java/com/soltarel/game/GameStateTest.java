/*
 * Checks GameState's link, dead-board, reshuffle and win rules. Each test draws its own fresh
 * board with board(), then checks the flag returned and, for link(), the points left in mPath.
 */
package com.soltarel.game;

import static org.junit.Assert.*;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GameState's rules on boards drawn as rows (y from the top): '.' empty, a digit a tile, 'S' a stone. */
@RunWith(RobolectricTestRunner.class)
public class GameStateTest {
	private static GameState board(String... rows) {
		GameState gs = new GameState();
		gs.mStoneSet.add(9);
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 10; y++) {
				// Missing rows and short rows read as '.', so unlisted cells stay empty.
				char c = y < rows.length && x < rows[y].length() ? rows[y].charAt(x) : '.';
				gs.mSprites[x][y] = new SpriteGrid();
				gs.mSprites[x][y].pt = new Point(x, y);
				// A digit 9 reads the same as 'S'.
				gs.mSprites[x][y].v = c == '.' ? 0 : c == 'S' ? 9 : c - '0';
				if (x > 0 && y > 0 && x < 9 && y < 9)
					gs.mShapePoint.add(new Point(x, y));
			}
		return gs;
	}

	private static boolean link(GameState gs, int x1, int y1, int x2, int y2) {
		return gs.link(new Point(x1, y1), new Point(x2, y2));
	}

	@Test
	public void pairsLinkStraightWithOneTurnOrWithTwoTurns() {
		GameState gs = board("", ".1..1");
		assertTrue(link(gs, 1, 1, 4, 1));
		assertEquals(2, gs.mPath.size());

		// The 4 at (1,5) fills one corner, so the path turns at the empty corner (3,3).
		gs = board("", "", "", ".2", "", ".4.2");
		assertTrue(link(gs, 1, 3, 3, 5));
		assertEquals(List.of(new Point(1, 3), new Point(3, 3), new Point(3, 5)), gs.mPath);

		// Both one-turn corners, (3,1) and (1,3), are filled, so the path detours through the
		// empty column 2.
		gs = board("", ".1.5", "", ".6.1");
		assertTrue(link(gs, 1, 1, 3, 3));
		assertEquals(List.of(new Point(1, 1), new Point(2, 1), new Point(2, 3), new Point(3, 3)), gs.mPath);
	}

	@Test
	public void aBlockedPairUnequalTilesAndStonesNeverLink() {
		// The 1 at (1,1) is walled in by 5, 6, 7 and 8 on all four sides.
		GameState gs = board(".5", "617", ".8", "...1");
		assertFalse(link(gs, 1, 1, 3, 3));
		assertFalse(link(gs, 1, 0, 0, 1));
		assertTrue(gs.mPath.isEmpty());
		assertFalse(link(board("", ".SS"), 1, 1, 2, 1));
	}

	@Test
	public void aDeadBoardReshuffles() {
		// The 1s and 2s sit on crossed diagonals, and each pair blocks every route of the other,
		// so no move is left.
		GameState gs = board("", "", "", "", "....12", "....21");
		assertTrue(gs.die());
		List<Integer> before = values(gs);
		gs.change(false);
		assertFalse(gs.die());
		assertEquals(before, values(gs));
		assertEquals(0, gs.getResult());
	}

	private static List<Integer> values(GameState gs) {
		List<Integer> v = new ArrayList<>();
		for (SpriteGrid[] col : gs.mSprites)
			for (SpriteGrid g : col)
				v.add(g.v);
		Collections.sort(v);
		return v;
	}

	@Test
	public void theBoardIsWonWithOnlyStonesLeft() {
		assertTrue(board("", ".S..S").win());
		assertFalse(board("", ".S.1").win());
	}
}
