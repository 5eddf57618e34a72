/*
 * Stand-in for com.google.android.gms.maps.model.Marker of the Google Maps Android SDK (not served
 * as a jar): a marker on a map, made by GoogleMap.addMarker. The map that made it supplies what
 * touches the map (remove, the info window) by extending this class.
 */
package com.google.android.gms.maps.model;

public class Marker {
	private final String id;
	private final LatLng position;
	private String title;
	private String snippet;
	private BitmapDescriptor icon;
	private boolean removed;

	protected Marker(String id, MarkerOptions options) {
		if (options.position == null)
			throw new IllegalArgumentException("no position is set in the MarkerOptions.");
		this.id = id;
		this.position = options.position;
		this.title = options.title;
		this.icon = options.icon;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	/** Removes this marker from its map; after that it does nothing. */
	public void remove() {
		removed = true;
	}

	protected boolean isRemoved() {
		return removed;
	}

	/** Shows this marker's info window on its map (the map asks its InfoWindowAdapter). */
	public void showInfoWindow() {
	}

	public boolean isInfoWindowShown() {
		return false;
	}

	@Override
	public String toString() {
		return "Marker{" + id + ", " + position + ", title=" + title + "}";
	}
}
