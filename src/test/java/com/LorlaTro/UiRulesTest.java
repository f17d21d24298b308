/*
 * Checks the screen and button rules on a bare CGV desk of 720x1280, with a bitmap canvas and no
 * activity. Screen is a CUiBase holding one 100x100 button. It records whether CGV reported a
 * press or a release on that button. The tests drive it with OnMessage and use OnPaint to advance
 * slides and flashes. Timers are pushed forward with SetRunTime instead of waiting. Static button
 * focus and flash state are reset before each test.
 */
package com.LorlaTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the screens rest on: screen changes and slides, and how a button takes a press. */
@RunWith(RobolectricTestRunner.class)
public class UiRulesTest {
	/**
	 * The desk every test screen is added to, made fresh per test.
	 */
	CGV gv;

	/** A screen that notes what the buttons under it report on each message. */
	static class Screen extends CUiBase {
		CUiButton btn;
		boolean down, up;

		Screen(boolean isDownFlash) {
			btn = new CUiButton(-1, -1, -1, false, isDownFlash);
			// The button area is set by hand to 100 by 100 at the screen's origin.
			btn._m_rtArea.set(0, 0, 100, 100);
			Add(btn, 0, 0);
		}

		@Override
		public void OnMessage(Point pt, int message, int p1, int p2) {
			super.OnMessage(pt, message, p1, p2);
			// Reports are ORed in, so one seen on any message stays seen.
			down |= CGV.IsMouseDown(btn);
			up |= CGV.IsMouseUp(btn);
		}
	}

	@Before
	public void desk() {
		CGV.res = RuntimeEnvironment.getApplication().getResources();
		gv = new CGV(720, 1280);
		CGV.cv = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
		// Focus and the flash flag are static and would carry over from an earlier test.
		CUiButton.g_btnFocus = null;
		CUiButton._m_isDownFlashOn = false;
	}

	Screen screen(int flag, boolean isDownFlash) {
		Screen s = new Screen(isDownFlash);
		// Each screen is registered under its flag, placed at hCM and disabled until it becomes
		// current.
		CGV.SetFlagGameData(flag, s, true);
		gv.Add(s, 0, CGV.hCM);
		s.SetEnable(false);
		return s;
	}

	@Test
	public void firstScreenShowsAtOnceLaterOnesSlideAndWaitForTheSlide() {
		Screen a = screen(1, false), b = screen(2, false);
		// The first screen is shown and made active at once, with no slide.
		CGV.SetFlagUiNext(1);
		assertEquals(1, CGV.flagUiNow);
		assertTrue(a.m_isShow && a.m_isActive);

		CGV.SetFlagUiNext(2);
		assertEquals(1, CGV.flagUiNow);
		// The slide starts here: the old screen goes inactive and the new one shows without taking
		// input.
		CGV.SetBlendUiEffect();
		assertTrue(CGV._isBlendOn);
		assertFalse(a.m_isActive);
		assertTrue(b.m_isShow && !b.m_isActive);
		// no other change while the slide runs
		CGV.SetFlagUiNext(1);
		assertEquals(2, CGV.flagUiNext);

		// Halfway through the 500 ms slide, screen a has moved about 360 px (half of 720) left.
		// Screen b sits one screen width to its right, give or take a pixel.
		CGV._ctimeBlendUi.SetRunTime(250);
		gv.OnPaint(CGV.pt0);
		assertTrue(a.m_ptPos.x < -340 && a.m_ptPos.x > -380);
		assertTrue(b.m_ptPos.x - a.m_ptPos.x >= 719 && b.m_ptPos.x - a.m_ptPos.x <= 720);

		// At the slide's end b is active at (0, hCM), and a is hidden and inactive.
		CGV._ctimeBlendUi.SetRunTime(500);
		gv.OnPaint(CGV.pt0);
		assertFalse(CGV._isBlendOn);
		assertEquals(2, CGV.flagUiNow);
		assertTrue(b.m_isActive && b.m_ptPos.x == 0 && b.m_ptPos.y == CGV.hCM);
		assertFalse(a.m_isShow || a.m_isActive);
	}

	@Test
	public void flashingButtonCountsItsPressOnlyWhenTheFlashEnds() {
		Screen s = screen(1, true);
		CGV.SetFlagUiNext(1);
		Point pt = new Point(50, CGV.hCM + 50);
		// In these tests message 2 presses and -1 releases.
		gv.OnMessage(pt, 2, 0, 0);
		assertEquals(s.btn, CUiButton.g_btnFocus);
		assertTrue(CUiButton._m_isDownFlashOn);
		assertFalse(s.down);
		// a release during the flash is not taken
		gv.OnMessage(pt, -1, 0, 0);
		// Flag 1 holds while the button stays down through its flash.
		assertEquals(1, s.btn.m_flag);

		// Once the flash has run, the next paint reports the press, drops focus and sets the flag
		// back to 0.
		CUiButton._m_ctimeFlash.SetRunTime(500);
		gv.OnPaint(CGV.pt0);
		assertTrue(s.down);
		assertNull(CUiButton.g_btnFocus);
		assertEquals(0, s.btn.m_flag);
	}

	@Test
	public void plainButtonCountsDownAtOnceAndUpUnlessDisabled() {
		Screen s = screen(1, false);
		CGV.SetFlagUiNext(1);
		Point pt = new Point(50, CGV.hCM + 50);
		gv.OnMessage(pt, 2, 0, 0);
		assertTrue(s.down);
		assertFalse(s.up);
		gv.OnMessage(pt, -1, 0, 0);
		assertTrue(s.up);
		assertNull(CUiButton.g_btnFocus);

		s.up = s.down = false;
		// Flag 2 disables the button: neither press nor release is reported.
		s.btn.SetFlag(2);
		gv.OnMessage(pt, 2, 0, 0);
		gv.OnMessage(pt, -1, 0, 0);
		assertFalse(s.up || s.down);
		// a press outside the button reaches nothing
		s.btn.SetFlag(0);
		// A press at x 100, just past the button's area, reaches nothing.
		gv.OnMessage(new Point(100, CGV.hCM + 50), 2, 0, 0);
		assertFalse(s.down);
	}

	@Test
	public void alphaCheckedAreaMissesWhereNeitherItsBitmapNorAChildIs() {
		CUiBase ui = new CUiBase();
		ui.m_isCheckAlpha = true;
		Bitmap bmp = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFF00FF00);
		ui.SetEffect(bmp);
		CUiBase child = new CUiBase();
		child._m_rtArea.set(0, 0, 10, 10);
		// The child covers x -20 to -10, outside the bitmap's 0 to 50.
		ui.Add(child, -20, 0);
		// One hit lands on the child and one on the opaque bitmap.
		assertTrue(ui._IsInArea(new Point(-15, 5)));
		assertTrue(ui._IsInArea(new Point(5, 5)));
		// inside the area, between the child and the bitmap
		assertFalse(ui._IsInArea(new Point(-5, 5)));
	}
}
