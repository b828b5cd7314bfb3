// Stands in for Google Maps' Marker (a marker placed on the map).
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng position;

	public Marker(MarkerOptions options) {
		this.position = options.getPosition();
	}

	public LatLng getPosition() {
		return position;
	}
}
