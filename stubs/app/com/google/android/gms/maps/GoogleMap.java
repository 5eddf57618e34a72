/*
 * Stand-in for com.google.android.gms.maps.GoogleMap of the Google Maps Android SDK (not served as a
 * jar). It draws no map: it keeps the map's state (markers, lines, camera, the shown info window,
 * settings) and calls the listeners where the SDK does, on the main thread:
 * - moveCamera applies at once; animateCamera applies on the main looper (a later camera move
 *   cancels it); each camera change tells the OnCameraMoveListener, a user's pan at once;
 * - the OnMapLoadedCallback is called once, after the ready callbacks of MapView.getMapAsync, when
 *   the MapView is resumed;
 * - a tap on a marker moves the camera to it and shows its info window (from the
 *   InfoWindowAdapter, measured and laid out but not drawn); a tap elsewhere hides it.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraMoveListener {
		void onCameraMove();
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private static final float MIN_ZOOM = 2.0f;
	private static final float MAX_ZOOM = 21.0f;
	/** Size of the touch area of a marker pin, in dp: its point is at the bottom middle. */
	private static final float PIN_HALF_WIDTH_DP = 16.0f;
	private static final float PIN_HEIGHT_DP = 40.0f;

	private final MapView mapView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private int mapType = MAP_TYPE_NORMAL;
	private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0.0, 0.0), MIN_ZOOM);
	private int nextMarkerId = 0;
	private InfoWindowAdapter infoWindowAdapter;
	private OnCameraMoveListener onCameraMoveListener;
	private OnMapLoadedCallback onMapLoadedCallback;
	private boolean loaded = false;
	private Runnable pendingAnimation;
	private boolean cameraMovePosted = false;
	private Marker infoWindowMarker;
	private View infoWindow;

	private final Runnable cameraMoved = new Runnable() {
		@Override
		public void run() {
			cameraMovePosted = false;
			if (onCameraMoveListener != null)
				onCameraMoveListener.onCameraMove();
		}
	};

	GoogleMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMapType(int type) {
		mapType = type;
		mapView.invalidate();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera, mapView.getWidth(), mapView.getHeight(),
				mapView.getResources().getDisplayMetrics().density);
	}

	public void moveCamera(CameraUpdate update) {
		cancelAnimation();
		setCamera(update.applyTo(camera));
	}

	public void animateCamera(CameraUpdate update) {
		cancelAnimation();
		final CameraPosition to = update.applyTo(camera);
		pendingAnimation = new Runnable() {
			@Override
			public void run() {
				pendingAnimation = null;
				setCamera(to);
			}
		};
		handler.post(pendingAnimation);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + (nextMarkerId++), options) {
			@Override
			public void remove() {
				super.remove();
				markers.remove(this);
				if (infoWindowMarker == this)
					hideInfoWindow();
			}

			@Override
			public void showInfoWindow() {
				if (!isRemoved())
					GoogleMap.this.showInfoWindow(this);
			}

			@Override
			public boolean isInfoWindowShown() {
				return infoWindowMarker == this;
			}
		};
		markers.add(marker);
		mapView.invalidate();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options) {
		};
		polylines.add(polyline);
		mapView.invalidate();
		return polyline;
	}

	/** Removes every marker and line. */
	public void clear() {
		for (Marker marker : new ArrayList<Marker>(markers))
			marker.remove();
		polylines.clear();
		mapView.invalidate();
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnCameraMoveListener(OnCameraMoveListener listener) {
		onCameraMoveListener = listener;
	}

	/** The callback is called once, when the map has loaded (at once, posted, if it has). */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		onMapLoadedCallback = callback;
		if (loaded && callback != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callLoadedCallback();
				}
			});
		}
	}

	void onLoaded() {
		if (!loaded) {
			loaded = true;
			callLoadedCallback();
		}
	}

	private void callLoadedCallback() {
		OnMapLoadedCallback callback = onMapLoadedCallback;
		onMapLoadedCallback = null;
		if (callback != null)
			callback.onMapLoaded();
	}

	private void cancelAnimation() {
		if (pendingAnimation != null) {
			handler.removeCallbacks(pendingAnimation);
			pendingAnimation = null;
		}
	}

	private void setCamera(CameraPosition position) {
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
		camera = CameraPosition.fromLatLngZoom(position.target, zoom);
		mapView.invalidate();
		if (!cameraMovePosted) {
			cameraMovePosted = true;
			handler.post(cameraMoved);
		}
	}

	/** A user's drag: the camera moves by (dx, dy) pixels of the view. */
	void panBy(float dx, float dy) {
		cancelAnimation();
		LatLng target = getProjection().fromScreen(mapView.getWidth() / 2.0 + dx, mapView.getHeight() / 2.0 + dy);
		camera = CameraPosition.fromLatLngZoom(target, camera.zoom);
		mapView.invalidate();
		if (onCameraMoveListener != null)
			onCameraMoveListener.onCameraMove();
	}

	/** A user's tap at (x, y) of the view. */
	void onTap(float x, float y) {
		Marker marker = markerAt(x, y);
		if (marker != null) {
			animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
			marker.showInfoWindow();
		} else {
			hideInfoWindow();
		}
	}

	private Marker markerAt(float x, float y) {
		Projection projection = getProjection();
		float density = mapView.getResources().getDisplayMetrics().density;
		// The last added marker lies on top.
		for (int i = markers.size() - 1; i >= 0; i--) {
			android.graphics.Point point = projection.toScreenLocation(markers.get(i).getPosition());
			if (Math.abs(x - point.x) <= PIN_HALF_WIDTH_DP * density && y <= point.y + 4 * density
					&& y >= point.y - PIN_HEIGHT_DP * density)
				return markers.get(i);
		}
		return null;
	}

	private void showInfoWindow(Marker marker) {
		View view = null;
		if (infoWindowAdapter != null) {
			view = infoWindowAdapter.getInfoWindow(marker);
			if (view == null)
				view = infoWindowAdapter.getInfoContents(marker);
		}
		if (view == null && marker.getTitle() == null) {
			// Without a title the default info window has nothing to show.
			hideInfoWindow();
			return;
		}
		if (view != null) {
			int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(unspecified, unspecified);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		infoWindowMarker = marker;
		infoWindow = view;
		mapView.invalidate();
	}

	private void hideInfoWindow() {
		infoWindowMarker = null;
		infoWindow = null;
		mapView.invalidate();
	}

	@Override
	public String toString() {
		return "GoogleMap{type=" + mapType + ", " + camera + ", " + markers.size() + " markers, "
				+ polylines.size() + " lines, info window "
				+ (infoWindowMarker != null ? "of " + infoWindowMarker.getId() + (infoWindow != null ? " (adapter view)" : "") : "hidden") + "}";
	}
}
