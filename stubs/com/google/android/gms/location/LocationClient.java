// Stands in for Google Play services' LocationClient: keeps the app's geofences and checks them against the phone's location fixes.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

	public interface OnAddGeofencesResultListener {
		void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
	}

	public interface OnRemoveGeofencesResultListener {
		void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);

		void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
	}

	private static final int STATUS_SUCCESS = 0;
	private static final String EXTRA_TRANSITION = "gms.location.geofence.transition";
	private static final String EXTRA_IDS = "gms.location.geofence.triggering_ids";
	private static final String EXTRA_ERROR = "gms.location.geofence.error";

	/** A registered fence, the PendingIntent it reports to and what the last fix said of it. */
	private static final class Watched {
		final Geofence.Circle fence;
		final PendingIntent intent;
		final long expiresAt;
		Boolean inside; // null until a fix has been seen
		long enteredAt;

		Watched(Geofence.Circle fence, PendingIntent intent) {
			this.fence = fence;
			this.intent = intent;
			this.expiresAt = fence.expiration < 0 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + fence.expiration;
		}
	}

	// Fences outlive the client that added them, as they do in Play services.
	private static final Map<String, Watched> fences = new LinkedHashMap<>();
	private static Context watchedApp;
	private static final Handler main = new Handler(Looper.getMainLooper());

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private boolean connected;

	/**
	 * The failure listener is dropped and connecting always succeeds, whereas Play services
	 * reports failures to it.
	 */
	public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.context = context;
		this.callbacks = callbacks;
	}

	@Override
	public void connect() {
		main.post(new Runnable() {
			@Override
			public void run() {
				connected = true;
				callbacks.onConnected(null);
			}
		});
	}

	@Override
	public void disconnect() {
		if (connected) {
			connected = false;
			main.post(new Runnable() {
				@Override
				public void run() {
					callbacks.onDisconnected();
				}
			});
		}
	}

	public void addGeofences(List<Geofence> geofences, PendingIntent intent, final OnAddGeofencesResultListener listener) {
		watch(context.getApplicationContext());
		final String[] ids = new String[geofences.size()];
		for (int i = 0; i < ids.length; i++) {
			Geofence.Circle fence = (Geofence.Circle) geofences.get(i);
			ids[i] = fence.requestId;
			fences.put(ids[i], new Watched(fence, intent));
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onAddGeofencesResult(STATUS_SUCCESS, ids);
			}
		});
	}

	public void removeGeofences(List<String> requestIds, final OnRemoveGeofencesResultListener listener) {
		for (String id : requestIds) {
			fences.remove(id);
		}
		final String[] ids = requestIds.toArray(new String[0]);
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onRemoveGeofencesByRequestIdsResult(STATUS_SUCCESS, ids);
			}
		});
	}

	public static boolean hasError(Intent intent) {
		return intent.hasExtra(EXTRA_ERROR);
	}

	public static int getGeofenceTransition(Intent intent) {
		return intent.getIntExtra(EXTRA_TRANSITION, -1);
	}

	public static List<Geofence> getTriggeringGeofences(Intent intent) {
		String[] ids = intent.getStringArrayExtra(EXTRA_IDS);
		if (ids == null) {
			return null;
		}
		List<Geofence> list = new ArrayList<>();
		for (String id : ids) {
			list.add(new Geofence.Builder().setRequestId(id).build());
		}
		return list;
	}

	/** Listens to every fix the phone gets (the passive provider), once per app. */
	private static void watch(Context app) {
		if (app == watchedApp) {
			return;
		}
		fences.clear();
		watchedApp = app;
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Only fixes that something else already produces reach this listener, so fences change
		// state only while the phone is being located for another reason. Play services gets
		// locations for geofencing itself.
		manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, new LocationListener() {
			@Override
			public void onLocationChanged(Location fix) {
				check(fix);
			}
		}, Looper.getMainLooper());
	}

	private static void check(Location fix) {
		long now = SystemClock.elapsedRealtime();
		float[] distance = new float[1];
		for (Map.Entry<String, Watched> entry : new ArrayList<>(fences.entrySet())) {
			final String id = entry.getKey();
			final Watched w = entry.getValue();
			if (now >= w.expiresAt) {
				fences.remove(id);
				continue;
			}
			Location.distanceBetween(fix.getLatitude(), fix.getLongitude(), w.fence.latitude, w.fence.longitude, distance);
			boolean inside = distance[0] <= w.fence.radius;
			if (inside && !Boolean.TRUE.equals(w.inside)) {
				w.inside = true;
				w.enteredAt = now;
				report(id, w, Geofence.GEOFENCE_TRANSITION_ENTER);
				final long entered = now;
				main.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (fences.get(id) == w && Boolean.TRUE.equals(w.inside) && w.enteredAt == entered) {
							report(id, w, Geofence.GEOFENCE_TRANSITION_DWELL);
						}
					}
				}, w.fence.loiteringDelay);
			} else if (!inside && !Boolean.FALSE.equals(w.inside)) {
				boolean wasInside = w.inside != null;
				w.inside = false;
				if (wasInside) {
					report(id, w, Geofence.GEOFENCE_TRANSITION_EXIT);
				}
			}
		}
	}

	private static void report(String id, Watched w, int transition) {
		if ((w.fence.transitions & transition) == 0) {
			return;
		}
		Intent data = new Intent();
		data.putExtra(EXTRA_TRANSITION, transition);
		data.putExtra(EXTRA_IDS, new String[] { id });
		try {
			w.intent.send(watchedApp, 0, data);
		} catch (PendingIntent.CanceledException e) {
			fences.remove(id);
		}
	}
}
