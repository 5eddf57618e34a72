/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate of the Google Maps Android SDK (not served
 * as a jar): a change of the camera made by CameraUpdateFactory and applied by
 * GoogleMap.moveCamera / animateCamera. A null part leaves that part of the camera as it is.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	private final LatLng target;
	private final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition applyTo(CameraPosition current) {
		return CameraPosition.fromLatLngZoom(target != null ? target : current.target,
				zoom != null ? zoom.floatValue() : current.zoom);
	}
}
