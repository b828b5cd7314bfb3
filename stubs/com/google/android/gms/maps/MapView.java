// Stands in for Google Maps' MapView: a plain renderer that draws the recorded markers and turns a tap into a map click.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Unlike Google Maps, it draws no map tiles, only a dot per marker on a flat background; drags
 * neither pan nor zoom, and camera tilt and bearing are ignored.
 */
public class MapView extends android.view.View {

	private final GoogleMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density = getResources().getDisplayMetrics().density;
	private float downX, downY;

	MapView(Context context, GoogleMap map) {
		super(context);
		this.map = map;
		map.view = this;
		setBackgroundColor(0xFFE5E3DF);
	}

	// Web Mercator: x and y of a point as fractions of the world's width.
	private static double worldX(LatLng p) {
		return (p.longitude + 180) / 360;
	}

	private static double worldY(LatLng p) {
		double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	private double worldPixels() {
		return 256 * density * Math.pow(2, map.camera.zoom);
	}

	private float centreX() {
		return (getWidth() + map.padding[0] - map.padding[2]) / 2f;
	}

	private float centreY() {
		return (getHeight() + map.padding[1] - map.padding[3]) / 2f;
	}

	private LatLng fromScreen(float x, float y) {
		double wx = worldX(map.camera.target) + (x - centreX()) / worldPixels();
		double wy = worldY(map.camera.target) + (y - centreY()) / worldPixels();
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180);
	}

	private float screenX(LatLng p) {
		return (float) (centreX() + (worldX(p) - worldX(map.camera.target)) * worldPixels());
	}

	private float screenY(LatLng p) {
		return (float) (centreY() + (worldY(p) - worldY(map.camera.target)) * worldPixels());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Marker marker : map.markers) {
			paint.setColor(0xFFD32F2F);
			canvas.drawCircle(screenX(marker.getPosition()), screenY(marker.getPosition()), 8 * density, paint);
			paint.setColor(0xFFFFFFFF);
			canvas.drawCircle(screenX(marker.getPosition()), screenY(marker.getPosition()), 3 * density, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			tap(event.getX(), event.getY());
		}
		return true;
	}

	private void tap(float x, float y) {
		for (Marker marker : map.markers) {
			if (map.markerClickListener != null
					&& Math.hypot(screenX(marker.getPosition()) - x, screenY(marker.getPosition()) - y) < 16 * density
					&& map.markerClickListener.onMarkerClick(marker)) {
				return;
			}
		}
		// Unlike Google Maps, a marker tap whose listener returns false, or has none, also gives a
		// map click here.
		if (map.mapClickListener != null) {
			map.mapClickListener.onMapClick(fromScreen(x, y));
		}
	}
}
