// Stands in for Google Maps' GoogleMap: records camera, markers and padding for the plain MapView renderer.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Google Maps, a camera update here jumps at once and onFinish runs before animateCamera
 * returns, and setMyLocationEnabled only stores the flag without checking location permission.
 */
public final class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	final List<Marker> markers = new ArrayList<>();
	final int[] padding = new int[4];
	boolean myLocationEnabled;
	OnMapClickListener mapClickListener;
	OnMarkerClickListener markerClickListener;
	MapView view;
	private final UiSettings uiSettings = new UiSettings();

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		camera = update.position;
		redraw();
		if (callback != null) {
			callback.onFinish();
		}
	}

	public void clear() {
		markers.clear();
		redraw();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		redraw();
		return marker;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		padding[0] = left;
		padding[1] = top;
		padding[2] = right;
		padding[3] = bottom;
		redraw();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	private void redraw() {
		if (view != null) {
			view.postInvalidate();
		}
	}
}
