/*
 * Stand-in for com.google.android.gms.maps.Projection of the Google Maps Android SDK (not served as
 * a jar): turns points on the earth into pixels of the MapView (and back, for the map's own use), for the camera at the
 * time it was taken. Web Mercator: at zoom z the world is 256 * 2^z dp wide, the camera target
 * in the middle of the view.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
	private static final double MAX_SIN_LAT = 0.9999;
	private final double worldSize;
	private final double centerX;
	private final double centerY;
	private final int viewWidth;
	private final int viewHeight;

	Projection(CameraPosition camera, int viewWidth, int viewHeight, float density) {
		this.worldSize = 256.0 * density * Math.pow(2.0, camera.zoom);
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.centerX = worldX(camera.target);
		this.centerY = worldY(camera.target);
	}

	private double worldX(LatLng latLng) {
		return (latLng.longitude + 180.0) / 360.0 * worldSize;
	}

	private double worldY(LatLng latLng) {
		double sin = Math.sin(Math.toRadians(latLng.latitude));
		sin = Math.max(-MAX_SIN_LAT, Math.min(MAX_SIN_LAT, sin));
		return (0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI)) * worldSize;
	}

	public Point toScreenLocation(LatLng location) {
		double dx = worldX(location) - centerX;
		// The world wraps around: take the copy of the point nearest the camera.
		if (dx > worldSize / 2)
			dx -= worldSize;
		else if (dx < -worldSize / 2)
			dx += worldSize;
		double dy = worldY(location) - centerY;
		return new Point((int) Math.round(viewWidth / 2.0 + dx), (int) Math.round(viewHeight / 2.0 + dy));
	}

	/** The point on the earth under pixel (screenX, screenY) of the view. */
	LatLng fromScreen(double screenX, double screenY) {
		double x = centerX + screenX - viewWidth / 2.0;
		double y = centerY + screenY - viewHeight / 2.0;
		double lng = x / worldSize * 360.0 - 180.0;
		double n = Math.PI * (1.0 - 2.0 * y / worldSize);
		double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new LatLng(lat, lng);
	}
}
