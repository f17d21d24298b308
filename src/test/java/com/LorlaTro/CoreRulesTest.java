/*
 * Checks three low-level rules directly, with no activity running: SysData's save text survives a
 * write and a read, CGV.atoi takes only a plain signed integer, and CTimeHW timers read the static
 * clocks CGV._timeNow and CGV._timeSys. The timer test sets those clocks by hand before each read.
 * It sets isPauseTime back to false at the end because the clocks and the flag are static and
 * outlive the test.
 */
package com.LorlaTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under saving and timing: the save text, number reading and the game's clocks. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
	@Test
	public void saveTextRoundTripsEveryField() {
		SysData a = new SysData();
		a.isBgmOn = false;
		for (int i = 0; i < 10; i++) {
			a.an[i] = i * 37;
			a.ab[i] = i % 3 == 0;
		}
		String text = a.GetData();
		assertTrue(text.startsWith("4 0 1 0 1 37 0"));
		assertEquals(23, text.split(" ").length);
		SysData b = new SysData();
		b.SetData(text);
		assertEquals(text, b.GetData());
		assertFalse(b.isBgmOn);
		// 9 * 37 = 333, read back from the last of the ten number fields.
		assertEquals(333, b.an[9]);
	}

	@Test
	public void atoiReadsSignedDigitsOnlyAndCaps() {
		assertEquals(123, CGV.atoi("123"));
		assertEquals(-45, CGV.atoi("-45"));
		assertEquals(7, CGV.atoi("+7"));
		assertEquals(0, CGV.atoi("12a"));
		assertEquals(0, CGV.atoi("1-2"));
		assertEquals(0, CGV.atoi(""));
		assertEquals(0, CGV.atoi(null));
		assertEquals(0, CGV.atoi("-"));
		// Values too large are capped at 2147483647 and -2147483647, so the negative cap is not
		// Integer.MIN_VALUE.
		assertEquals(2147483647, CGV.atoi("99999999999"));
		assertEquals(-2147483647, CGV.atoi("-99999999999"));
	}

	@Test
	public void timersClampWrapOrRepeatAndPauseHaltsGameTime() throws InterruptedException {
		CGV._timeNow = 1000;
		CTimeHW clamp = new CTimeHW(0, 100), wrap = new CTimeHW(1, 100), once = new CTimeHW(2, 100);
		CGV._timeNow = 1150;
		assertEquals(100, clamp.Get());
		assertEquals(0, wrap.Get());
		assertEquals(100, once.Get());
		CGV._timeNow = 1180;
		assertEquals(100, clamp.Get());
		// 30 is 1180 less 1150. From here on the wrap and once timers count from 1150, where a
		// read first passed the 100 ms period.
		assertEquals(30, wrap.Get());
		assertEquals(30, once.Get());
		// A zero period reports -1 as its set time.
		assertEquals(-1, new CTimeHW(0, 0).GetSetTime());

		// a timer that ignores pauses reads the system clock
		CGV._timeSys = 5000;
		CTimeHW sys = new CTimeHW();
		sys.m_isNoPause = true;
		sys.Set(0, 1000);
		CGV._timeSys = 5400;
		CGV._timeNow = 0;
		// 5400 - 5000 = 400, read while _timeNow is 0.
		assertEquals(400, sys.Get());

		CGV.isPauseTime = true;
		CGV.UpdateTime();
		long now = CGV._timeNow;
		Thread.sleep(60);
		CGV.UpdateTime();
		assertEquals(now, CGV._timeNow);
		CGV.isPauseTime = false;
		Thread.sleep(60);
		CGV.UpdateTime();
		assertTrue(CGV._timeNow - now >= 60);
	}
}
