// Stands in for AMap's Marker (a marker placed on the map).
package com.amap.api.maps.model;

public final class Marker {

	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	/** The marker's colour, as its icon gives it. */
	public int getColor() {
		return options.getIcon().color;
	}
}
