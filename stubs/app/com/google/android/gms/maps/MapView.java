/*
 * Stand-in for com.google.android.gms.maps.MapView of the Google Maps Android SDK (not served as a
 * jar). A plain background instead of a map; it holds the stand-in GoogleMap:
 * onCreate makes it, getMapAsync hands it over on the main looper, and once the MapView is
 * resumed the map counts as loaded (GoogleMap.OnMapLoadedCallback). A drag pans the camera and a
 * tap goes to the map (markers, info window); the touches then go on to the view's own
 * OnTouchListener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private static final int BACKGROUND = 0xFFE8E4DA;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<OnMapReadyCallback>();
	private final int touchSlop;
	private GoogleMap map;
	private boolean resumed = false;
	private boolean ready = false;
	private boolean deliveryPosted = false;
	private float downX, downY, lastX, lastY;
	private boolean panning = false;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			deliveryPosted = false;
			List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>(pendingCallbacks);
			pendingCallbacks.clear();
			ready = true;
			for (OnMapReadyCallback callback : callbacks)
				callback.onMapReady(map);
			if (resumed)
				postLoaded();
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		if (getBackground() == null)
			setBackgroundColor(BACKGROUND);
	}

	public void onCreate(Bundle savedInstanceState) {
		if (map == null)
			map = new GoogleMap(this);
		if (!pendingCallbacks.isEmpty())
			postDelivery();
	}

	public void onResume() {
		resumed = true;
		if (ready)
			postLoaded();
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		if (Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("getMapAsync() must be called on the main thread");
		pendingCallbacks.add(callback);
		if (map != null)
			postDelivery();
	}

	private void postDelivery() {
		if (!deliveryPosted) {
			deliveryPosted = true;
			handler.post(deliver);
		}
	}

	private void postLoaded() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				map.onLoaded();
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ready)
			handleMapGesture(ev);
		super.dispatchTouchEvent(ev);
		// The map takes every gesture that starts on it.
		return true;
	}

	private void handleMapGesture(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			panning = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!panning && Math.hypot(x - downX, y - downY) > touchSlop)
				panning = true;
			if (panning) {
				map.panBy(lastX - x, lastY - y);
				lastX = x;
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!panning)
				map.onTap(x, y);
			panning = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			panning = false;
			break;
		default:
			break;
		}
	}
}
