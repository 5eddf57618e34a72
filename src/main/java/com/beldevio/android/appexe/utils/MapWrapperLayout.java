package com.beldevio.android.appexe.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Holds the map (layout new_map) and passes touches on to the info window of the marker that
 * shows one. The map draws an info window as a picture, so its buttons would never see a touch:
 * a touch that starts on the shown window goes to the window's views instead of the map, so
 * their OnInfoWindowElemTouchListeners fire.
 * 
 * The window sits centred above the marker's point, its bottom the given offset above it (the
 * height of the marker pin).
 */
public class MapWrapperLayout extends RelativeLayout {

	private GoogleMap map;
	private int bottomOffsetPixels;
	private Marker marker;
	private View infoWindow;
	// The info window that takes the touches of the current gesture, or null when the map does.
	private View gestureTarget;
	private float offsetX;
	private float offsetY;

	public MapWrapperLayout(Context context) {
		super(context);
	}

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param bottomOffsetPixels
	 *            the distance from the marker's point up to the bottom of its info window.
	 */
	public void init(GoogleMap map, int bottomOffsetPixels) {
		this.map = map;
		this.bottomOffsetPixels = bottomOffsetPixels;
	}

	/**
	 * The marker whose info window is shown now and the view the InfoWindowAdapter made for it.
	 * The view's tag is set to the marker, so the listeners on its views can name it.
	 */
	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		this.marker = marker;
		this.infoWindow = infoWindow;
		if (infoWindow != null) {
			infoWindow.setTag(marker);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			gestureTarget = null;
			if (map != null && marker != null && infoWindow != null && marker.isInfoWindowShown()) {
				Point point = map.getProjection().toScreenLocation(marker.getPosition());
				float left = point.x - infoWindow.getWidth() / 2f;
				float top = point.y - bottomOffsetPixels - infoWindow.getHeight();
				if (ev.getX() >= left && ev.getX() < left + infoWindow.getWidth()
						&& ev.getY() >= top && ev.getY() < top + infoWindow.getHeight()) {
					gestureTarget = infoWindow;
					offsetX = -left;
					offsetY = -top;
				}
			}
		}
		if (gestureTarget != null) {
			View target = gestureTarget;
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				gestureTarget = null;
			}
			MotionEvent copy = MotionEvent.obtain(ev);
			copy.offsetLocation(offsetX, offsetY);
			target.dispatchTouchEvent(copy);
			copy.recycle();
			// A touch on the info window is the window's, not the map's.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
