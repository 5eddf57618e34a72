/*
 * Stand-in for com.google.android.gms.maps.model.MarkerOptions of the Google Maps Android SDK (not
 * served as a jar): what GoogleMap.addMarker makes a marker from. The map copies the values, so
 * one options object may be reused for many markers.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position;
	String title;
	BitmapDescriptor icon;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng latlng) {
		if (latlng == null)
			throw new IllegalArgumentException("latlng cannot be null - a position is required.");
		position = latlng;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
