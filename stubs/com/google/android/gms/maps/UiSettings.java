// Stands in for Google Maps' UiSettings (the gesture and control switches of the map).
package com.google.android.gms.maps;

/**
 * Unlike Google Maps, MapView reads none of these flags and draws no controls.
 */
public final class UiSettings {

	boolean zoomControls = true, compass = true, myLocationButton = true;
	boolean scrollGestures = true, zoomGestures = true, tiltGestures = true, rotateGestures = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGestures = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGestures = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGestures = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGestures = enabled;
	}
}
