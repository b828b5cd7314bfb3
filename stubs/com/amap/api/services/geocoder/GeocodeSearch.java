// Stands in for AMap services' GeocodeSearch: reverse geocoding through the local geocoding web service.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class GeocodeSearch {

	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	/** Answer codes: found, or no answer from the geocoding service. */
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_NO_SERVICE = 1;

	// Base URL of the geocoding web service (e.g. "http://127.0.0.1:8080"); none until one is set.
	private static String serviceUrl;

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	/** Points every GeocodeSearch at the local geocoding web service (set by tests and the start command). */
	public static void setServiceUrl(String url) {
		serviceUrl = url;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final String base = serviceUrl;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String address = null;
				if (base != null) {
					try {
						address = lookUp(base, query);
					} catch (Exception e) {
						address = null;
					}
				}
				final RegeocodeResult result = address == null ? null : new RegeocodeResult(query, new RegeocodeAddress(address));
				main.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onRegeocodeSearched(result, result == null ? CODE_NO_SERVICE : CODE_SUCCESS);
						}
					}
				});
			}
		}).start();
	}

	// The same request and JSON answer as the geocoding web service the app's Google branch asks.
	private static String lookUp(String base, RegeocodeQuery query) throws Exception {
		URL url = new URL(String.format(Locale.US, "%s/maps/api/geocode/json?latlng=%s,%s&language=%s", base,
				query.getPoint().getLatitude(), query.getPoint().getLongitude(), Locale.getDefault().toLanguageTag()));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			return new JSONObject(body.toString("UTF-8")).getJSONArray("results").getJSONObject(0).getString("formatted_address");
		} finally {
			connection.disconnect();
		}
	}
}
