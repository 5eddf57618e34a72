/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback of the Google Maps Android SDK (not
 * served as a jar): told, on the main thread, when the map of MapView.getMapAsync is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
