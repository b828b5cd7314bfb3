// Stands in for AMap's BitmapDescriptor (how a marker is drawn: here, its colour).
package com.amap.api.maps.model;

public final class BitmapDescriptor {

	final int color;

	BitmapDescriptor(int color) {
		this.color = color;
	}
}
