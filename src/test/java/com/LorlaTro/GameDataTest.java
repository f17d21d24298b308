package com.LorlaTro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The board rules: line finding, move search, groups and special spawns, chains, and seeds. */
@RunWith(RobolectricTestRunner.class)
public class GameDataTest {
	/** A board of the given gems, one board layer under each, no ice. */
	static CGameData board(int[][] gems) {
		CGameData d = new CGameData();
		d.hFinal = gems.length;
		d.wFinal = gems[0].length;
		d.cntColorFinal = 4;
		for (int y = 0; y < d.hFinal; y++)
			for (int x = 0; x < d.wFinal; x++) d.aaaData[y][x] = new int[] {0, gems[y][x], -1};
		return d;
	}

	/** Rows of four colours whose columns alternate: no line, and no swap makes one. */
	static int[][] dead(int w, int h) {
		int[][] g = new int[h][w];
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) g[y][x] = (x + 2 * y) % 4;
		return g;
	}

	@Test
	public void linesAndMovesAreFoundByColourAndTheSearchLeavesTheBoard() {
		assertEquals(-1, board(dead(5, 5)).CheckGemSimple());
		assertEquals(-1, board(dead(5, 5)).CheckMove());
		// a line gem and a 3x3 gem match their base colour
		assertEquals(100, board(new int[][] {{1, 2, 3, 0}, {0, 10, 30, 2}, {3, 2, 1, 3}, {2, 1, 3, 0}}).CheckGemSimple());

		int[][] g = {{1, 2, 3, 0}, {0, 2, 1, 3}, {3, 1, 2, 0}, {2, 0, 3, 1}};
		CGameData d = board(g);
		assertEquals(-1, d.CheckGemSimple());
		int n = d.CheckMove();
		assertTrue(n >= 0);
		for (int y = 0; y < 4; y++) for (int x = 0; x < 4; x++) assertEquals(g[y][x], d.aaaData[y][x][1]);
		// the move it gives makes a line
		int x0 = n % 100, y0 = n / 100 % 100, x1 = n / 10000 % 100, y1 = n / 1000000 % 100;
		assertEquals(1, Math.abs(x1 - x0) + Math.abs(y1 - y0));
		d.aaaData[y0][x0][1] = g[y1][x1];
		d.aaaData[y1][x1][1] = g[y0][x0];
		assertTrue(d.CheckGemSimple() >= 0);

		// a colour bomb is always a move, and colour 6 and up never makes a line
		CGameData bomb = board(dead(5, 5));
		bomb.aaaData[0][0][1] = 6;
		bomb.aaaData[0][1][1] = 6;
		bomb.aaaData[0][2][1] = 6;
		assertEquals(-1, bomb.CheckGemSimple());
		assertTrue(bomb.CheckMove() >= 0);
	}

	/** Fills a run of colour 1 into a board of colours 0, 2 and 3 without lines, and settles it. */
	static CGameData settle(int[][] run, int sx, int sy) {
		int[][] g = new int[6][6];
		for (int y = 0; y < 6; y++) for (int x = 0; x < 6; x++) g[y][x] = new int[] {0, 2, 3}[(x + y) % 3];
		for (int[] c : run) g[c[1]][c[0]] = 1;
		CGameData d = board(g);
		assertTrue(d.CheckGemNormal(sx, sy, -1, -1) > 0);
		return d;
	}

	@Test
	public void runsOfFourFiveAndCrossingRunsSpawnTheirSpecialAtTheSwappedCell() {
		// a row of four gives a column gem, a column of four a row gem
		assertEquals(11, settle(new int[][] {{0, 5}, {1, 5}, {2, 5}, {3, 5}}, 1, 5).aaaData[5][1][1]);
		assertEquals(21, settle(new int[][] {{4, 2}, {4, 3}, {4, 4}, {4, 5}}, 4, 5).aaaData[5][4][1]);
		// five in a row gives a colour bomb
		assertEquals(6, settle(new int[][] {{0, 5}, {1, 5}, {2, 5}, {3, 5}, {4, 5}}, 2, 5).aaaData[5][2][1]);
		// a row and a column that cross give a 3x3 gem
		assertEquals(31, settle(new int[][] {{0, 5}, {1, 5}, {2, 5}, {2, 4}, {2, 3}}, 2, 5).aaaData[5][2][1]);
		// a plain three spawns nothing, and its cells are hit and refilled
		CGameData three = settle(new int[][] {{0, 5}, {1, 5}, {2, 5}}, 1, 5);
		for (int x = 0; x < 3; x++) {
			assertEquals(-1, three.aaaData[5][x][0]);
			assertTrue(three.aaaData[5][x][1] >= 0 && three.aaaData[5][x][1] < 10);
		}
	}

	@Test
	public void aLineGemInALineClearsItsColumnAndIceTakesAHitBeforeTheBoard() {
		int[][] g = dead(5, 5);
		g[4][0] = 1;
		g[4][1] = 11;
		g[4][2] = 1;
		CGameData d = board(g);
		d.aaaData[4][0][2] = 0;
		d.aaaData[1][1][2] = 0;
		d.aaaData[0][1][0] = 1;
		d.CheckGemNormal();
		// iced cells lose their ice and keep their board
		assertEquals(-1, d.aaaData[4][0][2]);
		assertEquals(0, d.aaaData[4][0][0]);
		assertEquals(-1, d.aaaData[1][1][2]);
		assertEquals(0, d.aaaData[1][1][0]);
		// the rest of the column lost one board layer each
		assertEquals(0, d.aaaData[0][1][0]);
		for (int y = 2; y < 5; y++) assertEquals(-1, d.aaaData[y][1][0]);
		assertEquals(-1, d.aaaData[4][2][0]);
		// other columns are untouched
		assertEquals(0, d.aaaData[0][3][0]);
		assertFalse(d.IsFinish());
	}

	@Test
	public void aSeedAlwaysGivesTheSameBoardAndFinishWantsNoBoardLeft() {
		int[][][] first = null;
		for (int i = 0; i < 2; i++) {
			CGameData d = new CGameData();
			d.SetRandSeed(20007);
			d.GetData(6, 8, 5, 5, 2, 1);
			int[][][] copy = new int[d.hFinal][d.wFinal][];
			for (int y = 0; y < d.hFinal; y++) for (int x = 0; x < d.wFinal; x++) copy[y][x] = d.aaaData[y][x].clone();
			if (first != null) assertArrayEquals(first, copy);
			first = copy;
			assertEquals(-1, d.CheckGemSimple());
			assertTrue(d.CheckMove() >= 0);
		}
		CGameData d = board(dead(3, 3));
		for (int[][] row : d.aaaData) for (int[] cell : row) cell[0] = -1;
		d.aaaData[1][1][0] = -2;
		assertTrue(d.IsFinish());
	}
}
