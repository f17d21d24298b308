package com.LorlaTro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import display.DisplaySurface;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/** Does the host's part: starts MainActivity, creates its surface and plays as a finger would. */
class GameHost {
	final ActivityController<MainActivity> controller;
	final MainActivity activity;
	final DisplaySurface display;
	/** Each screen that was up, in order, as the host saw them. */
	final List<Integer> screens = new ArrayList<>();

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
			look();
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		look();
	}

	private void look() {
		shadowOf(Looper.getMainLooper()).idle();
		if (screens.isEmpty() || screens.get(screens.size() - 1) != CGV.flagUiNow) screens.add(CGV.flagUiNow);
	}

	/** Runs until cond holds, at most ms; returns whether it held. */
	boolean until(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		look();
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

	/** A press on area button i of screen 1, held through its flash. */
	void tapArea(int i) {
		tap(45 + i % 3 * 225 + 90, CGV.hCM + 80 + i / 3 * 300 + 90, 700);
	}

	/** A press on button i of the area map or the level list (same grid), held through its flash. */
	void tapGrid(int i) {
		tap(10 + i % 5 * 142 + 60, CGV.hCM + 180 + i / 5 * 145 + 60, 700);
	}

	/** Drags the gem at cell (x0, y0) of the play screen onto cell (x1, y1), as a finger does. */
	void swap(int x0, int y0, int x1, int y1) {
		CGameMain game = activity.vt.ui1;
		int x = game.m_ptPos.x + game.ptHoleLT.x + x0 * game.m_spaceGem + game.m_spaceGem / 2;
		int y = game.m_ptPos.y + game.ptHoleLT.y + y0 * game.m_spaceGem + game.m_spaceGem / 2;
		int dx = (x1 - x0) * game.m_spaceGem, dy = (y1 - y0) * game.m_spaceGem;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
		touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	/** Runs until the play screen waits for a move, or has ended in a win or a loss. */
	int untilSettled() {
		CGameMain game = activity.vt.ui1;
		BooleanSupplier settled = () -> (game.m_flagMain == CGameMain.m_ms_flagGameRun || game.m_flagMain > 10000)
				&& game.m_flagNext == game.m_flagMain;
		// the phase is entered before its entry work ends: look again a little later
		while (until(settled, 20000)) {
			run(50);
			if (settled.getAsBoolean()) break;
		}
		return game.m_flagMain;
	}

	/** Runs until screen flag is up and no slide is running. */
	boolean untilScreen(int flag) {
		return until(() -> CGV.flagUiNow == flag && CGV.flagUiNext == flag && !CGV._isBlendOn, 8000);
	}

	/** Ends the loop as back does on screen 1 and waits for the thread. */
	void stop() throws InterruptedException {
		activity.isRunEnd = true;
		if (activity.thread != null) activity.thread.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
