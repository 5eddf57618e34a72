/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory of the Google Maps Android
 * SDK (not served as a jar): makes marker images from a hue or a bitmap.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
	public static final float HUE_RED = 0.0f;
	public static final float HUE_GREEN = 120.0f;
	public static final float HUE_MAGENTA = 300.0f;

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		if (hue < 0.0f || hue >= 360.0f)
			throw new IllegalArgumentException("hue must be in [0, 360): " + hue);
		return new BitmapDescriptor(hue, null);
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		if (image == null)
			throw new NullPointerException("image must not be null");
		return new BitmapDescriptor(HUE_RED, image);
	}
}
