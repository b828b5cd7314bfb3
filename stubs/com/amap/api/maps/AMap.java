// Stands in for AMap's AMap: records camera and markers for the plain MapView renderer.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	CameraPosition camera = new CameraPosition(new LatLng(35, 105), 3, 0, 0);
	final List<Marker> markers = new ArrayList<>();
	OnMapClickListener mapClickListener;
	MapView view;

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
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

	/**
	 * Jumps at once, ignoring durationMs, and calls onFinish before returning; AMap animates over
	 * the duration and calls back afterwards.
	 */
	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		camera = update.position;
		redraw();
		if (callback != null) {
			callback.onFinish();
		}
	}

	private void redraw() {
		if (view != null) {
			view.postInvalidate();
		}
	}
}
