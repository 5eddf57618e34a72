/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of the Google Maps Android SDK
 * (not served as a jar): the image of a marker, either a default pin of a hue or a bitmap. The
 * stand-in draws no map, so it only keeps what it was made from.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	final float hue;
	final Bitmap bitmap;

	BitmapDescriptor(float hue, Bitmap bitmap) {
		this.hue = hue;
		this.bitmap = bitmap;
	}
}
