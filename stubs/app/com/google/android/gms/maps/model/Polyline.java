/*
 * Stand-in for com.google.android.gms.maps.model.Polyline of the Google Maps Android SDK (not served
 * as a jar): a line on a map, made by GoogleMap.addPolyline from a copy of its options.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
	private final List<LatLng> points;
	private final float width;
	private final int color;

	protected Polyline(PolylineOptions options) {
		points = new ArrayList<LatLng>(options.points);
		width = options.width;
		color = options.color;
	}

	@Override
	public String toString() {
		return "Polyline{" + points.size() + " points, width=" + width + ", color=#" + Integer.toHexString(color) + "}";
	}
}
