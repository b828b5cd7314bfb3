/*
 * Looks up the device location once per request and hands it to a LocationResult callback.
 * findUserLocation checks which providers are enabled, registers a network listener when that
 * provider is on, and arms a 7 second timeout. A network fix or the timeout delivers the result
 * under the instance lock and then clears locationResult, so whichever path comes second finds
 * nothing to deliver. The timeout path delivers null.
 */
package com.zentarel.alarm.weather;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class UserLocationUtils {
	
	Timer timer;
	LocationManager lm;
	LocationResult locationResult;
	boolean gps_enabled = false;
	boolean network_enabled = false;

	public boolean findUserLocation(Context context, LocationResult result) {
		locationResult = result;
		// The LocationManager is fetched once and kept; cancellistener uses it unchecked, so it
		// must follow a findUserLocation call.
		if (lm == null) {
			lm = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		}

		// exceptions will be thrown if provider is not permitted.
		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = lm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		// don't start listeners if no provider is enabled
		if (!gps_enabled && !network_enabled) {
			return false;
		}

		// Only the network provider gets a listener; when just GPS is enabled nothing is
		// registered and the timeout later reports null.
		if (network_enabled) {
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
					locationListenerNetwork);
		}
		// A fresh timer on each call; an earlier timer is cancelled first.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// After 7000 ms without a fix, GetLastLocation runs on the Timer's thread.
		timer.schedule(new GetLastLocation(), 7000);
		return true;
	}
	
	public void cancellistener() {
		locationResult = null;
		if (timer != null) {
			timer.cancel();
		}
		lm.removeUpdates(locationListenerNetwork);
	}

	LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {
			// The timeout is stopped and the callback cleared under the lock, so a later timeout
			// finds no callback and reports no second, null result.
			timer.cancel();
			synchronized (UserLocationUtils.this) {
				if (locationResult != null) {
					locationResult.gotLocation(location);
					locationResult = null;
				}
			}
			lm.removeUpdates(this);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Timeout task that removes the network listener and delivers null if no fix has been
	 * delivered yet.
	 */
	class GetLastLocation extends TimerTask {
		@Override
		public void run() {
			lm.removeUpdates(locationListenerNetwork);

			synchronized (UserLocationUtils.this) {
				timer.cancel();
				if (locationResult != null) {
					locationResult.gotLocation(null);
					locationResult = null;
				}
			}
		}
	}

	/**
	 * Receives the fix, or null when none arrived before the timeout.
	 */
	public static abstract interface LocationResult {
		public abstract void gotLocation(Location location);
	}
}
