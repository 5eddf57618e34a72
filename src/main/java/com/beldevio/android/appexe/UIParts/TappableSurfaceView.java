package com.beldevio.android.appexe.UIParts;

import android.content.Context;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.util.ArrayList;

/**
 * A SurfaceView that tells its listeners when it is tapped. MobVideoBox draws the video on it
 * and shows its control panel again on a tap.
 */
public class TappableSurfaceView extends SurfaceView {

	/**
	 * Told of every single tap on the surface, with the event that ended it.
	 */
	public interface TapListener {
		void onTap(MotionEvent event);
	}

	private final ArrayList<TapListener> listeners = new ArrayList<TapListener>();
	private final GestureDetector gestureDetector;
	// The event of the tap being reported, handed to the listeners by performClick.
	private MotionEvent tapEvent;

	public TappableSurfaceView(Context context) {
		super(context);
		setClickable(true);
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						tapEvent = MotionEvent.obtain(e);
						performClick();
						return true;
					}
				});
	}

	public void addTapListener(TapListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeTapListener(TapListener listener) {
		listeners.remove(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * A click that did not come from a touch (accessibility, a key) counts as a tap in the centre
	 * of the surface.
	 */
	@Override
	public boolean performClick() {
		super.performClick();
		MotionEvent event = tapEvent;
		tapEvent = null;
		if (event == null) {
			long now = SystemClock.uptimeMillis();
			event = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
					getWidth() / 2f, getHeight() / 2f, 0);
		}
		// A copy, so a listener may remove itself while being told.
		for (TapListener listener : new ArrayList<TapListener>(listeners)) {
			listener.onTap(event);
		}
		event.recycle();
		return true;
	}
}
