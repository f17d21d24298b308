/*
 * Plays the screen changes a player makes, through GameHost with a real loop thread. The screens
 * are area select (1), area map (100), level list (200) and play (10000). Each test launches with
 * a fresh SysData, since CGV keeps it statically, and waits for screen 1. Taps land on fixed
 * button grids, and back presses step down through the screens. GameHost.screens records each
 * screen in the order it came up, so a test can assert the whole route.
 */
package com.LorlaTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The screens and the moves between them, as a player makes them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-mdpi")
public class NavigationTest {
	GameHost host;

	@Before
	public void launch() {
		CGV.sysData = new SysData();
		host = new GameHost();
		assertTrue(host.untilScreen(1));
	}

	@After
	public void stop() throws InterruptedException {
		host.stop();
	}

	@Test
	public void launchShowsAreaSelectWithProgress() {
		CGameOption option = host.activity.vt.ui2;
		for (int i = 0; i < 5; i++) assertEquals("000/900", option.aTxtArea[i].m_szShow);
		assertEquals("000000", option.aTxtArea[5].m_szShow);
		assertTrue(host.activity.thread.isAlive());
		// 720dp at mdpi is 720 pixels, the width the config sets.
		assertEquals(720, CGV.wDesk);
	}

	@Test
	public void aTouchWaitingBehindAMessageShowsTheMessage() {
		// While a message is pending the loop refuses touches. So the second onTouchEvent blocks
		// until the message is shown as a toast, or until the watchdog clears it.
		CGV.strMsgShow = "saved";
		// frees the UI thread after 5 s if it is stuck behind the loop
		Thread watchdog = new Thread(() -> {
			try { Thread.sleep(5000); } catch (InterruptedException e) { return; }
			CGV.strMsgShow = "";
		});
		watchdog.start();
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
		host.activity.vt.onTouchEvent(down);
		// the loop takes no touch while the message waits, so this one waits for the UI thread
		host.activity.vt.onTouchEvent(down);
		watchdog.interrupt();
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void levelAreaGoesThroughMapAndListIntoItsSavedLevel() {
		// Area 1 keeps its saved level in an[2], just as area 0 keeps it in an[1] elsewhere. So
		// play should open on level index 4.
		CGV.sysData.an[2] = 4;
		host.tapArea(1);
		// an[9] records the area that was tapped, and modeGame 0 marks a level area.
		assertEquals(1, CGV.sysData.an[9]);
		assertEquals(0, CGV.modeGame);
		assertTrue(host.untilScreen(10000));
		// Area select, map, list and play, each recorded once, in that order.
		assertEquals(Arrays.asList(1, 100, 200, 10000), host.screens);
		assertEquals(4, host.activity.vt.ui1.m_lvNow);
		// The title shows the level counted from one: index 4 becomes 005.
		assertEquals("005/900", host.activity.vt.ui1.m_txtTitle.m_szShow);
	}

	@Test
	public void endlessAreaGoesStraightIntoPlay() {
		host.tapArea(5);
		// The sixth area sets modeGame 1 and opens play with no map or list in between.
		assertEquals(5, CGV.sysData.an[9]);
		assertEquals(1, CGV.modeGame);
		assertTrue(host.untilScreen(10000));
		assertEquals(Arrays.asList(1, 10000), host.screens);
		assertEquals("000001", host.activity.vt.ui1.m_txtTitle.m_szShow);
		// back from endless play goes to area select
		host.activity.onBackPressed();
		assertTrue(host.untilScreen(1));
	}

	@Test
	public void levelListAndAreaMapShowProgressAndOpenWhatIsUnlocked() {
		CGV.sysData.an[1] = 3;
		host.tapArea(0);
		assertTrue(host.untilScreen(10000));
		host.activity.onBackPressed();
		assertTrue(host.untilScreen(200));
		CGameList list = host.activity.vt.ui0;
		assertEquals("001-030", list.m_txtTitle.m_szShow);
		// cleared, current and locked levels
		assertTrue(list.m_aBtnList[2].m_isActive && list.m_aNumList[2].m_isShow);
		assertTrue(list.m_aBtnList[3].m_isActive && !list.m_aNumList[3].m_isShow);
		assertFalse(list.m_aBtnList[4].m_isActive);
		// The current level's button uses a different bitmap from a cleared one.
		assertTrue(list.m_aBtnList[3].m_aBmp[0] != list.m_aBtnList[2].m_aBmp[0]);
		// a locked level takes no tap
		host.tapGrid(4);
		host.run(300);
		assertEquals(200, CGV.flagUiNow);
		host.tapGrid(2);
		assertTrue(host.untilScreen(10000));
		assertEquals(2, host.activity.vt.ui1.m_lvNow);

		host.activity.onBackPressed();
		assertTrue(host.untilScreen(200));
		host.activity.onBackPressed();
		assertTrue(host.untilScreen(100));
		CGameArea map = host.activity.vt.ui5;
		assertEquals(61, map.m_aNumArea[2].m_nShowNumber);
		// Only area button 0 is open at this progress.
		assertTrue(map.m_aBtnArea[0].m_isActive);
		assertFalse(map.m_aBtnArea[1].m_isActive);
		// A tap on locked map button 1 leaves the map up, while button 0 opens the list.
		host.tapGrid(1);
		host.run(300);
		assertEquals(100, CGV.flagUiNow);
		host.tapGrid(0);
		assertTrue(host.untilScreen(200));
		assertEquals(0, CGV.sysData.an[0]);
	}

	@Test
	public void backStepsDownToAreaSelectThenFinishes() {
		host.tapArea(2);
		assertTrue(host.untilScreen(10000));
		long start = System.currentTimeMillis();
		host.activity.onBackPressed();
		assertTrue(host.until(() -> CGV._isBlendOn, 1000));
		assertTrue(host.untilScreen(200));
		// The slide back to the list takes at least 500 ms from the back press.
		assertTrue(System.currentTimeMillis() - start >= 500);
		host.activity.onBackPressed();
		assertTrue(host.untilScreen(100));
		host.activity.onBackPressed();
		assertTrue(host.untilScreen(1));
		// Back on screen 1 finishes the activity, and the loop thread ends with it.
		host.activity.onBackPressed();
		assertTrue(host.until(() -> host.activity.isFinishing(), 3000));
		assertFalse(host.activity.thread.isAlive());
	}
}
