// Stands in for Google Play services' GooglePlayServicesUtil (availability check).
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	private static int availability = ConnectionResult.SUCCESS;

	public static int isGooglePlayServicesAvailable(Context context) {
		return availability;
	}

	/** Lets a test make the check answer another ConnectionResult code (e.g. SERVICE_MISSING). */
	public static void setAvailability(int code) {
		availability = code;
	}
}
