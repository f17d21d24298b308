/*
 * Plays the play screen as a finger would: GameHost drags gems between cell centres and waits for
 * the board to settle. Each test starts a level of area 0 through play and reads the board from
 * m_cData.aaaData. Each cell there holds a board layer at [0], a gem at [1] and ice at [2]. The
 * tests check swaps, specials, the hint, undo, and the win and loss endings, which settle at 10001
 * and 20000. When a test edits the board, setGem writes both of the screen's boards so they agree.
 */
package com.LorlaTro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The play screen: swaps, specials, undo, win and loss, played as a finger does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-mdpi")
public class PlayTest {
	GameHost host;
	CGameMain game;

	/** Starts level (0-based) of area 1 from screen 1, as the first play of a session does. */
	void play(int level) {
		// Area 0's saved level sits in an[1], so tapping area 0 opens this level.
		CGV.sysData = new SysData();
		CGV.sysData.an[1] = level;
		host = new GameHost();
		assertTrue(host.untilScreen(1));
		host.tapArea(0);
		assertTrue(host.untilScreen(10000));
		game = host.activity.vt.ui1;
		assertEquals(level, game.m_lvNow);
		// The first board must settle into the run phase before a test moves.
		assertEquals(CGameMain.m_ms_flagGameRun, host.untilSettled());
	}

	@After
	public void stop() throws InterruptedException {
		host.stop();
	}

	int[][][] board() {
		// Each cell is cloned, so later play cannot change the snapshot.
		int[][][] copy = new int[game.m_cData.hFinal][game.m_cData.wFinal][];
		for (int y = 0; y < copy.length; y++)
			for (int x = 0; x < copy[y].length; x++) copy[y][x] = game.m_cData.aaaData[y][x].clone();
		return copy;
	}

	int boardLayers() {
		int sum = 0;
		// cell[0] is -1 for no layer, so cell[0] + 1 counts layers. A void at -2 gives -1, which
		// max turns into 0.
		for (int[][] row : board()) for (int[] cell : row) sum += Math.max(cell[0] + 1, 0);
		return sum;
	}

	/** Plays the move the hint would show; false when none is left. */
	boolean playHintMove() {
		// The move packs two digits per coordinate. For example, 2020201 gives x0 1, y0 2, x1 2,
		// y1 2: a swap of (1,2) with (2,2).
		int n = game.m_cData.CheckMove();
		if (n < 0) return false;
		host.swap(n % 100, n / 100 % 100, n / 10000 % 100, n / 1000000 % 100);
		return true;
	}

	int playUntilEnd() {
		int flag;
		while ((flag = host.untilSettled()) == CGameMain.m_ms_flagGameRun) {
			// With no move left, this waits 1.5 s for the screen's own handling before looking
			// again.
			if (!playHintMove()) host.run(1500);
		}
		return flag;
	}

	void setGem(int x, int y, int gem) {
		game.m_cData.aaaData[y][x][1] = gem;
		game.m_aaaData[y][x][1] = gem;
	}

	@Test
	public void swapThatMakesALineSpendsAMoveClearsAndRefillsAndTheLevelGivesTheSameBoard() {
		play(0);
		int[][][] start = board();
		int layers = boardLayers();
		// Level 0 starts with 7 moves left.
		assertEquals("7", game.m_txtMove.m_szShow);
		assertTrue(playHintMove());
		assertEquals(CGameMain.m_ms_flagGameRun, host.untilSettled());
		assertEquals(1, game.m_nowMove);
		assertEquals("6", game.m_txtMove.m_szShow);
		assertTrue(boardLayers() < layers);
		// After refill every cell holds a gem (0 or more) or is a void (-2).
		for (int[][] row : board()) for (int[] cell : row) assertTrue(cell[1] >= 0 || cell[1] == -2);

		// Going back to the list and replaying level 0 must rebuild the board the first play began
		// with.
		host.activity.onBackPressed();
		assertTrue(host.untilScreen(200));
		host.tapGrid(0);
		assertTrue(host.untilScreen(10000));
		host.untilSettled();
		assertArrayEquals(start, board());
	}

	@Test
	public void swapWithoutALineSlidesBackAndADragOntoAVoidOrIceDoesNothing() {
		play(2);
		int[][][] start = board();
		int w = game.m_cData.wFinal, h = game.m_cData.hFinal;
		int[] noLine = null, toVoid = null;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int[][] near = {{x + 1, y}, {x - 1, y}, {x, y + 1}, {x, y - 1}};
				for (int[] p : near)
					if (start[y][x][1] >= 0 && p[0] >= 0 && p[0] < w && p[1] >= 0 && p[1] < h
							&& start[p[1]][p[0]][1] == -2) toVoid = new int[] {x, y, p[0], p[1]};
				if (x + 1 >= w) continue;
				int a = start[y][x][1], b = start[y][x + 1][1];
				// Only colours 0 to 5 that differ are tried, and only the first pair that fits is
				// kept.
				if (a < 0 || b < 0 || a >= 6 || b >= 6 || a == b || noLine != null) continue;
				// A trial swap on the board is checked for a line and then undone, so the board
				// stays as it was.
				setGem(x, y, b);
				setGem(x + 1, y, a);
				if (game.m_cData.CheckGemSimple() < 0) noLine = new int[] {x, y};
				setGem(x, y, a);
				setGem(x + 1, y, b);
			}
		host.swap(noLine[0], noLine[1], noLine[0] + 1, noLine[1]);
		// A swap with no line enters the gem-move phase, then slides back without spending a move.
		assertEquals(CGameMain.m_ms_flagGemMove, game.m_flagMain);
		assertEquals(CGameMain.m_ms_flagGameRun, host.untilSettled());
		assertEquals(0, game.m_nowMove);
		assertArrayEquals(start, board());

		host.swap(toVoid[0], toVoid[1], toVoid[2], toVoid[3]);
		host.untilSettled();
		assertEquals(0, game.m_nowMove);
		assertArrayEquals(start, board());

		// a swap that would make a line, onto a cell under ice
		int n = game.m_cData.CheckMove();
		int x1 = n / 10000 % 100, y1 = n / 1000000 % 100;
		// Setting [2] to 0 puts ice on the target of a real move, so that drag does nothing.
		game.m_aaaData[y1][x1][2] = 0;
		game.m_cData.aaaData[y1][x1][2] = 0;
		host.swap(n % 100, n / 100 % 100, x1, y1);
		host.untilSettled();
		assertEquals(0, game.m_nowMove);
		assertEquals(start[y1][x1][1], game.m_cData.aaaData[y1][x1][1]);
	}

	@Test
	public void swappingTwoSpecialsSetsOffTheirComboAcrossRowAndColumn() {
		play(0);
		int w = game.m_cData.wFinal, h = game.m_cData.hFinal;
		int x = -1, y = -1;
		for (int j = 0; j < h && x < 0; j++)
			for (int i = 0; i + 1 < w && x < 0; i++)
				if (game.m_aaaData[j][i][1] >= 0 && game.m_aaaData[j][i + 1][1] >= 0) { x = i; y = j; }
		setGem(x, y, 11);
		setGem(x + 1, y, 22);
		host.swap(x, y, x + 1, y);
		assertEquals(CGameMain.m_ms_flagGemSwap, game.m_flagMain);
		// m_flagParam joins the two specials' codes, 11 then 22, as 1122.
		assertEquals(1122, game.m_flagParam);
		host.untilSettled();
		assertEquals(1, game.m_nowMove);
		// the combo hit every cell of the destination's row and column
		for (int j = 0; j < h; j++) assertTrue(game.m_cData.aaaData[j][x + 1][0] < 0);
		for (int i = 0; i < w; i++) assertTrue(game.m_cData.aaaData[y][i][0] < 0);
	}

	@Test
	public void hintFlashesAfterFourIdleSecondsAndADeadBoardGetsAMarkedCell() {
		play(0);
		long settled = CGV._timeNow;
		// The hint effect starts more than 3000 ms after the board settled.
		assertTrue(game.m_effChange.m_timeStart - settled > 3000);
		// A pixel 3 px inside the hinted cell, offset by hCM into the full frame.
		int px = game.ptHoleLT.x + game.m_effChange._an[0] + 3;
		int py = CGV.hCM + game.ptHoleLT.y + game.m_effChange._an[1] + 3;
		int before = host.display.frame().getPixel(px, py);
		// Waits until 250 ms past the hint's start, when the pixel must have changed.
		assertTrue(host.until(() -> CGV._timeNow > game.m_effChange.m_timeStart + 250, 6000));
		assertNotEquals(before, host.display.frame().getPixel(px, py));

		// a board with no move left
		int[][] dead = GameDataTest.dead(game.m_cData.wFinal, game.m_cData.hFinal);
		for (int y = 0; y < dead.length; y++)
			for (int x = 0; x < dead[y].length; x++) setGem(x, y, dead[y][x]);
		assertEquals(-1, game.m_cData.CheckMove());
		int layers = boardLayers();
		// -1 is not the run phase. The test then waits for the screen to reach m_ms_flagNoMove.
		game.m_flagMain = -1;
		assertTrue(host.until(() -> game.m_flagMain == CGameMain.m_ms_flagNoMove, 2000));
		int marked = 0;
		// A marked cell carries a gem code of 40000000 or more. Exactly one such cell that still
		// has a board layer must exist.
		for (int[][] row : board()) for (int[] cell : row) if (cell[1] >= 40000000 && cell[0] >= 0) marked++;
		assertEquals(1, marked);
		host.untilSettled();
		assertEquals(0, game.m_nowMove);
		// The dead board is resolved without spending a move, and board layers drop.
		assertTrue(boardLayers() < layers);
	}

	@Test
	public void undoGoesBackOneMoveBoardAndCounter() {
		play(0);
		int[][][] start = board();
		// The undo button starts at flag 2, and a tap then changes nothing.
		assertEquals(2, game.btnPre.m_flag);
		int ux = game.btnPre.m_ptPos.x + 75, uy = CGV.hCM + game.btnPre.m_ptPos.y + 50;
		host.tap(ux, uy, 100);
		assertEquals(0, game.m_nowMove);
		assertTrue(playHintMove());
		host.untilSettled();
		// After one move the button is at flag 0, so the next tap undoes that move.
		assertEquals(0, game.btnPre.m_flag);
		host.tap(ux, uy, 100);
		host.untilSettled();
		assertEquals(0, game.m_nowMove);
		assertEquals("7", game.m_txtMove.m_szShow);
		assertArrayEquals(start, board());
		assertEquals(2, game.btnPre.m_flag);
	}

	@Test
	public void winSavesProgressAndATapGoesOnOrBackToTheListAfterTheLast() throws Exception {
		play(0);
		// 10001 is the settled win.
		assertEquals(10001, playUntilEnd());
		assertTrue(game.m_effEnd.m_isShow);
		assertEquals(game.bmpEnd0, game.m_effEnd._aBmp[0]);
		assertEquals(1, CGV.sysData.an[1]);
		// The file written on the win must equal the current save text exactly.
		try (FileInputStream in = RuntimeEnvironment.getApplication().openFileInput("data.txt")) {
			assertEquals(CGV.sysData.GetData(), new String(in.readAllBytes(), "UTF-8"));
		}
		// On the end screen this tap goes on to level index 1, shown as 002.
		host.tap(360, 700, 50);
		host.untilSettled();
		assertEquals(1, game.m_lvNow);
		assertEquals("002/900", game.m_txtTitle.m_szShow);

		// level 2 is made the area's last
		CGV.anLevelMax[0] = 2;
		// With anLevelMax[0] at 2, level index 1 is the area's last. So after this win the tap
		// returns to the list.
		assertEquals(10001, playUntilEnd());
		assertEquals(2, CGV.sysData.an[1]);
		host.tap(360, 700, 50);
		assertTrue(host.untilScreen(200));
	}

	@Test
	public void losingWhenMovesRunOutAndATapRetriesFromTheFirstBoard() {
		play(2);
		int[][][] start = board();
		// 20000 is the settled loss, reached when every allowed move is spent.
		assertEquals(20000, playUntilEnd());
		assertEquals(game.m_cData.cntMoveFinal, game.m_nowMove);
		assertEquals("0", game.m_txtMove.m_szShow);
		// The empty move counter turns red.
		assertEquals(0xffff0000, game.m_txtMove.m_pntShow.getColor());
		// The phase then moves on to 20001, where the loss picture shows.
		assertTrue(host.until(() -> game.m_flagMain == 20001, 2000));
		assertEquals(game.bmpEnd1, game.m_effEnd._aBmp[0]);
		// A loss leaves the saved level at 2.
		assertEquals(2, CGV.sysData.an[1]);
		host.tap(360, 700, 50);
		assertEquals(CGameMain.m_ms_flagGameRun, host.untilSettled());
		assertEquals(0, game.m_nowMove);
		assertFalse(game.m_effEnd.m_isShow);
		// Retry rebuilds the level's first board and resets the move count.
		assertArrayEquals(start, board());
	}
}
