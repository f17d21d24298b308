/*
 * Runs whole launches of MainActivity through GameHost to check three things: the demo board that
 * plays itself on screen 1, how the loop stops when the surface goes and resumes, and progress
 * kept in data.txt across launches. Each test starts through launch. It puts in a fresh SysData
 * because CGV holds it statically. The @After stop ends whichever host was made last.
 */
package com.LorlaTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The demo board, pause and resume, and saved progress on the next launch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-mdpi")
public class LifecycleTest {
	GameHost host;

	/**
	 * Returns only once screen 1 is up with no slide running, so each test begins from the same
	 * state.
	 */
	GameHost launch() {
		// a new launch is a new process: nothing of the last run is left in memory
		CGV.sysData = new SysData();
		host = new GameHost();
		assertTrue(host.untilScreen(1));
		return host;
	}

	@After
	public void stop() throws InterruptedException {
		host.stop();
	}

	@Test
	public void demoBoardPlaysByItself() {
		launch();
		CGameMain demo = host.activity.vt.ui2.cGame;
		int[][] start = new int[demo.m_cData.hFinal][demo.m_cData.wFinal];
		for (int y = 0; y < start.length; y++) for (int x = 0; x < start[y].length; x++) start[y][x] = demo.m_aaaData[y][x][1];
		Set<Integer> phases = new HashSet<>();
		// it swaps from the run phase (and counts the swap), clears and drops
		assertTrue(host.until(() -> {
			// Phases are sampled on each look of the host, so a phase has to last through at least
			// one look to be seen.
			phases.add(demo.m_flagMain);
			return demo.m_nowMove > 0 && phases.containsAll(Arrays.asList(CGameMain.m_ms_flagGameRun, CGameMain.m_ms_flagDisappear, CGameMain.m_ms_flagGemDown));
		}, 15000));
		boolean changed = false;
		for (int y = 0; y < start.length; y++) for (int x = 0; x < start[y].length; x++) changed |= start[y][x] != demo.m_aaaData[y][x][1];
		assertTrue(changed);
		// a touch on the demo board is not taken
		host.tap(360, CGV.hCM + 690 + 100, 50);
		assertEquals(1, CGV.flagUiNow);
		// An untaken touch leaves m_ptMessageSave at its zero default.
		assertEquals(new android.graphics.Point(), demo.m_ptMessageSave);
	}

	@Test
	public void surfaceGonePausesTheLoopAndResumeGoesOn() {
		launch();
		host.tapArea(0);
		assertTrue(host.until(() -> CGV._isBlendOn, 3000));
		host.display.destroy();
		// Destroying the surface mid-slide sets flagMainLoop to 3. It also ends the slide and
		// lands on its target, screen 100.
		assertEquals(3, host.activity.flagMainLoop);
		assertFalse(CGV._isBlendOn);
		assertEquals(100, CGV.flagUiNow);
		// a pass under way when the surface went still ends
		host.run(100);
		// After 100 ms for any running pass to end, _timeSys must stand still for 300 ms, which
		// shows the loop no longer ticks.
		long time = CGV._timeSys;
		host.run(300);
		assertEquals(time, CGV._timeSys);

		host.controller.pause().resume();
		// Pause then resume sets flagMainLoop to 2 and registers the view as a surface callback
		// again. Play goes on only once the surface is created again.
		assertEquals(2, host.activity.flagMainLoop);
		assertTrue(host.display.hasCallback(host.activity.vt));
		assertTrue(host.until(() -> host.activity.flagNeedReLoadAd == -1, 2000));
		host.display.create();
		assertTrue(host.untilScreen(10000));
	}

	@Test
	public void savedProgressShowsOnTheNextLaunchAndAShortFileIsIgnored() throws Exception {
		launch();
		CGV.sysData.an[1] = 42;
		CGV.isNeedSaveData = true;
		CGV.SaveSys();
		host.activity.onBackPressed();
		host.stop();

		launch();
		// The saved level 42 is shown as three digits over the area total.
		assertEquals("042/900", host.activity.vt.ui2.aTxtArea[0].m_szShow);
		host.tapArea(0);
		assertTrue(host.untilScreen(10000));
		assertEquals(42, host.activity.vt.ui1.m_lvNow);
		host.activity.onBackPressed();
		assertTrue(host.untilScreen(200));
		CGameList list = host.activity.vt.ui0;
		// Level index 42 lies on the page for levels 31 to 60, in slot 42 - 30 = 12. So slot 11 is
		// cleared and shows its number, slot 12 is open without a number, and slot 13 is locked.
		assertEquals("031-060", list.m_txtTitle.m_szShow);
		assertTrue(list.m_aNumList[11].m_isShow);
		assertTrue(list.m_aBtnList[12].m_isActive && !list.m_aNumList[12].m_isShow);
		assertFalse(list.m_aBtnList[13].m_isActive);
		host.activity.onBackPressed();
		assertTrue(host.untilScreen(100));
		CGameArea map = host.activity.vt.ui5;
		assertTrue(map.m_aNumArea[0].m_isShow);
		assertTrue(map.m_aBtnArea[1].m_isActive && !map.m_aNumArea[1].m_isShow);
		assertFalse(map.m_aBtnArea[2].m_isActive);
		host.stop();

		// Five fields where a full save has 23. The next launch keeps the default progress, as
		// 000/900 shows.
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("data.txt", Context.MODE_PRIVATE)) {
			out.write("4 1 1 0 42".getBytes());
		}
		launch();
		assertEquals("000/900", host.activity.vt.ui2.aTxtArea[0].m_szShow);
	}
}
