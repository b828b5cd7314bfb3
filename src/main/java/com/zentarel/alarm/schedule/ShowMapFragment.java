/*
 * Shows an AMap MapView as the fragment's whole view. Each fragment lifecycle call (create,
 * resume, pause, save state, destroy) is forwarded to the map view. addmark and animto have empty
 * bodies and do nothing.
 */
package com.zentarel.alarm.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

public class ShowMapFragment extends Fragment {
	private MapView AShowMapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new map view is created on each onCreateView, restored from the saved state bundle.
		AShowMapView = new MapView(getActivity());
		AShowMapView.onCreate(savedInstanceState);
		return AShowMapView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The view is null if onCreateView never ran, so each forward is guarded.
		if (AShowMapView != null) {
			AShowMapView.onDestroy();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (AShowMapView != null) {
			AShowMapView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (AShowMapView != null) {
			AShowMapView.onResume();
			// Forces a redraw once the map view has resumed.
			AShowMapView.invalidate();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (AShowMapView != null) {
			AShowMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void addmark(LatLng latlng) {

	}

	public void animto(CameraUpdate update, long time,
			AMap.CancelableCallback cancelcallback) {

	}

}
