// Stands in for AMap's BitmapDescriptorFactory (default marker in a given hue).
package com.amap.api.maps.model;

import android.graphics.Color;

public final class BitmapDescriptorFactory {

	public static final float HUE_RED = 0f;

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(Color.HSVToColor(new float[] { hue, 0.8f, 0.85f }));
	}
}
