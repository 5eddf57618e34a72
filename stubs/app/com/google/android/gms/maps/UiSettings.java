/*
 * Stand-in for com.google.android.gms.maps.UiSettings of the Google Maps Android SDK (not served as
 * a jar): the map's on-screen controls. The stand-in draws no controls; it keeps the settings.
 */
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean myLocationButtonEnabled = true;
	private boolean zoomControlsEnabled = false;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	@Override
	public String toString() {
		return "UiSettings{myLocationButton=" + myLocationButtonEnabled + ", zoomControls=" + zoomControlsEnabled + "}";
	}
}
