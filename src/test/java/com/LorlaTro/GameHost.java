package com.LorlaTro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import display.DisplaySurface;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/** Does the host's part: starts MainActivity, creates its surface and plays as a finger would. */
class GameHost {
	final ActivityController<MainActivity> controller;
	final MainActivity activity;
	final DisplaySurface display;

	GameHost() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		display = Shadow.extract(activity.vt);
		display.create();
	}

	/** Lets the loop run for ms while the main looper handles what it posts. */
	void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(0);
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs until cond holds, at most ms; returns whether it held. */
	boolean until(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			run(20);
		}
		return true;
	}

	void touch(int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		activity.vt.onTouchEvent(event);
		event.recycle();
		run(40);
	}

	/** A press held for holdMs, then released. */
	void tap(int x, int y, long holdMs) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		run(holdMs);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Ends the loop as back does on screen 1 and waits for the thread. */
	void stop() throws InterruptedException {
		activity.isRunEnd = true;
		if (activity.thread != null) activity.thread.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
