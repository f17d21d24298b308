// Stand-in for the device's display. Robolectric creates no surface for a SurfaceView, so this
// shadow gives the view a holder whose canvas draws into a bitmap of the view's size, keeps the
// last posted frame, and lets the caller create and destroy the surface as the OS would.
package display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class DisplaySurface extends ShadowSurfaceView {
	@RealObject SurfaceView view;
	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** The surface exists, as after the window's layout: surfaceCreated, then surfaceChanged. */
	public void create() {
		holder.valid = true;
		for (SurfaceHolder.Callback callback : holder.callbacks) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		}
	}

	/** The surface goes away, as when the app goes to the background. */
	public void destroy() {
		holder.valid = false;
		for (SurfaceHolder.Callback callback : holder.callbacks) {
			callback.surfaceDestroyed(holder);
		}
	}

	/** A copy of the last frame posted, or null before the first. */
	public Bitmap frame() {
		synchronized (holder) {
			return holder.front == null ? null : holder.front.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	public boolean hasCallback(SurfaceHolder.Callback callback) {
		return holder.callbacks.contains(callback);
	}

	private class Holder implements SurfaceHolder {
		final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();
		volatile boolean valid = false;
		Bitmap back = null;
		Bitmap front = null;

		@Override public void addCallback(Callback callback) { callbacks.addIfAbsent(callback); }
		@Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
		@Override public boolean isCreating() { return false; }
		@Override public void setType(int type) {}
		@Override public void setFixedSize(int width, int height) {}
		@Override public void setSizeFromLayout() {}
		@Override public void setFormat(int format) {}
		@Override public void setKeepScreenOn(boolean screenOn) {}
		@Override public Canvas lockCanvas() { return lockCanvas(null); }

		@Override
		public Canvas lockCanvas(Rect dirty) {
			if (!valid) return null;
			int w = view.getWidth(), h = view.getHeight();
			if (back == null || back.getWidth() != w || back.getHeight() != h) {
				back = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
			Canvas canvas = new Canvas(back);
			// A surface's canvas has no density, so bitmaps are drawn at their own pixel size.
			canvas.setDensity(Bitmap.DENSITY_NONE);
			return canvas;
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			Bitmap posted = back;
			back = front;
			front = posted;
		}

		@Override public Rect getSurfaceFrame() { return new Rect(0, 0, view.getWidth(), view.getHeight()); }
		@Override public Surface getSurface() { return null; }
	}
}
