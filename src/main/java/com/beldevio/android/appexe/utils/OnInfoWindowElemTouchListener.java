package com.beldevio.android.appexe.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a button inside a marker's info window (MapWrapperLayout hands it the
 * touches). The view shows itself pressed while touched, and a touch that ends on it is a
 * confirmed click.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

	private final View view;
	private Marker marker;
	private boolean pressed = false;

	public OnInfoWindowElemTouchListener(View view) {
		this.view = view;
	}

	/** The marker the info window belongs to; without it, the window's tag names it. */
	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean inside = event.getX() >= 0 && event.getX() < view.getWidth()
				&& event.getY() >= 0 && event.getY() < view.getHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (inside) {
				startPress();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (pressed && !inside) {
				endPress();
			}
			return pressed;
		case MotionEvent.ACTION_UP:
			if (pressed) {
				endPress();
				if (inside) {
					onClickConfirmed(view, findMarker());
				}
				return true;
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
			if (pressed) {
				endPress();
			}
			return false;
		default:
			return pressed;
		}
	}

	private void startPress() {
		pressed = true;
		view.setPressed(true);
		Marker shown = findMarker();
		if (shown != null) shown.showInfoWindow();
	}

	private void endPress() {
		pressed = false;
		view.setPressed(false);
		Marker shown = findMarker();
		if (shown != null) shown.showInfoWindow();
	}

	private Marker findMarker() {
		if (marker != null) {
			return marker;
		}
		View current = view;
		while (current != null) {
			if (current.getTag() instanceof Marker) {
				return (Marker) current.getTag();
			}
			ViewParent parent = current.getParent();
			current = (parent instanceof View) ? (View) parent : null;
		}
		return null;
	}

	/**
	 * Called when a touch that began on the view also ends on it.
	 */
	protected abstract void onClickConfirmed(View v, Marker marker);
}
