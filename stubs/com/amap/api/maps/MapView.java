// Stands in for AMap's MapView: a plain renderer that draws the recorded markers and turns a tap into a map click.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends android.view.View {

	private final AMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density = getResources().getDisplayMetrics().density;
	private float downX, downY;

	public MapView(Context context) {
		this(context, new AMap());
	}

	MapView(Context context, AMap map) {
		super(context);
		this.map = map;
		map.view = this;
		setBackgroundColor(0xFFF1EFE8);
	}

	public AMap getMap() {
		return map;
	}

	// the renderer keeps no state of its own across these
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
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

	private LatLng fromScreen(float x, float y) {
		double wx = worldX(map.camera.target) + (x - getWidth() / 2f) / worldPixels();
		double wy = worldY(map.camera.target) + (y - getHeight() / 2f) / worldPixels();
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180);
	}

	/**
	 * Only markers are drawn, as plain dots in their icon's colour on a flat background; AMap's
	 * MapView also draws the map itself and marker images.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		for (Marker marker : map.markers) {
			float x = (float) (getWidth() / 2f + (worldX(marker.getPosition()) - worldX(map.camera.target)) * worldPixels());
			float y = (float) (getHeight() / 2f + (worldY(marker.getPosition()) - worldY(map.camera.target)) * worldPixels());
			paint.setColor(marker.getColor());
			canvas.drawCircle(x, y, 8 * density, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a tap is read; drags neither pan nor zoom, unlike AMap's MapView.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && map.mapClickListener != null
				&& Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			map.mapClickListener.onMapClick(fromScreen(event.getX(), event.getY()));
		}
		return true;
	}
}
